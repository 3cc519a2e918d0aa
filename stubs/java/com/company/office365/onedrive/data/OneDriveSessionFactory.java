// Stand-in for the sibling OneDrive module's session factory: adds the drive, folder and file counters.
package com.company.office365.onedrive.data;

import com.company.core.data.DetailedInfo;
import com.company.office365.onedrive.dao.OneDriveDaoFactory;
import com.company.office365.onedrive.gate.OneDriveGateFactory;
import com.company.office365.outlook.data.OutlookSessionFactory;
import com.company.product.api.plugin.features.job.JobConstants;
import com.company.util.resources.SharedResourcesProducer;
import com.nakivo.nbr.controller.remote.protocol.PrimaryProtocol;

import java.util.Map;

public class OneDriveSessionFactory<D extends OneDriveDaoFactory, G extends OneDriveGateFactory> extends OutlookSessionFactory<D, G> {

    private final DetailedInfo detailedDrives = new DetailedInfo(JobConstants.EXECUTION_LOGICAL_STEP.ONEDRIVE_BACKUP_ITEM_METADATA_AND_CONTENT);
    private final DetailedInfo detailedFolders = new DetailedInfo(JobConstants.EXECUTION_LOGICAL_STEP.ONEDRIVE_BACKUP_ITEM_METADATA_AND_CONTENT);
    private final DetailedInfo detailedFiles = new DetailedInfo(JobConstants.EXECUTION_LOGICAL_STEP.ONEDRIVE_BACKUP_ITEM_METADATA_AND_CONTENT);

    public OneDriveSessionFactory(PrimaryProtocol.Request request, SharedResourcesProducer<PrimaryProtocol.Status> resources) {
        super(request, resources);
    }

    public DetailedInfo getDetailedDrives() {
        return detailedDrives;
    }

    public DetailedInfo getDetailedFolders() {
        return detailedFolders;
    }

    public DetailedInfo getDetailedFiles() {
        return detailedFiles;
    }

    @Override
    protected void fillBackupDetails(Map<String, Object> details) {
        super.fillBackupDetails(details);
        fillBackupDetails(details, "cnt_drv", detailedDrives);
        fillBackupDetails(details, "cnt_fld", detailedFolders);
        fillBackupDetails(details, "cnt_fil", detailedFiles);
    }
}
