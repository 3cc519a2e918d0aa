/*
 * Extends the drive session factory with counters for groups, group attachments, plans, buckets
 * and tasks. These counters feed two outputs: getStepInfos groups them with inherited counters
 * into per-step progress, and fillBackupDetails writes them under short keys into a details map.
 * getCorrectedLastPointRow decides whether the previous backup point may serve as a base. For
 * points in a given version range, it discards that base and flags the session cache so post data
 * is backed up in full.
 */
package com.company.office365.groups.data;

import com.company.core.dao.model.PointRow;
import com.company.core.data.DetailedInfo;
import com.company.core.data.Version;
import com.company.core.util.SessionUtil;
import com.company.office365.groups.dao.GroupsDaoFactory;
import com.company.office365.groups.gate.GroupsGateFactory;
import com.company.office365.onedrive.data.OneDriveSessionFactory;
import com.company.product.api.plugin.features.job.JobConstants;
import com.company.product.util.Constants;
import com.company.util.resources.SharedResourcesProducer;
import com.nakivo.nbr.controller.remote.protocol.PrimaryProtocol;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class GroupsSessionFactory<D extends GroupsDaoFactory, G extends GroupsGateFactory>
        extends OneDriveSessionFactory<D, G> {

    /**
     * Group and group-attachment counters are tagged with the group-data step; the three counters
     * below use the user-data step instead.
     */
    private final DetailedInfo detailedGroups = new DetailedInfo(JobConstants.EXECUTION_LOGICAL_STEP.GROUP_BACKUP_DATA);
    private final DetailedInfo detailedGroupAttachments = new DetailedInfo(JobConstants.EXECUTION_LOGICAL_STEP.GROUP_BACKUP_DATA);

    private final DetailedInfo detailedPlans = new DetailedInfo(JobConstants.EXECUTION_LOGICAL_STEP.MAILBOX_BACKUP_USER_DATA);
    private final DetailedInfo detailedBuckets = new DetailedInfo(JobConstants.EXECUTION_LOGICAL_STEP.MAILBOX_BACKUP_USER_DATA);
    private final DetailedInfo detailedTasks = new DetailedInfo(JobConstants.EXECUTION_LOGICAL_STEP.MAILBOX_BACKUP_USER_DATA);

    /**
     * Exclusive bounds for the version range that forces a full backup; a point whose version
     * equals either bound keeps its row.
     */
    private static final String VERSION_11 = "11.0.0.00000";
    private static final String VERSION_11_RERUN_FULL_BACKUP = "11.0.0.88341";

    public GroupsSessionFactory(final PrimaryProtocol.Request request,
            final SharedResourcesProducer<PrimaryProtocol.Status> resources) {
        super(request, resources);
    }

    public DetailedInfo getDetailedGroups() {
        return detailedGroups;
    }

    public DetailedInfo getDetailedGroupAttachments() {
        return detailedGroupAttachments;
    }

    public DetailedInfo getDetailedPlans() {
        return detailedPlans;
    }

    public DetailedInfo getDetailedBuckets() {
        return detailedBuckets;
    }

    public DetailedInfo getDetailedTasks() {
        return detailedTasks;
    }

    // reuse
    public DetailedInfo getDetailedMembers() {
        // Members have no counter of their own; they are counted in the inherited user counter, so
        // member and user counts add up together.
        return getDetailedUsers();
    }

    public PointRow getCorrectedLastPointRow(PointRow lastPointRow) {
        // Without a previous point there is nothing to correct, so null passes through.
        if (lastPointRow == null) {
            return lastPointRow;
        }

        Version version = Version.parse(lastPointRow.getVersion());
        // True only when the point's version compares above VERSION_11 and below
        // VERSION_11_RERUN_FULL_BACKUP, both by strict comparison.
        boolean needToSaveFullData = version.compare(VERSION_11) > 0
                                  && version.compare(VERSION_11_RERUN_FULL_BACKUP) < 0;
        if (needToSaveFullData) {
            // The cached flag is set before null is returned, so the session records that the diff
            // base must be removed as well as losing its base point.
            putCachedValue(Constants.NEED_TO_REMOVE_DIFF_BASE, Boolean.TRUE);
            info("Will be forced FULL backup for post data");
            return null;
        }

        return lastPointRow;
    }

    protected List<DetailedInfo> getStepInfos() {
        // The list order gives the step order, with groups first. Plans, buckets and tasks appear
        // in no step here, so they show up only in the backup details.
        return Arrays.asList(
                detailedGroups,
                SessionUtil.mergeInfos(JobConstants.EXECUTION_LOGICAL_STEP.MAILBOX_BACKUP_FOLDER_STRUCTURE,
                        getDetailedMailFolders(), getDetailedContactFolders(), getDetailedCalendarFolders()),
                SessionUtil.mergeInfos(JobConstants.EXECUTION_LOGICAL_STEP.MAILBOX_BACKUP_PROCESS_CONTENT,
                        getDetailedMessages(), getDetailedContacts(), getDetailedCalendars(),
                        getDetailedNotebooks(), getDetailedSections(), getDetailedPages()),
                SessionUtil.mergeInfos(JobConstants.EXECUTION_LOGICAL_STEP.MAILBOX_BACKUP_ATTACHMENT,
                        detailedGroupAttachments, getDetailedResources(), getDetailedMessageAttachments(),
                        getDetailedContactAttachments(), getDetailedCalendarAttachments()),
                SessionUtil.mergeInfos(JobConstants.EXECUTION_LOGICAL_STEP.ONEDRIVE_BACKUP_ITEM_METADATA_AND_CONTENT,
                        getDetailedDrives(), getDetailedFolders(), getDetailedFiles())
        );
    }

    @Override
    protected void fillBackupDetails(Map<String, Object> details) {
        // Inherited keys are filled first, then five group-specific keys; the key strings are what
        // readers of the details map look up.
        super.fillBackupDetails(details);
        fillBackupDetails(details, "cnt_grp", detailedGroups);
        fillBackupDetails(details, "cnt_grp_att", detailedGroupAttachments);
        fillBackupDetails(details, "cnt_pln", detailedPlans);
        fillBackupDetails(details, "cnt_bkt", detailedBuckets);
        fillBackupDetails(details, "cnt_tks", detailedTasks);
    }
}
