// Stand-in for the host's pipeline result: what a stage produced for an item, with the row it belongs to.
package com.company.core.process;

public class ProcessResult<T, I> {

    private volatile T result;
    private final I inherited;

    public ProcessResult(T result, I inherited) {
        this.result = result;
        this.inherited = inherited;
    }

    public T getResult() {
        return result;
    }

    public void setResult(T result) {
        this.result = result;
    }

    /**
     * The row the item belongs to, handed on from stage to stage.
     */
    public I getInherited() {
        return inherited;
    }
}
