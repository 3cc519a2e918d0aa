/*
 * Group gate that adds createPhoto, which sends the request described by the criteria and accepts
 * only status 200.
 */
package com.company.office365.groups.gate.impl;

import com.company.core.data.GateCriteria;
import com.company.office365.groups.data.GroupsSessionFactory;
import com.company.office365.groups.gate.GroupGate;
import com.company.office365.groups.gate.model.Group;
import com.company.office365.outlook.gate.AbstractOffice365Gate;
import com.company.product.exception.CommonException;

import java.util.Objects;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

public class GroupGateImpl extends AbstractOffice365Gate<Group> implements GroupGate {

    public GroupGateImpl(GroupsSessionFactory<?, ?> sessionFactory) {
        super(sessionFactory);
    }

    @Override
    public void createPhoto(GateCriteria criteria) {
        // Runs before bodyExec, so whatever it sets on the criteria is in place when the request
        // is sent.
        addHeaderToken(criteria);
        // The body type is Object and the body is never read; only the status decides the outcome.
        ResponseEntity<?> responseEntity = bodyExec(criteria, new ParameterizedTypeReference<Object>() {});

        // Exactly 200 passes; 201, 204 or any other status throws.
        if (!Objects.equals(responseEntity.getStatusCode(), HttpStatus.OK)) {
            throw CommonException.build("Failed to create photo");
        }
    }
}
