// Stand-in for the host's gate factory: builds each gate once per session.
package com.company.core.gate;

import com.company.core.data.SessionFactory;
import com.company.core.gate.model.TokenInfo;
import com.company.product.exception.CommonException;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Gives the gates of one session; each gate class is built once, through its public
 * one-argument constructor that takes the session factory.
 */
public abstract class GateFactory {

    private final Map<Class<?>, Object> gates = new HashMap<>();
    private SessionFactory<?, ?> sessionFactory;

    public synchronized void setSessionFactory(SessionFactory<?, ?> sessionFactory) {
        this.sessionFactory = sessionFactory;
        gates.clear();
    }

    public SessionFactory<?, ?> getSessionFactory() {
        return sessionFactory;
    }

    @SuppressWarnings("unchecked")
    public OAuth2Gate<TokenInfo> getOAuth2Gate() {
        return (OAuth2Gate<TokenInfo>) getInstance(OAuth2Gate.class);
    }

    protected synchronized Object getInstance(Class<?> gateClass) {
        Object gate = gates.get(gateClass);
        if (Objects.isNull(gate)) {
            gate = create(gateClass);
            gates.put(gateClass, gate);
        }
        return gate;
    }

    private Object create(Class<?> gateClass) {
        for (Constructor<?> constructor : gateClass.getConstructors()) {
            if (constructor.getParameterCount() == 1
                    && constructor.getParameterTypes()[0].isInstance(sessionFactory)) {
                try {
                    return constructor.newInstance(sessionFactory);
                } catch (ReflectiveOperationException ex) {
                    throw CommonException.build(Objects.requireNonNullElse(ex.getCause(), ex));
                }
            }
        }
        throw CommonException.build("No constructor of %s takes the session factory", gateClass.getName());
    }
}
