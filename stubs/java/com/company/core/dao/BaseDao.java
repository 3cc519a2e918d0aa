// Stand-in for the host's DAO base: holds the session whose repository a DAO works on.
package com.company.core.dao;

import com.company.core.data.SessionFactory;

public abstract class BaseDao {

    private volatile SessionFactory<?, ?> sessionFactory;

    /**
     * The session given by the DAO factory; typed as the caller needs it.
     */
    @SuppressWarnings("unchecked")
    public <S extends SessionFactory<?, ?>> S getSessionFactory() {
        return (S) sessionFactory;
    }

    public void setSessionFactory(SessionFactory<?, ?> sessionFactory) {
        this.sessionFactory = sessionFactory;
    }
}
