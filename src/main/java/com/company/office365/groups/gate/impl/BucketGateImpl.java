/*
 * Bucket gate with no behavior of its own: every operation comes from AbstractOffice365Gate, built
 * over the given GroupsSessionFactory.
 */
package com.company.office365.groups.gate.impl;

import com.company.office365.groups.data.GroupsSessionFactory;
import com.company.office365.groups.gate.BucketGate;
import com.company.office365.groups.gate.model.Bucket;
import com.company.office365.outlook.gate.AbstractOffice365Gate;

public class BucketGateImpl extends AbstractOffice365Gate<Bucket> implements BucketGate {

    public BucketGateImpl(GroupsSessionFactory<?, ?> sessionFactory) {
        super(sessionFactory);
    }
}
