// Stand-in for the sibling Outlook module's helpers that the Groups module calls: OneNote paths and counters, message flags and protobuf, incremental deletes.
package com.company.office365.outlook.util;

import com.company.core.dao.Dao;
import com.company.core.dao.model.PointRow;
import com.company.core.dao.model.data.OneNoteType;
import com.company.core.dao.model.data.Status;
import com.company.core.data.DetailedInfo;
import com.company.office365.outlook.dao.model.MessageRow;
import com.company.office365.outlook.dao.model.RecipientRow;
import com.company.office365.outlook.dao.model.data.RecipientType;
import com.company.office365.outlook.data.OutlookSessionFactory;
import com.company.office365.outlook.gate.model.item.Importance;
import com.company.product.exception.CommonException;
import com.company.product.row.IndexDefinition;
import com.company.product.row.Row;
import com.nakivo.nbr.controller.remote.protocol.OlrProtocol;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.stream.Collectors;

public final class OutlookUtil {

    /**
     * Message flag bits: the attachment bit is the Groups module's own (0x10).
     */
    public static final int FLAG_ATTACHMENT = 0x10;
    public static final int FLAG_HIGH_IMPORTANCE = 0x01;
    public static final int FLAG_LOW_IMPORTANCE = 0x02;

    /**
     * The Graph error code of a OneNote listing with too many items.
     */
    private static final String TOO_MANY_ONE_NOTES_CODE = "10008";

    private OutlookUtil() {
    }

    /**
     * The Graph id of a MAPI integer property tag: 3592 gives "Integer 0xe08".
     */
    public static String pidTagHex(long tag) {
        return "Integer 0x" + Long.toHexString(tag);
    }

    public static OlrProtocol.ExchangeRecipient createRecipient(String name, String address, RecipientType type) {
        return OlrProtocol.ExchangeRecipient.newBuilder()
                .setName(Objects.toString(name, ""))
                .setAddress(Objects.toString(address, ""))
                .setType(type.getCode())
                .build();
    }

    /**
     * The flags with the importance bit added (none for normal importance).
     */
    public static int getImportanceFlag(int flags, Importance importance) {
        if (Objects.equals(Importance.HIGH, importance)) {
            return flags | FLAG_HIGH_IMPORTANCE;
        }
        return Objects.equals(Importance.LOW, importance) ? flags | FLAG_LOW_IMPORTANCE : flags;
    }

    /**
     * The message as a list or search result, with its own recipients taken from the given ones.
     */
    public static OlrProtocol.ExchangeMessage.Builder messageToProtobuf(MessageRow messageRow, List<RecipientRow> recipientRows) {
        int flags = messageRow.hasAttachment() ? FLAG_ATTACHMENT : 0;
        OlrProtocol.ExchangeMessage.Builder builder = OlrProtocol.ExchangeMessage.newBuilder()
                .setId(messageRow.toVid())
                .setSubject(Objects.toString(messageRow.getSubject(), ""))
                .setFrom(Objects.toString(Objects.nonNull(messageRow.getSenderName()) ? messageRow.getSenderName() : messageRow.getSenderAddress(), ""))
                .setReceived(Objects.isNull(messageRow.getReceived()) ? 0 : messageRow.getReceived().getTime() / 1000)
                .setFlags(getImportanceFlag(flags, messageRow.getImportance()));
        for (RecipientRow recipientRow : recipientRows) {
            if (Objects.equals(recipientRow.getMessageId(), messageRow.getId())) {
                builder.addRecipients(createRecipient(recipientRow.getName(), recipientRow.getAddress(), recipientRow.getType()));
            }
        }
        return builder;
    }

    /**
     * The Graph path segment of the OneNote kind.
     */
    public static String getOneNotePath(OneNoteType type) {
        return switch (type) {
            case NOTEBOOKS -> "notebooks";
            case SECTIONS -> "sections";
            case PAGES -> "pages";
        };
    }

    /**
     * The kind listed under an item of the given kind: sections under notebooks, pages under
     * sections (and under pages).
     */
    public static OneNoteType getChildOneNoteType(OneNoteType type) {
        return Objects.equals(OneNoteType.NOTEBOOKS, type) ? OneNoteType.SECTIONS : OneNoteType.PAGES;
    }

    public static DetailedInfo getOneNoteDetailedInfo(OutlookSessionFactory<?, ?> sessionFactory, OneNoteType type) {
        return switch (type) {
            case NOTEBOOKS -> sessionFactory.getDetailedNotebooks();
            case SECTIONS -> sessionFactory.getDetailedSections();
            case PAGES -> sessionFactory.getDetailedPages();
        };
    }

    /**
     * True when Graph refused a OneNote listing because it holds too many items.
     */
    public static boolean isTooManyOneNotesException(CommonException ex) {
        return Objects.toString(ex.getMessage(), "").contains(TOO_MANY_ONE_NOTES_CODE);
    }

    /**
     * Stand-in: the stream repository's pipe provider needs no preloading here, so this only logs.
     */
    public static void preloadMessageRelatedBlobsForStreamRepo(OutlookSessionFactory<?, ?> sessionFactory, PointRow pointRow,
            List<MessageRow> messageRows) {
        sessionFactory.info("Preload of {} message blobs for point \"{}\" skipped", messageRows.size(), pointRow.getId());
    }

    /**
     * Writes the rows of the previous point chain still held for the session (not seen again in
     * this backup, not already deleted) through the modifier, which marks them deleted for the
     * point, saves them and releases them; {@code idIndex} is the id column.
     */
    public static <T extends Row> void writeRemainingAsDeleted(OutlookSessionFactory<?, ?> sessionFactory, PointRow pointRow,
            Dao<T> dao, int idIndex, Consumer<T> modifier, String name) {
        List<T> remaining = new ArrayList<>(dao.getTempLastSavepoint());
        List<String> heldIds = remaining.stream().map(row -> (String) row.getGenericColumnValue(idIndex)).collect(Collectors.toList());
        int statusIndex = remaining.isEmpty() ? -1
                : Arrays.asList(remaining.getFirst().getCommonIndexes()).indexOf(IndexDefinition.STATUS);
        remaining.removeIf(row -> statusIndex >= 0 && Objects.equals(Status.DELETE, row.getGenericColumnValue(statusIndex)));
        remaining.forEach(modifier);
        dao.saveTotal(remaining);
        dao.deleteTempLastSavepoint(heldIds);
        sessionFactory.info("Written {} remaining {} as deleted for point \"{}\"", remaining.size(), name, pointRow.getId());
    }
}
