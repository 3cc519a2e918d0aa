// Stand-in for the sibling modules' shared Microsoft 365 helpers: Graph request criteria, grant types and renaming.
package com.company.office365.util;

import com.company.core.ApplicationContextProvider;
import com.company.core.data.GateCriteria;
import com.company.core.data.GrantType;
import com.company.office365.outlook.dao.model.data.UserType;
import com.company.product.exception.CommonException;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Objects;

public final class Office365Util {

    private static final DateTimeFormatter RENAME_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH-mm-ss");

    private Office365Util() {
    }

    /**
     * The Graph service root, the setting {@code graph.url}.
     */
    public static String getGraphUrl() {
        String url = ApplicationContextProvider.getProperty("graph.url", null);
        if (Objects.isNull(url)) {
            throw CommonException.build("The setting graph.url is missing");
        }
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    /**
     * A request to the path under the Graph v1.0 endpoint.
     */
    public static GateCriteria createCriteriaV1(String path) {
        return new GateCriteria(getGraphUrl() + "/v1.0", path);
    }

    /**
     * A request to the path under the Graph v1.0 endpoint, asking for pages of {@code limit}.
     */
    public static GateCriteria createCriteriaV1(String path, int limit) {
        return createCriteriaV1(path).setParam("$top", limit);
    }

    /**
     * A request to the path under the Graph beta endpoint.
     */
    public static GateCriteria createCriteriaBeta(String path) {
        return new GateCriteria(getGraphUrl() + "/beta", path);
    }

    public static GateCriteria createCriteriaBeta(String path, int limit) {
        return createCriteriaBeta(path).setParam("$top", limit);
    }

    /**
     * A JSON batch request ({@code POST beta/$batch}).
     */
    public static GateCriteria createCriteriaBetaBatch() {
        return createCriteriaBeta("$batch");
    }

    /**
     * Accepted and rejected senders are read with delegated (password) sign-in, owners and
     * members with the application's own.
     */
    public static GrantType getGrantType(UserType userType) {
        return Objects.equals(UserType.ACCEPTED, userType) || Objects.equals(UserType.REJECTED, userType)
                ? GrantType.PASSWORD
                : GrantType.CLIENT_CREDENTIALS;
    }

    /**
     * The path without its query and leading slashes: "/groups/g1/photo?$select=id" gives
     * "groups/g1/photo".
     */
    public static String getPathValue(String path) {
        String value = Objects.toString(path, "");
        int query = value.indexOf('?');
        value = query < 0 ? value : value.substring(0, query);
        while (value.startsWith("/")) {
            value = value.substring(1);
        }
        return value;
    }

    /**
     * The name with the current time appended, the name cut so that the result has at most
     * {@code maxLength} characters.
     */
    public static String rename(String name, int maxLength) {
        String suffix = " (" + LocalDateTime.now().format(RENAME_FORMAT) + ")";
        String base = Objects.toString(name, "");
        return base.substring(0, Math.max(0, Math.min(base.length(), maxLength - suffix.length()))) + suffix;
    }
}
