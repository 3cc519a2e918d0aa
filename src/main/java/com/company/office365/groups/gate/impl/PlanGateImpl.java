/*
 * Plan gate whose one change is to creation. A FORBIDDEN CommonException from the base create
 * leads to a wait and a fresh attempt, while a result or any other failure ends the call at once.
 */
package com.company.office365.groups.gate.impl;

import com.company.core.data.GateCriteria;
import com.company.office365.groups.data.GroupsSessionFactory;
import com.company.office365.groups.gate.PlanGate;
import com.company.office365.groups.gate.model.Plan;
import com.company.office365.outlook.gate.AbstractOffice365Gate;
import com.company.office365.outlook.gate.model.item.BaseResponse;
import com.company.product.exception.CommonException;
import com.company.product.exception.ExceptionCode;
import com.company.product.util.Constants;
import com.company.product.util.ThreadUtils;

import java.util.Objects;

import org.springframework.core.ParameterizedTypeReference;

public class PlanGateImpl extends AbstractOffice365Gate<Plan> implements PlanGate {

    public PlanGateImpl(GroupsSessionFactory<?, ?> sessionFactory) {
        super(sessionFactory);
    }

    // Retries the creation every minute for as long as the service answers with FORBIDDEN
    @Override
    protected <R extends BaseResponse> R create(GateCriteria criteria, ParameterizedTypeReference<R> parameterizedTypeReference) {
        // There is no attempt limit, so the calling thread stays blocked until the service stops
        // answering FORBIDDEN.
        for (;;) {
            try {
                return super.create(criteria, parameterizedTypeReference);
            } catch (CommonException e) {
                // A null code or any code other than FORBIDDEN fails this check and is rethrown
                // unchanged; exceptions that are not CommonException pass straight out of the
                // loop.
                if (Objects.equals(ExceptionCode.FORBIDDEN, e.getCode())) {
                    ThreadUtils.sleep(Constants.MILLIS_IN_MINUTE);
                } else{
                    throw e;
                }
            }
        }
    }
}
