// Stand-in for the sibling Outlook module's EWS helpers: the service pointed at the setting ews.url with the session's token, ids and value conversions.
package com.company.office365.outlook.util;

import com.company.core.ApplicationContextProvider;
import com.company.core.data.GrantType;
import com.company.core.data.SessionFactory;
import com.company.office365.outlook.dao.model.UserRow;
import com.company.office365.outlook.gate.model.item.Body;
import com.company.office365.outlook.gate.model.item.Contact;
import com.company.office365.outlook.gate.model.item.Importance;
import com.company.product.exception.CommonException;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import microsoft.exchange.webservices.data.core.ExchangeService;
import microsoft.exchange.webservices.data.core.PropertySet;
import microsoft.exchange.webservices.data.core.enumeration.misc.ConnectingIdType;
import microsoft.exchange.webservices.data.core.enumeration.misc.ExchangeVersion;
import microsoft.exchange.webservices.data.core.enumeration.property.BodyType;
import microsoft.exchange.webservices.data.core.enumeration.property.WellKnownFolderName;
import microsoft.exchange.webservices.data.core.enumeration.misc.error.ServiceError;
import microsoft.exchange.webservices.data.core.exception.service.remote.ServiceRequestException;
import microsoft.exchange.webservices.data.core.exception.service.remote.ServiceResponseException;
import microsoft.exchange.webservices.data.misc.ImpersonatedUserId;
import microsoft.exchange.webservices.data.property.complex.EmailAddress;
import microsoft.exchange.webservices.data.property.complex.FolderId;
import microsoft.exchange.webservices.data.property.complex.ItemId;
import microsoft.exchange.webservices.data.property.complex.Mailbox;
import microsoft.exchange.webservices.data.property.complex.MessageBody;

public final class EwsUtil {

    /**
     * The well-known folders whose ids {@link #getWellKnownFolderWithIds} looks up.
     */
    private static final WellKnownFolderName[] WELL_KNOWN_FOLDERS = {WellKnownFolderName.Inbox,
            WellKnownFolderName.DeletedItems, WellKnownFolderName.Drafts, WellKnownFolderName.SentItems,
            WellKnownFolderName.Outbox, WellKnownFolderName.JunkEmail, WellKnownFolderName.Calendar,
            WellKnownFolderName.Contacts, WellKnownFolderName.Notes, WellKnownFolderName.Tasks,
            WellKnownFolderName.Journal};

    private static final List<ServiceError> REPEATABLE_ERRORS = List.of(ServiceError.ErrorServerBusy,
            ServiceError.ErrorTimeoutExpired, ServiceError.ErrorInternalServerTransientError,
            ServiceError.ErrorMailboxStoreUnavailable, ServiceError.ErrorConnectionFailed);

    private EwsUtil() {
    }

    /**
     * The EWS endpoint, the setting {@code ews.url}; also the resource EWS tokens are asked for.
     */
    public static String getPsResource() {
        String url = ApplicationContextProvider.getProperty("ews.url", null);
        if (Objects.isNull(url)) {
            throw CommonException.build("The setting ews.url is missing");
        }
        return url;
    }

    /**
     * A service on the EWS endpoint with the session's application token, acting as the user
     * (by mail address) when the row has one.
     */
    public static ExchangeService getEwsService(SessionFactory<?, ?> sessionFactory, UserRow userRow) {
        ExchangeService service = new ExchangeService(ExchangeVersion.Exchange2010_SP2);
        service.setUrl(URI.create(getPsResource()));
        if (Objects.nonNull(userRow) && Objects.nonNull(userRow.getMail())) {
            service.setImpersonatedUserId(new ImpersonatedUserId(ConnectingIdType.SmtpAddress, userRow.getMail()));
        }
        addHeaderToken(sessionFactory, service);
        return service;
    }

    /**
     * Puts the session's EWS bearer token on the service's requests.
     */
    public static void addHeaderToken(SessionFactory<?, ?> sessionFactory, ExchangeService service) {
        String token = sessionFactory.getGateFactory().getOAuth2Gate()
                .authorizationToken(false, getPsResource(), GrantType.CLIENT_CREDENTIALS);
        service.getHttpHeaders().put("Authorization", "Bearer " + token);
    }

    /**
     * The well-known folder of the mailbox at the given address.
     */
    public static FolderId getFolderIdLinkedToMailbox(String mail, WellKnownFolderName folderName) {
        return new FolderId(folderName, new Mailbox(mail));
    }

    /**
     * The ids of the mailbox's well-known folders that exist, bound through the member's service.
     */
    public static List<FolderId> getWellKnownFolderWithIds(SessionFactory<?, ?> sessionFactory, UserRow memberRow, String mail) {
        List<FolderId> folderIds = new ArrayList<>();
        try (ExchangeService service = getEwsService(sessionFactory, memberRow)) {
            for (WellKnownFolderName folderName : WELL_KNOWN_FOLDERS) {
                try {
                    folderIds.add(service.bindToFolder(getFolderIdLinkedToMailbox(mail, folderName), PropertySet.IdOnly).getId());
                } catch (Exception ex) {
                    sessionFactory.debug("No folder {} in \"{}\": {}", folderName, mail, ex.getMessage());
                }
            }
        }
        return folderIds;
    }

    /**
     * EWS ids use "/" and "+" where Graph ids use "-" and "_".
     */
    public static String convertToMsGraphFormat(String ewsId) {
        return Objects.isNull(ewsId) ? null : ewsId.replace('/', '-').replace('+', '_');
    }

    public static ItemId convertToEwsId(String graphId) throws Exception {
        return new ItemId(graphId.replace('-', '/').replace('_', '+'));
    }

    public static boolean isInvalidIdMalformedError(ServiceResponseException ex) {
        return Objects.equals(ServiceError.ErrorInvalidIdMalformed, ex.getErrorCode());
    }

    /**
     * The stand-in has no id translation service: it logs the id and gives up (null).
     */
    public static String tryToConvertMalformedId(ServiceResponseException ex, SessionFactory<?, ?> sessionFactory,
            String basePath, String id) {
        sessionFactory.warn("Cannot translate the malformed id \"{}\" of \"{}\": {}", id, basePath, ex.getMessage());
        return null;
    }

    /**
     * Request failures, I/O failures and the service's transient errors are worth another try.
     */
    public static boolean isRepeatableError(Exception ex) {
        if (ex instanceof ServiceResponseException responseException) {
            return REPEATABLE_ERRORS.contains(responseException.getErrorCode());
        }
        return ex instanceof ServiceRequestException || ex instanceof IOException
                || ex.getCause() instanceof IOException;
    }

    /**
     * One second per attempt, at most 30.
     */
    public static long getEwsTimeoutByAttempt(int attempts) {
        return 1000L * Math.min(Math.max(attempts, 1), 30);
    }

    /**
     * Normal when absent.
     */
    public static microsoft.exchange.webservices.data.core.enumeration.property.Importance convertImportance(Importance importance) {
        if (Objects.equals(Importance.HIGH, importance)) {
            return microsoft.exchange.webservices.data.core.enumeration.property.Importance.High;
        }
        return Objects.equals(Importance.LOW, importance)
                ? microsoft.exchange.webservices.data.core.enumeration.property.Importance.Low
                : microsoft.exchange.webservices.data.core.enumeration.property.Importance.Normal;
    }

    /**
     * An empty HTML body when absent; a body whose content type is "text" stays text.
     */
    public static MessageBody convertBody(Body body) {
        if (Objects.isNull(body)) {
            return new MessageBody(BodyType.HTML, "");
        }
        BodyType type = "text".equalsIgnoreCase(body.getContentType()) ? BodyType.Text : BodyType.HTML;
        return new MessageBody(type, Objects.toString(body.getContent(), ""));
    }

    /**
     * Null for a recipient without an address.
     */
    public static EmailAddress getEmailAddress(Contact contact) {
        if (Objects.isNull(contact) || Objects.isNull(contact.getEmailAddress())) {
            return null;
        }
        return new EmailAddress(contact.getEmailAddress().getName(), contact.getEmailAddress().getAddress());
    }
}
