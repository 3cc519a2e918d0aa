// Stand-in for the host's pipeline item: the request to make and the result it fills.
package com.company.core.process;

import com.company.core.data.GateCriteria;

public class ProcessData<T, I> {

    private final GateCriteria criteria;
    private final ProcessResult<T, I> result;

    public ProcessData(GateCriteria criteria, I inherited) {
        this.criteria = criteria;
        this.result = new ProcessResult<>(null, inherited);
    }

    public GateCriteria getCriteria() {
        return criteria;
    }

    public ProcessResult<T, I> getResult() {
        return result;
    }
}
