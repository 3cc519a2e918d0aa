// Stand-in for the sibling Outlook module's mail message DAO over the repository database.
package com.company.office365.outlook.dao.impl;

import com.company.core.dao.AbstractDao;
import com.company.core.dao.model.PointRow;
import com.company.core.dao.model.data.Status;
import com.company.office365.outlook.dao.MessageDao;
import com.company.office365.outlook.dao.OutlookDaoFactory;
import com.company.office365.outlook.dao.model.MailBodyRow;
import com.company.office365.outlook.dao.model.MessageRow;
import com.company.office365.outlook.dao.model.RecipientRow;
import com.company.product.dao.data.DaoCriteria;
import com.company.product.util.RowUtils;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

@Component
public class MessageDaoImpl extends AbstractDao<MessageRow> implements MessageDao {

    public MessageDaoImpl() {
        super("com/company/office365/outlook/script/message/%s");
    }

    @Override
    public List<MessageRow> search(MessageRow messageFilter) {
        String pattern = messageFilter.getSubject();
        return findLive(messageFilter, row -> StringUtils.containsIgnoreCase(row.getSubject(), pattern));
    }

    @Override
    public List<MessageRow> searchMessages(RecipientRow recipientFilter, MessageRow messageFilter) {
        String pattern = recipientFilter.getAddress();
        List<MessageRow> messages = findLive(messageFilter, row -> true);
        Set<String> matched = getDaoFactory().getRecipientDao()
                .getRows(messages.stream().map(MessageRow::getId).collect(Collectors.toList())).stream()
                .filter(recipient -> StringUtils.containsIgnoreCase(recipient.getAddress(), pattern)
                        || StringUtils.containsIgnoreCase(recipient.getName(), pattern))
                .map(RecipientRow::getMessageId)
                .collect(Collectors.toSet());
        messages.removeIf(row -> !matched.contains(row.getId()));
        return messages;
    }

    @Override
    public List<MessageRow> searchMessages(MailBodyRow bodyFilter, MessageRow messageFilter) {
        String pattern = bodyFilter.getBody();
        List<MessageRow> messages = findLive(messageFilter, row -> true);
        if (messages.isEmpty()) {
            return messages;
        }
        MailBodyRow filter = new MailBodyRow();
        filter.setColumnValue(1, messages.stream().map(MessageRow::getId).collect(Collectors.toList()));
        Set<String> matched = getDaoFactory().getMailBodyDao().getRows(filter).stream()
                .filter(body -> StringUtils.containsIgnoreCase(body.getBody(), pattern))
                .map(MailBodyRow::getMessageId)
                .collect(Collectors.toSet());
        messages.removeIf(row -> !matched.contains(row.getId()));
        return messages;
    }

    @Override
    public long getRecursiveCount(MessageRow filter) {
        var params = RowUtils.mapSqlParameters(filter);
        filter.setColumnValue(0, Collections.emptyList());
        String query = RowUtils.createSelect(filter, DaoCriteria.newBuilder()
                .setOrderColumns(RowUtils.buildColumns(MessageRow.class))
                .setCountColumns(RowUtils.buildColumns(MessageRow.class, 0))
                .setFilterColumns(RowUtils.buildColumns(filter, 0, 22)));
        // The newest version of each message: the largest id per external id among the points.
        String newest = RowUtils.createSelect(filter, DaoCriteria.newBuilder()
                .setFilterColumns(RowUtils.buildColumns(filter, 20))
                .setGroupColumns(RowUtils.buildColumns(filter, 1))
                .setMaxColumns(RowUtils.buildColumns(filter, 0))
                .setOrderColumns(RowUtils.buildColumns(filter)));
        query = query.replace(":MessageId", newest.substring(0, newest.length() - 1));
        return getSessionFactory().getDaoFactory().getSystemDao().singleQuery(query, params, long.class);
    }

    /**
     * The newest live version of each message of the filter's point chain (and folder, and subject
     * pattern, when set) that the predicate accepts.
     */
    private List<MessageRow> findLive(MessageRow messageFilter, Predicate<MessageRow> predicate) {
        PointRow pointRow = new PointRow();
        pointRow.setId(messageFilter.getPointId());
        return getRecursiveFull(pointRow, EMPTY_CRITERIA).stream()
                .filter(row -> !Objects.equals(Status.DELETE, row.getGenericColumnValue(22)))
                .filter(row -> Objects.isNull(messageFilter.getFolderId()) || Objects.equals(messageFilter.getFolderId(), row.getFolderId()))
                .filter(row -> Objects.isNull(messageFilter.getSubject()) || StringUtils.containsIgnoreCase(row.getSubject(), messageFilter.getSubject()))
                .filter(predicate)
                .collect(Collectors.toList());
    }

    private OutlookDaoFactory getDaoFactory() {
        return (OutlookDaoFactory) getSessionFactory().getDaoFactory();
    }
}
