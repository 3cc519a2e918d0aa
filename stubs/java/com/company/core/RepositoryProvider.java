// Stand-in for the host's repository kind lookup: the setting repository.kind says saas or stream.
package com.company.core;

import com.company.core.data.SessionFactory;

import org.springframework.stereotype.Component;

@Component
public class RepositoryProvider {

    public boolean isStream(SessionFactory<?, ?> sessionFactory) {
        return "stream".equalsIgnoreCase(getKind());
    }

    public boolean isSaaS(SessionFactory<?, ?> sessionFactory) {
        return "saas".equalsIgnoreCase(getKind());
    }

    private static String getKind() {
        return ApplicationContextProvider.getProperty("repository.kind", "saas").trim();
    }
}
