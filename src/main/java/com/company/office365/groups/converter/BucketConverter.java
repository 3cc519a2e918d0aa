/*
 * Maps planner buckets between the gateway Bucket model and the stored BucketRow in both
 * directions. The stored direction keeps external id, order hint and name, while the reverse
 * direction brings back only the name.
 */
package com.company.office365.groups.converter;

import com.company.core.converter.AbstractConverter;
import com.company.office365.groups.dao.model.BucketRow;
import com.company.office365.groups.gate.model.Bucket;
import com.company.product.util.CommonUtils;

import org.springframework.core.convert.converter.Converter;
import org.springframework.stereotype.Component;

@Component
public class BucketConverter extends AbstractConverter<Bucket, BucketRow> {

    @Override
    protected Converter<BucketRow, Bucket> row2dto() {
        return new Converter<BucketRow, Bucket>() {
            @Override
            public Bucket convert(BucketRow source) {
                // Only the name comes back; the row's external id and order hint are not copied
                // onto the DTO.
                Bucket dto = new Bucket();
                dto.setName(source.getName());
                return dto;
            }
        };
    }

    @Override
    protected Converter<Bucket, BucketRow> dto2row() {
        return new Converter<Bucket, BucketRow>() {
            @Override
            public BucketRow convert(Bucket source) {
                BucketRow row = new BucketRow();
                row.setExternalId(source.getId());
                row.setOrderHint(source.getOrderHint());
                // Id and order hint are copied as they are, while the name goes through
                // CommonUtils.valueOrEmpty.
                row.setName(CommonUtils.valueOrEmpty(source.getName()));
                return row;
            }
        };
    }

}
