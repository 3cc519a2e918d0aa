// Stand-in for the host's sign-in gate: it issues tokens and grants the permissions the setting oauth.permissions lists.
package com.company.core.gate;

import com.company.core.ApplicationContextProvider;
import com.company.core.data.GrantType;
import com.company.core.data.SessionFactory;
import com.company.core.gate.model.TokenInfo;

import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

/**
 * Issues one token per resource and grant type (a new one when forced) and grants exactly the
 * comma-separated permissions of the setting {@code oauth.permissions}, whatever the token.
 */
public class OAuth2Gate<T extends TokenInfo> {

    private final SessionFactory<?, ?> sessionFactory;
    private final Map<String, TokenInfo> tokens = new ConcurrentHashMap<>();

    public OAuth2Gate(SessionFactory<?, ?> sessionFactory) {
        this.sessionFactory = sessionFactory;
    }

    /**
     * The access token for the resource and grant type.
     */
    public String authorizationToken(boolean force, String resource, GrantType grantType) {
        String key = resource + "|" + grantType;
        if (force) {
            tokens.remove(key);
        }
        return tokens.computeIfAbsent(key, k -> {
            sessionFactory.debug("Sign-in stand-in issues a {} token for \"{}\"", grantType, resource);
            return new TokenInfo("stand-in-" + UUID.randomUUID(), resource, String.valueOf(grantType));
        }).getAccessToken();
    }

    /**
     * True when any of the permissions is granted; the token is not inspected.
     */
    public boolean hasPermissions(String token, String... permissions) {
        return hasPermission(permissions);
    }

    /**
     * True when any of the permissions is granted.
     */
    public boolean hasPermission(String... permissions) {
        Set<String> granted = getPermissions();
        boolean result = Arrays.stream(permissions).anyMatch(granted::contains);
        if (!result) {
            sessionFactory.warn("None of the permissions {} is granted", Arrays.asList(permissions));
        }
        return result;
    }

    /**
     * The permissions the setting {@code oauth.permissions} lists.
     */
    public Set<String> getPermissions() {
        String value = ApplicationContextProvider.getProperty("oauth.permissions", "");
        return Arrays.stream(value.split(",")).map(String::trim).filter(p -> !p.isEmpty())
                .collect(Collectors.toSet());
    }
}
