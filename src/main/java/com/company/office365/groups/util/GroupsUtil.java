/*
 * Static helpers for group backup and recovery that turn stored post and task rows into protobuf
 * builders, find or add group users through Graph gates, classify groups, and test backup point
 * versions against build thresholds. Post conversion is layered: a private base builder fills
 * fields from the stored row, and two public overloads then add the body and recipients from
 * either a gate Post or an Outlook Message. The member helpers share getMemberPathByType to build
 * their Graph URL segments. processDeletedPost turns a stored post into a deletion record and, in
 * stream mode, first reports its blobs as removed.
 */
package com.company.office365.groups.util;

import com.company.core.ApplicationContextProvider;
import com.company.core.RepositoryProvider;
import com.company.core.dao.model.PointRow;
import com.company.core.dao.model.data.Status;
import com.company.core.data.BodyFormat;
import com.company.core.data.GateCriteria;
import com.company.core.data.Version;
import com.company.office365.groups.dao.model.GroupRow;
import com.company.office365.groups.dao.model.PostAttachmentRow;
import com.company.office365.groups.dao.model.PostRow;
import com.company.office365.groups.dao.model.TaskRow;
import com.company.office365.groups.data.GroupType;
import com.company.office365.groups.data.GroupsSessionFactory;
import com.company.office365.groups.gate.model.Post;
import com.company.office365.outlook.dao.model.UserRow;
import com.company.office365.outlook.dao.model.data.RecipientType;
import com.company.office365.outlook.dao.model.data.UserType;
import com.company.office365.outlook.gate.model.item.Body;
import com.company.office365.outlook.gate.model.item.Contact;
import com.company.office365.outlook.gate.model.item.EmailAddress;
import com.company.office365.outlook.gate.model.item.Message;
import com.company.office365.outlook.gate.model.item.User;
import com.company.office365.outlook.util.OutlookUtil;
import com.company.office365.util.Office365Util;
import com.company.product.data.BlobPrefix;
import com.company.product.exception.CommonException;
import com.company.product.util.CommonUtils;
import com.company.product.util.Constants;
import com.company.product.util.StringUtils;
import com.nakivo.nbr.controller.remote.protocol.JavaProtocol;
import com.nakivo.nbr.controller.remote.protocol.OlrProtocol;
import com.nakivo.nbr.controller.remote.protocol.PrimaryProtocolExtender;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * Declared abstract and holding only static members, so callers use it without an instance.
 */
public abstract class GroupsUtil {

    /**
     * the Build after which all mailbox data are backed up via EWS
     */
    private static final String MAILBOX_DATA_VIA_EWS_APPROACH = "11.1.0.90000";

    /**
     * the minimal Build where Group backup was performed via EWS. Older points were backed up via Microsoft Graph
     */
    private static final String MINIMAL_BUILD_VERSION_EWS_GROUP_BACKUP = "10.11.2.83275";

    public static final boolean PLAN_DISABLED = true;

    public static final int MAX_GROUP_LENGTH = 255;
    public static final int MAX_TASK_LENGTH = 255;

    public static final String FAKE_TASKS_FOLDER_ID = "fake_tasks_folder_id";
    public static final String FAKE_INBOX_FOLDER_ID = "fake_inbox_mail_folder_id";
    public static final String BASE_INBOX_FOLDER_NAME = "Inbox";

    /**
     * Maps a task row to a generic BaseItem builder, using the title as the name and toVid() as
     * the id, and returns the builder unbuilt so callers can add more fields.
     */
    public static JavaProtocol.BaseItem.Builder taskRowToProtobufBuilder(TaskRow row) {
        return JavaProtocol.BaseItem.newBuilder()
                .setName(row.getTitle())
                .setId(row.toVid())
                ;
    }

    /**
     * Builds the row-derived message and then overlays details from the gate Post when one is
     * given. With a null post only the row fields are set. Recipients are appended in the order
     * sender, from, cc, bcc, to.
     */
    public static OlrProtocol.ExchangeMessage.Builder postRowToProtobufBuilder(PostRow postRow, Post post) {
        OlrProtocol.ExchangeMessage.Builder builder = postRowToProtobufBuilder(postRow);

        if (Objects.nonNull(post)) {
            Body body = post.getBody();
            if (Objects.nonNull(body)) {
                builder.setHtml(body.getContent());
            }

            // The one sender address is added twice, once as SENDER and once as FROM, so the
            // message carries both roles.
            EmailAddress address = post.getSender().getEmailAddress();
            builder.addRecipients(OutlookUtil.createRecipient(address.getName(), address.getAddress(), RecipientType.SENDER));
            builder.addRecipients(OutlookUtil.createRecipient(address.getName(), address.getAddress(), RecipientType.FROM));

            for (Contact contact : post.getCcRecipients()) {
                EmailAddress contactAddress = contact.getEmailAddress();
                builder.addRecipients(OutlookUtil.createRecipient(contactAddress.getName(), contactAddress.getAddress(), RecipientType.CC));
            }

            for (Contact contact : post.getBccRecipients()) {
                EmailAddress contactAddress = contact.getEmailAddress();
                builder.addRecipients(OutlookUtil.createRecipient(contactAddress.getName(), contactAddress.getAddress(), RecipientType.BCC));
            }

            for (Contact contact : post.getToRecipients()) {
                EmailAddress contactAddress = contact.getEmailAddress();
                builder.addRecipients(OutlookUtil.createRecipient(contactAddress.getName(), contactAddress.getAddress(), RecipientType.TO));
            }
        }

        return builder;
    }

    /**
     * Applies the same overlay as the Post overload to an Outlook Message, so posts read as mail
     * items give messages of the same shape.
     */
    public static OlrProtocol.ExchangeMessage.Builder postRowToProtobufBuilder(PostRow postRow, Message post) {
        OlrProtocol.ExchangeMessage.Builder builder = postRowToProtobufBuilder(postRow);

        if (Objects.nonNull(post)) {
            Body body = post.getBody();
            if (Objects.nonNull(body)) {
                builder.setHtml(body.getContent());
            }

            EmailAddress address = post.getSender().getEmailAddress();
            builder.addRecipients(OutlookUtil.createRecipient(address.getName(), address.getAddress(), RecipientType.SENDER));
            builder.addRecipients(OutlookUtil.createRecipient(address.getName(), address.getAddress(), RecipientType.FROM));

            for (Contact contact : post.getCcRecipients()) {
                EmailAddress contactAddress = contact.getEmailAddress();
                builder.addRecipients(OutlookUtil.createRecipient(contactAddress.getName(), contactAddress.getAddress(), RecipientType.CC));
            }

            for (Contact contact : post.getBccRecipients()) {
                EmailAddress contactAddress = contact.getEmailAddress();
                builder.addRecipients(OutlookUtil.createRecipient(contactAddress.getName(), contactAddress.getAddress(), RecipientType.BCC));
            }

            for (Contact contact : post.getToRecipients()) {
                EmailAddress contactAddress = contact.getEmailAddress();
                builder.addRecipients(OutlookUtil.createRecipient(contactAddress.getName(), contactAddress.getAddress(), RecipientType.TO));
            }
        }

        return builder;
    }

    /**
     * Shared base for both public overloads and for getPostsAsMessages, filled only from stored
     * row data. Received is the row's epoch milliseconds divided by Constants.MILLIS_IN_SECOND in
     * integer arithmetic, so any remainder is dropped.
     */
    private static OlrProtocol.ExchangeMessage.Builder postRowToProtobufBuilder(PostRow postRow) {
        return OlrProtocol.ExchangeMessage.newBuilder()
                .setFrom(CommonUtils.valueOrDefault(postRow.getSenderName(), postRow.getSenderAddress()))
                .setReceived(postRow.getReceived().getTime() / Constants.MILLIS_IN_SECOND)
                .setFlags(getPostFlags(postRow))
                .setSubject(postRow.getSubject())
                .setId(postRow.toVid())
                ;
    }

    /**
     * Starts from zero and sets the attachment bit when the row has attachments, then lets
     * OutlookUtil merge in the importance bits. For example, a post with an attachment reaches the
     * importance step with flags equal to 0x10.
     */
    private static int getPostFlags(PostRow postRow) {
        int flags = 0;

        if (postRow.hasAttachment()) {
            // attachment flag
            flags |= 0x10;
        }

        return OutlookUtil.getImportanceFlag(flags, postRow.getImportance());
    }

    /**
     * Maps a user type to the Graph group relationship segment used in paths such as
     * groups/{id}/owners. Any type other than the four listed raises CommonException.unsupported.
     */
    public static CharSequence getMemberPathByType(UserType userType) {
        switch (userType) {
            case OWNER:
                return "owners";
            case MEMBER:
                return "members";
            case ACCEPTED:
                return "acceptedSenders";
            case REJECTED:
                return "rejectedSenders";
            default:
                throw CommonException.unsupported(userType);
        }
    }

    public static void recoveryUser(GroupsSessionFactory<?, ?> groupsSessionFactory, String groupExternalId,
                                    UserType userType, UserRow userRow) {
        groupsSessionFactory.isAborted();

        GateCriteria userCriteria = Office365Util.createCriteriaV1(String.join("/",
                "users", userRow.getExternalId()));

        // For example, OWNER and group g1 give the path groups/g1/owners/$ref.
        GateCriteria addUserToGroupCriteria = Office365Util.createCriteriaV1(String.join("/",
                "groups", groupExternalId, getMemberPathByType(userType), "$ref"))
                .setBody(Collections.singletonMap("@odata.id", userCriteria.getUri()),
                        BodyFormat.OBJECT)
                .setGrantType(Office365Util.getGrantType(userType));

        groupsSessionFactory.getGateFactory().getGroupGate().create(addUserToGroupCriteria);
    }

    /**
     * Returns one user of the group, trying owners first and members second, and never looks at
     * accepted or rejected senders. When both lookups come back empty it throws with the
     * GROUP_MAILBOX_NO_MEMBERS error code, so callers never receive null.
     */
    public static UserRow getAnyGroupUser(GroupsSessionFactory<?, ?> sessionFactory, String groupExternalId) {
        UserRow member = getAnyGroupUser(sessionFactory, groupExternalId, UserType.OWNER);
        if (Objects.isNull(member)) {
            member = getAnyGroupUser(sessionFactory, groupExternalId, UserType.MEMBER);
        }

        if (Objects.isNull(member)) {
            throw CommonException.newBuilder()
                    .setId(PrimaryProtocolExtender.ErrorCode.GROUP_MAILBOX_NO_MEMBERS.getCode())
                    .build();
        }

        return member;
    }

    /**
     * Lists the group's users of one role, converts each through the shared conversion service,
     * and returns the first one, or null when the list is empty.
     */
    private static UserRow getAnyGroupUser(GroupsSessionFactory<?, ?> sessionFactory, String groupExternalId, UserType userType) {
        GateCriteria criteria = Office365Util.createCriteriaV1(String.join("/", "groups",
                groupExternalId, getMemberPathByType(userType)));
        // Asks Graph for a single entry, since only one user is needed.
        criteria.setParam("$top", 1);

        List<User> members = sessionFactory.getGateFactory().getUserGate().list(criteria);
        List<UserRow> userRows = members.stream()
                .map(member -> ApplicationContextProvider.getConversionService().convert(member, UserRow.class))
                .collect(Collectors.toList());

        return userRows.stream().findFirst().orElse(null);
    }

    /**
     * Turns each row into a message builder with row fields only, adding no body or recipients, so
     * the result has one builder per input row in the same order. An empty input gives an empty
     * list.
     */
    public static List<OlrProtocol.ExchangeMessage.Builder> getPostsAsMessages(List<PostRow> postRows) {
        List<OlrProtocol.ExchangeMessage.Builder> results = new ArrayList<>();

        if (postRows.isEmpty()) {
            return results;
        }

        for (PostRow postRow : postRows) {
            results.add(postRowToProtobufBuilder(postRow));
        }

        return results;
    }

    /**
     * Any non-empty types value yields MICROSOFT_365 whatever the flags are. Otherwise mail
     * disabled gives SECURITY, mail enabled with security disabled gives DISTRIBUTION, and both
     * enabled gives MAIL_ENABLED. For example, empty types with mail enabled and security disabled
     * yields DISTRIBUTION.
     */
    public static GroupType getGroupType(GroupRow groupRow) {
        if (StringUtils.notEmpty(groupRow.getTypes())) {
            return GroupType.MICROSOFT_365;
        }

        if (!groupRow.isMailEnabled()) {
            return GroupType.SECURITY;
        } else if (!groupRow.isSecurityEnabled()) {
            return GroupType.DISTRIBUTION;
        } else {
            return GroupType.MAIL_ENABLED;
        }
    }

    /**
     * Parses the point's version and asks Version.greaterThen whether it is past the build after
     * which mailbox data goes through EWS.
     */
    public static boolean isAllMBDataViaEWSApproach(PointRow pointRow) {
        return Version.parse(pointRow.getVersion()).greaterThen(MAILBOX_DATA_VIA_EWS_APPROACH);
    }

    public static boolean isOldMsGraphVersionGroupBackup(PointRow pointRow) {
        Version version = Version.parse(pointRow.getVersion());
        return version.compare(MINIMAL_BUILD_VERSION_EWS_GROUP_BACKUP) < 0;
    }

    /**
     * Turns a stored post into a deletion record for the last point. Only in stream mode are its
     * blobs first reported removed to the pipe provider: two blobs, under the attachment and
     * attachment-content prefixes, for each attachment row, then the post's own blob. In every
     * mode the row then gets a new id, the last point's id and DELETE status.
     */
    public static void processDeletedPost(GroupsSessionFactory<?, ?> groupsSessionFactory, PointRow lastPoint, PostRow postRow) {
        if (ApplicationContextProvider.getBean(RepositoryProvider.class).isStream(groupsSessionFactory)) {
            // Attachments are looked up by the post's current id, so this lookup must run before
            // generateId replaces that id below.
            List<PostAttachmentRow> attachmentRows = groupsSessionFactory.getDaoFactory().getPostAttachmentDao()
                                                            .getRows(Collections.singletonList(postRow.getId()));
            for (PostAttachmentRow attachmentRow : attachmentRows) {
                groupsSessionFactory.getPipeProvider()
                        .fileRemoved(groupsSessionFactory.getDaoFactory().getFileDao()
                                .getFile(attachmentRow, lastPoint, BlobPrefix.OFFICE365_POST_ATTACHMENT));
                groupsSessionFactory.getPipeProvider()
                        .fileRemoved(groupsSessionFactory.getDaoFactory().getFileDao()
                                .getFile(attachmentRow, lastPoint, BlobPrefix.OFFICE365_POST_ATTACHMENT_CONTENT));
            }

            // The post blob is resolved from the row before its id changes, just as the attachment
            // blobs are.
            File blobFile = groupsSessionFactory.getDaoFactory().getFileDao().getFile(postRow, lastPoint, BlobPrefix.OFFICE365_POST);
            groupsSessionFactory.getPipeProvider().fileRemoved(blobFile);
        }

        // The new id is assigned only after all blob lookups, which still depend on the original
        // id.
        postRow.generateId(groupsSessionFactory);
        postRow.setPointId(lastPoint.getId());
        postRow.setStatus(Status.DELETE);
    }
}
