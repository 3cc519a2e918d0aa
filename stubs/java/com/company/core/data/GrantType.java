// Stand-in for the host's OAuth2 grant types.
package com.company.core.data;

public enum GrantType {
    CLIENT_CREDENTIALS,
    PASSWORD
}
