// Stand-in for the host's transaction helper: runs work in one transaction of the session's repository database.
package com.company.core.jdbc;

import com.company.core.data.SessionFactory;

import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

public final class TransactionalProvider {

    private TransactionalProvider() {
    }

    /**
     * Runs the work in a transaction on this thread: committed when it returns, rolled back when
     * it throws (the exception goes on). A call inside another joins the outer transaction.
     */
    public static void wrap(Runnable work, SessionFactory<?, ?> sessionFactory) {
        TransactionTemplate transaction = new TransactionTemplate(
                new DataSourceTransactionManager(RepositoryDatabase.of(sessionFactory).getDataSource()));
        transaction.executeWithoutResult(status -> work.run());
    }
}
