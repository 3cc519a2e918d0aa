// Stand-in for the host's DAO factory: hands out DAOs bound to one session's repository.
package com.company.core.dao;

import com.company.core.data.SessionFactory;
import com.company.product.exception.CommonException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Each factory makes its own DAO of each class through the class's no-argument constructor, so
 * two sessions (as the source and the target of a copy) never share a DAO.
 */
public abstract class DaoFactory {

    private final Map<Class<?>, Object> instances = new ConcurrentHashMap<>();
    private volatile SessionFactory<?, ?> sessionFactory;

    /**
     * Binds this factory, and the DAOs it has made, to the session.
     */
    public void setSessionFactory(SessionFactory<?, ?> sessionFactory) {
        this.sessionFactory = sessionFactory;
        for (Object dao : instances.values()) {
            ((BaseDao) dao).setSessionFactory(sessionFactory);
        }
    }

    @SuppressWarnings("unchecked")
    public <S extends SessionFactory<?, ?>> S getSessionFactory() {
        return (S) sessionFactory;
    }

    /**
     * This factory's DAO of the class, made on first use and bound to the session.
     */
    protected <T> T getInstance(Class<T> daoClass) {
        return daoClass.cast(instances.computeIfAbsent(daoClass, this::create));
    }

    public PointDao getPointDao() {
        return getInstance(PointDao.class);
    }

    public PointAttributeDao getPointAttributeDao() {
        return getInstance(PointAttributeDao.class);
    }

    public SystemDao getSystemDao() {
        return getInstance(SystemDao.class);
    }

    public FileDao getFileDao() {
        return getInstance(FileDao.class);
    }

    private Object create(Class<?> daoClass) {
        try {
            BaseDao dao = (BaseDao) daoClass.getDeclaredConstructor().newInstance();
            dao.setSessionFactory(sessionFactory);
            return dao;
        } catch (ReflectiveOperationException ex) {
            throw CommonException.build(ex, "Can't create DAO %s", daoClass.getName());
        }
    }
}
