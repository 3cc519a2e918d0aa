/*
 * Maps planner plans between the gateway Plan model and PlanRow. The stored direction keeps
 * external id, title, owner and creation time, and the reverse direction returns only title and
 * owner.
 */
package com.company.office365.groups.converter;

import com.company.core.converter.AbstractConverter;
import com.company.office365.groups.dao.model.PlanRow;
import com.company.office365.groups.gate.model.Plan;
import com.company.product.util.CommonUtils;
import com.company.product.util.DatetimeUtils;

import org.springframework.core.convert.converter.Converter;
import org.springframework.stereotype.Component;

@Component
public class PlanConverter extends AbstractConverter<Plan, PlanRow> {

    @Override
    protected Converter<PlanRow, Plan> row2dto() {
        return new Converter<PlanRow, Plan>() {
            @Override
            public Plan convert(PlanRow source) {
                // Only title and owner come back; the external id and created time stay in the
                // row.
                Plan dto = new Plan();
                dto.setTitle(source.getTitle());
                dto.setOwner(source.getOwner());
                return dto;
            }
        };
    }

    @Override
    protected Converter<Plan, PlanRow> dto2row() {
        return new Converter<Plan, PlanRow>() {
            @Override
            public PlanRow convert(Plan source) {
                PlanRow row = new PlanRow();
                row.setExternalId(source.getId());
                // Title and owner pass through valueOrEmpty, while the created time is converted
                // without a null check.
                row.setTitle(CommonUtils.valueOrEmpty(source.getTitle()));
                row.setOwner(CommonUtils.valueOrEmpty(source.getOwner()));
                row.setCreated(DatetimeUtils.getDateTimeZone(source.getCreatedDateTime()));
                return row;
            }
        };
    }

}
