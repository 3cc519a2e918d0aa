// Stand-in for the host's backup helpers.
package com.company.core.util;

import com.company.core.ApplicationContextProvider;
import com.company.core.RepositoryProvider;
import com.company.core.data.SessionFactory;

public final class BackupUtil {

    private BackupUtil() {
    }

    /**
     * Backups into a stream repository are synthetic: unchanged blobs are reported to its pipe.
     */
    public static boolean isSyntheticType(SessionFactory<?, ?> sessionFactory) {
        return ApplicationContextProvider.getBean(RepositoryProvider.class).isStream(sessionFactory);
    }
}
