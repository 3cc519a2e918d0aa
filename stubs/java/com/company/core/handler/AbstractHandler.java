// Stand-in for the host's handler base: keeps the session and runs child handlers on it.
package com.company.core.handler;

import com.company.core.data.SessionFactory;

/**
 * Runs {@link #doHandle()} on the session given to {@link #init}.
 */
public abstract class AbstractHandler<R, S extends SessionFactory<?, ?>> implements Handler<R, S> {

    private S sessionFactory;

    @Override
    public void init(S sessionFactory) {
        this.sessionFactory = sessionFactory;
    }

    public S getSessionFactory() {
        return sessionFactory;
    }

    @Override
    public R handle() {
        return doHandle();
    }

    protected abstract R doHandle();

    /**
     * Runs the child handler with this handler's session and returns its result.
     */
    protected <T> T handleChild(Handler<T, ?> child) {
        return Handler.handle(child, sessionFactory);
    }
}
