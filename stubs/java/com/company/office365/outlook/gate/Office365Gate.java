// Stand-in for the sibling Outlook module's Graph gate contract: read, list, page, create and delete entities.
package com.company.office365.outlook.gate;

import com.company.core.data.GateCriteria;
import com.company.core.gate.IteratorGate;

import java.util.List;

public interface Office365Gate<T> {

    /**
     * The entity at the criteria's address, or null when the service answers NOT_FOUND.
     */
    T get(GateCriteria criteria);

    /**
     * The first page of the collection at the criteria's address.
     */
    List<T> list(GateCriteria criteria);

    /**
     * Pages through the collection at the criteria's address, following "@odata.nextLink".
     */
    IteratorGate<T> bind(GateCriteria criteria);

    /**
     * Posts the criteria's body and returns the created entity.
     */
    T create(GateCriteria criteria);

    /**
     * Deletes the entity at the criteria's address.
     */
    void remove(GateCriteria criteria);
}
