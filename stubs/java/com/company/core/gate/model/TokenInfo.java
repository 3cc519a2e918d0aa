// Stand-in for the host's sign-in token model.
package com.company.core.gate.model;

/**
 * An issued access token with the resource and grant type it was issued for.
 */
public class TokenInfo {

    private final String accessToken;
    private final String resource;
    private final String grantType;

    public TokenInfo(String accessToken, String resource, String grantType) {
        this.accessToken = accessToken;
        this.resource = resource;
        this.grantType = grantType;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getResource() {
        return resource;
    }

    public String getGrantType() {
        return grantType;
    }
}
