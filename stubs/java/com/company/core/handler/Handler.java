// Stand-in for the host's handler contract: a handler is bound to a session, then run once.
package com.company.core.handler;

import com.company.core.data.SessionFactory;

/**
 * A unit of work of a session: {@link #init} binds it to the session, {@link #handle()} runs it.
 */
public interface Handler<R, S extends SessionFactory<?, ?>> {

    void init(S sessionFactory);

    R handle();

    /**
     * Binds the handler to the session and runs it.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static <R> R handle(Handler<R, ?> handler, SessionFactory<?, ?> sessionFactory) {
        ((Handler) handler).init(sessionFactory);
        return handler.handle();
    }
}
