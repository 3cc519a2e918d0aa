/*
 * Fetches one group from the remote group gate by its GUID and turns it into a GroupRow tagged
 * with the job's Office 365 tenant. The id given to the constructor becomes the request path
 * "groups/<id>" through the v1 criteria helper. A missing response, or one without an id, fails as
 * a not-found error. The tenant comes from the source side and falls back to the target side when
 * that is empty.
 */
package com.company.office365.groups.handler;

import com.company.core.ApplicationContextProvider;
import com.company.core.data.GateCriteria;
import com.company.core.handler.AbstractHandler;
import com.company.core.util.ProtobufUtil;
import com.company.office365.groups.dao.model.GroupRow;
import com.company.office365.groups.data.GroupsSessionFactory;
import com.company.office365.groups.gate.model.Group;
import com.company.office365.util.Office365Util;
import com.company.product.exception.CommonException;
import com.company.product.exception.ExceptionCode;
import com.company.product.util.StringUtils;
import com.nakivo.nbr.controller.remote.protocol.PrimaryProtocolExtender;

import java.util.Objects;

public class ObtainGroupHandler extends AbstractHandler<GroupRow, GroupsSessionFactory<?, ?>> {
    private final String groupId;

    public ObtainGroupHandler(final String groupId) {
        this.groupId = groupId;
    }

    @Override
    protected GroupRow doHandle() {
        final GateCriteria criteria = Office365Util.createCriteriaV1(
            String.join("/", "groups", groupId)
        );
        final Group group = getSessionFactory()
                .getGateFactory()
                .getGroupGate()
                .get(criteria);
        // A null group and a group with an empty id are both treated as absent. The error carries
        // both the EXTERNAL_OBJECT_NOT_FOUND id and the RESOURCE_NOT_FOUND code.
        if (Objects.isNull(group) || StringUtils.isEmpty(group.getId())) {
            throw CommonException.newBuilder()
                    .setMessage("Group by GUID \"%s\" not found.", groupId)
                    .setId(PrimaryProtocolExtender.ErrorCode.EXTERNAL_OBJECT_NOT_FOUND.getCode())
                    .setCode(ExceptionCode.RESOURCE_NOT_FOUND)
                    .build();
        }
        getSessionFactory().info("Received group \"{}\" => \"{}\"", group.getId(), group.getLabel());
        // The shared conversion service maps the gate model to the row. The tenant is set on the
        // result afterwards, so it always overrides whatever the conversion produced.
        final GroupRow groupRow = ApplicationContextProvider.getConversionService().convert(group, GroupRow.class);
        String tenantId = ProtobufUtil.getSourceOffice365TenantId(getSessionFactory());
        // When the source tenant is empty, the target tenant is used. If both are empty, the row
        // gets whatever the target lookup returned.
        if (StringUtils.isEmpty(tenantId)) {
            tenantId = ProtobufUtil.getTargetOffice365TenantId(getSessionFactory());
        }
        groupRow.setOrganizationId(tenantId);
        return groupRow;
    }
}
