// Stand-in for the sibling Outlook module's paging gate: one Graph page per call, following "@odata.nextLink".
package com.company.office365.outlook.gate.impl;

import com.company.core.data.GateCriteria;
import com.company.core.gate.IteratorGate;
import com.company.core.util.SkipItem;
import com.company.office365.outlook.gate.AbstractOffice365Gate;

import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

/**
 * The first call reads the criteria's address, later calls the next link of the page before;
 * there is a next page while the last one carried a next link.
 */
public class Office365IteratorGateImpl<T> implements IteratorGate<T> {

    private final GateCriteria criteria;
    private final AbstractOffice365Gate<T> gate;
    private boolean started;
    private String nextLink;

    public Office365IteratorGateImpl(GateCriteria criteria, AbstractOffice365Gate<T> gate) {
        this.criteria = criteria;
        this.gate = gate;
    }

    @Override
    public boolean hasNext() {
        return !started || Objects.nonNull(nextLink);
    }

    @Override
    public List<T> next(Consumer<SkipItem> callbackSkip) {
        AbstractOffice365Gate.Page<T> page = gate.getPage(criteria, nextLink);
        started = true;
        nextLink = page.getNextLink();
        return page.getValue();
    }
}
