/*
 * Registers seven blob cleanup handlers once Spring has built this configuration bean. Each
 * handler pairs a storage key, made of a BlobPrefix value followed by "content.blob", with the row
 * class that the blob belongs to. The class also turns on component scanning for the groups
 * package, which includes the converters in the converter subpackage. It also loads
 * groups.properties from the classpath into the Spring environment.
 */
package com.company.office365.groups;

import com.company.core.BlobCleanup;
import com.company.office365.groups.dao.model.GroupRow;
import com.company.office365.groups.dao.model.PostAttachmentRow;
import com.company.office365.groups.dao.model.PostRow;
import com.company.office365.outlook.dao.model.OneNoteResourceRow;
import com.company.office365.outlook.dao.model.OneNoteRow;
import com.company.product.data.BlobPrefix;

import jakarta.annotation.PostConstruct;

import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;

@Configuration
@ComponentScan("com.company.office365.groups")
@PropertySource("classpath:com/company/office365/groups/groups.properties")
public class GroupsConfiguration {

    @PostConstruct
    private void init() {
        BlobCleanup.registerHandler(BlobPrefix.OFFICE365_GROUP_PHOTO.getPrefix() + "content.blob", GroupRow.class, 0);
        BlobCleanup.registerHandler(BlobPrefix.OFFICE365_POST.getPrefix() + "content.blob", PostRow.class, 0);
        BlobCleanup.registerHandler(
                BlobPrefix.OFFICE365_POST_ATTACHMENT.getPrefix() + "content.blob",
                PostAttachmentRow.class,
                0
        );
        // PostAttachmentRow is registered under two prefixes, the attachment one and the
        // attachment-content one, so both key families map to the same row class.
        BlobCleanup.registerHandler(
                BlobPrefix.OFFICE365_POST_ATTACHMENT_CONTENT.getPrefix() + "content.blob",
                PostAttachmentRow.class,
                0
        );
        BlobCleanup.registerHandler(BlobPrefix.OFFICE365_ONE_NOTE.getPrefix() + "content.blob", OneNoteRow.class, 0);
        // OneNoteRow gets the same two-prefix treatment as PostAttachmentRow above.
        BlobCleanup
                .registerHandler(BlobPrefix.OFFICE365_ONE_NOTE_CONTENT.getPrefix() + "content.blob", OneNoteRow.class, 0);
        BlobCleanup
                .registerHandler(BlobPrefix.OFFICE365_ONE_RESOURCE.getPrefix() + "content.blob", OneNoteResourceRow.class, 0);
    }

}
