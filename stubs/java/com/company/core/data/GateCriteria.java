// Stand-in for the host's REST request description: address, query parameters, headers, body, sign-in kind and timeouts.
package com.company.core.data;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/**
 * One REST request: {@code baseUrl/path} plus query parameters, headers, an optional body and the
 * grant type of the token it is sent with. Setters return this criteria for chaining.
 */
public class GateCriteria {

    private final String baseUrl;
    private final String path;
    private final Map<String, Object> params = new LinkedHashMap<>();
    private final Map<String, String> headers = new LinkedHashMap<>();
    private GrantType grantType = GrantType.CLIENT_CREDENTIALS;
    private Object body;
    private BodyFormat bodyFormat;
    private Integer connectTimeout;
    private Integer readTimeout;
    private Integer limit;

    public GateCriteria(String baseUrl, String path) {
        this.baseUrl = baseUrl;
        this.path = Objects.isNull(path) ? "" : path;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getPath() {
        return path;
    }

    /**
     * The address without query parameters: the base URL, a slash and the path (no slash for an
     * empty path).
     */
    public String getUri() {
        return path.isEmpty() ? baseUrl : baseUrl + "/" + path;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public GateCriteria setParam(String name, Object value) {
        params.put(name, value);
        return this;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public GateCriteria addHeader(String name, String value) {
        headers.put(name, value);
        return this;
    }

    public GrantType getGrantType() {
        return grantType;
    }

    public GateCriteria setGrantType(GrantType grantType) {
        this.grantType = grantType;
        return this;
    }

    public Object getBody() {
        return body;
    }

    public BodyFormat getBodyFormat() {
        return bodyFormat;
    }

    public GateCriteria setBody(Object body, BodyFormat bodyFormat) {
        this.body = body;
        this.bodyFormat = bodyFormat;
        return this;
    }

    public Integer getConnectTimeout() {
        return connectTimeout;
    }

    public GateCriteria setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
        return this;
    }

    public Integer getReadTimeout() {
        return readTimeout;
    }

    public GateCriteria setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
        return this;
    }

    /**
     * Page size asked for, or null for the service's default.
     */
    public Integer getLimit() {
        return limit;
    }

    public GateCriteria setLimit(Integer limit) {
        this.limit = limit;
        return this;
    }

    @Override
    public String toString() {
        return params.isEmpty() ? getUri() : getUri() + "?" + params;
    }
}
