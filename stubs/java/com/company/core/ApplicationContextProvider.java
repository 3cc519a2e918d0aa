// Stand-in for the host's bean and settings access: the Spring context, its settings and its conversion service.
package com.company.core;

import com.company.core.converter.AbstractConverter;
import com.company.product.exception.CommonException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;
import java.util.Properties;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.core.ResolvableType;
import org.springframework.core.convert.ConversionService;
import org.springframework.core.convert.converter.Converter;
import org.springframework.core.convert.support.DefaultConversionService;
import org.springframework.core.convert.support.GenericConversionService;
import org.springframework.stereotype.Component;
import org.springframework.util.ClassUtils;

/**
 * Holds the running Spring context. Settings come from the context's environment, where
 * {@code -Dkey=value} system properties win over the properties files; without a context they
 * come from the system properties and then {@code host.properties} on the classpath.
 */
@Component
public class ApplicationContextProvider implements ApplicationContextAware {

    private static volatile ApplicationContext context;
    private static volatile ConversionService conversionService;
    private static volatile Properties hostProperties;

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        context = applicationContext;
        conversionService = null;
    }

    public static ApplicationContext getContext() {
        if (Objects.isNull(context)) {
            throw CommonException.build("The application context is not started");
        }
        return context;
    }

    public static <T> T getBean(Class<T> beanClass) {
        return getContext().getBean(beanClass);
    }

    public static String getProperty(String key, String defaultValue) {
        if (Objects.nonNull(context)) {
            return context.getEnvironment().getProperty(key, defaultValue);
        }
        String value = System.getProperty(key);
        return Objects.nonNull(value) ? value : loadHostProperties().getProperty(key, defaultValue);
    }

    @SuppressWarnings("unchecked")
    public static <T> T getProperty(String key, Class<T> type, T defaultValue) {
        Class<T> boxed = (Class<T>) ClassUtils.resolvePrimitiveIfNecessary(type);
        if (Objects.nonNull(context)) {
            return context.getEnvironment().getProperty(key, boxed, defaultValue);
        }
        String value = getProperty(key, null);
        return Objects.isNull(value) ? defaultValue : DefaultConversionService.getSharedInstance().convert(value.trim(), boxed);
    }

    public static int getIntProperty(String key, int defaultValue) {
        return getProperty(key, Integer.class, defaultValue);
    }

    /**
     * A conversion service fed by every {@link AbstractConverter} bean, in both directions where
     * the converter offers both.
     */
    public static ConversionService getConversionService() {
        ConversionService service = conversionService;
        if (Objects.isNull(service)) {
            GenericConversionService created = new GenericConversionService();
            for (AbstractConverter<?, ?> converter : getContext().getBeansOfType(AbstractConverter.class).values()) {
                register(created, converter);
            }
            conversionService = service = created;
        }
        return service;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void register(GenericConversionService service, AbstractConverter<?, ?> converter) {
        ResolvableType type = ResolvableType.forClass(converter.getClass()).as(AbstractConverter.class);
        Class<?> dtoClass = type.getGeneric(0).resolve(Object.class);
        Class<?> rowClass = type.getGeneric(1).resolve(Object.class);
        service.addConverter((Class) dtoClass, (Class) rowClass, (Converter) converter);
        Converter<?, ?> back = converter.reverse();
        if (Objects.nonNull(back)) {
            service.addConverter((Class) rowClass, (Class) dtoClass, (Converter) back);
        }
    }

    private static Properties loadHostProperties() {
        Properties properties = hostProperties;
        if (Objects.isNull(properties)) {
            properties = new Properties();
            try (InputStream is = ApplicationContextProvider.class.getResourceAsStream("/host.properties")) {
                if (Objects.nonNull(is)) {
                    properties.load(is);
                }
            } catch (IOException ex) {
                throw CommonException.build(ex);
            }
            hostProperties = properties;
        }
        return properties;
    }
}
