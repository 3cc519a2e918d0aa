/*
 * Resolves the external id of the group that a backed-up group row is restored into. doHandle
 * first requires the row's recovery point to exist. restoreGroup then picks the target: the row's
 * own external id, or the configured target on a CUSTOM recovery. The target is fetched through
 * ObtainGroupHandler, and if it is not found, the service's groups are searched for one with the
 * source display name.
 */
package com.company.office365.groups.handler.recovery;

import com.company.core.dao.model.PointRow;
import com.company.core.gate.IteratorGate;
import com.company.core.handler.AbstractHandler;
import com.company.core.util.ProtobufUtil;
import com.company.office365.groups.dao.model.GroupRow;
import com.company.office365.groups.data.GroupsSessionFactory;
import com.company.office365.groups.gate.model.Group;
import com.company.office365.groups.handler.ObtainGroupHandler;
import com.company.office365.util.Office365Util;
import com.company.product.api.plugin.features.itemrestore.data.RecoveryType;
import com.company.product.exception.CommonException;
import com.company.product.exception.ExceptionCode;

import java.util.List;
import java.util.Objects;

public class RecoveryGroupHandler extends AbstractHandler<String, GroupsSessionFactory<?, ?>> {

    /**
     * The backed-up group, replaced by the obtained group once ObtainGroupHandler succeeds.
     */
    private GroupRow groupRow;

    public RecoveryGroupHandler(GroupRow groupRow) {
        this.groupRow = groupRow;
    }

    @Override
    protected String doHandle() {
        PointRow pointFilter = new PointRow();
        pointFilter.setId(groupRow.getPointId());
        // Only the point's existence is checked; the loaded row is not used further.
        PointRow pointRow = getSessionFactory().getDaoFactory().getPointDao().get(pointFilter);
        if (Objects.isNull(pointRow)) {
            throw CommonException.build("RecoveryPoint not received \"%s\".", groupRow.getPointId());
        }
        return restoreGroup();
    }

    /***
     * @return GroupId
     */
    private String restoreGroup() {
        String externalId = groupRow.getExternalId();
        if (RecoveryType.valueOf(ProtobufUtil.getRecoveryType(getSessionFactory())) == RecoveryType.CUSTOM) {
            getSessionFactory().info("Source group: \"{}\" => \"{}\"", externalId, groupRow.getDisplayName());
            externalId = ProtobufUtil.getRecoveryTarget(getSessionFactory());
        }
        try {
            groupRow = handleChild(new ObtainGroupHandler(externalId));
            getSessionFactory().info("Recovery to group: \"{}\" => \"{}\"", groupRow.getExternalId(), groupRow.getDisplayName());
            return groupRow.getExternalId();
        } catch (CommonException ex) {
            // Only a not-found error falls through to the name search; any other error stops the
            // restore.
            if (!Objects.equals(ex.getCode(), ExceptionCode.RESOURCE_NOT_FOUND)) {
                throw ex;
            }
        }
        // groupRow is still the backed-up row here, so the search uses the source display name.
        Group group = searchGroupByName();
        getSessionFactory().info("Recovery to group: \"{}\" => \"{}\"", group.getId(), group.getDisplayName());
        return group.getId();
    }

    private Group searchGroupByName() {
        // Pages of up to 500 groups with only id and display name. The first exact, case-sensitive
        // match wins, so of two groups sharing a name the one listed first is chosen.
        final IteratorGate<Group> iteratorGate = getSessionFactory().getGateFactory().getGroupGate().bind(
                Office365Util.createCriteriaV1("groups")
                        .setParam("$top", 500)
                        .setParam("$select", "id,displayName"));
        while(iteratorGate.hasNext()) {
            List<Group> groups = iteratorGate.next();
            for (Group group : groups) {
                if (Objects.equals(group.getDisplayName(), groupRow.getDisplayName())) {
                    return group;
                }
            }
        }
        // Reached once every page has been read without a match.
        throw CommonException.build("Group not found \"%s\"", groupRow.getDisplayName());
    }
}
