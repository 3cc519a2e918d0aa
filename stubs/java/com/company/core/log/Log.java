// Stand-in for the host's log renderers: a Log bean renders the session-log arguments of its type.
package com.company.core.log;

import com.company.core.ApplicationContextProvider;

import java.util.Arrays;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.springframework.core.ResolvableType;

/**
 * Renders objects of type {@code T} in session log lines. {@link #render(Object)} picks the Log
 * bean whose type parameter is the argument's class or its nearest superclass.
 */
public abstract class Log<T> {

    private static final Map<Class<?>, Log<?>> RENDERERS = new ConcurrentHashMap<>();
    private static volatile Object loadedFrom;

    public abstract String toString(T value);

    /**
     * The values joined by ", ", nulls as "null".
     */
    protected String concat(Object... values) {
        return Arrays.stream(values).map(String::valueOf).collect(Collectors.joining(", "));
    }

    /**
     * The argument rendered by its Log bean, or {@code String.valueOf} when none matches or no
     * context is running.
     */
    @SuppressWarnings("unchecked")
    public static String render(Object value) {
        if (Objects.isNull(value)) {
            return "null";
        }
        for (Class<?> type = value.getClass(); Objects.nonNull(type); type = type.getSuperclass()) {
            Log<Object> log = (Log<Object>) renderers().get(type);
            if (Objects.nonNull(log)) {
                return log.toString(value);
            }
        }
        return String.valueOf(value);
    }

    @SuppressWarnings("rawtypes")
    private static Map<Class<?>, Log<?>> renderers() {
        Object context;
        try {
            context = ApplicationContextProvider.getContext();
        } catch (RuntimeException ex) {
            return Map.of();
        }
        if (loadedFrom != context) {
            synchronized (RENDERERS) {
                if (loadedFrom != context) {
                    RENDERERS.clear();
                    for (Log log : ApplicationContextProvider.getContext().getBeansOfType(Log.class).values()) {
                        Class<?> type = ResolvableType.forClass(log.getClass()).as(Log.class).getGeneric(0).resolve();
                        if (Objects.nonNull(type)) {
                            RENDERERS.put(type, log);
                        }
                    }
                    loadedFrom = context;
                }
            }
        }
        return RENDERERS;
    }
}
