/*
 * Singleton bean container that keeps objects in one concurrent map keyed by name. The two addBean
 * overloads differ only in the key: one takes an explicit name, the other takes the bean's class
 * name. Lookup by name returns whatever is stored under that name. Lookup by type scans every
 * entry and keeps the values assignable to the requested type.
 */
package com.sybebex.jjzk1217.factory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BridgeFactory implements BeanFactory {
    public static BridgeFactory instance;

    @Override
    public void init() {
    }

    /**
     * Lazy creation runs without synchronization.
     */
    public static BridgeFactory getInstance() {
        if (null == instance) {
            instance = new BridgeFactory();
        }
        return instance;
    }

    private static final Logger logger = LoggerFactory.getLogger(BridgeFactory.class);

    /**
     * ConcurrentHashMap rejects null keys and values, so adding a null name or null bean throws
     * NullPointerException.
     */
    private final Map<String, Object> BEAN_MAPPING = new ConcurrentHashMap<String, Object>();

    @Override
    public void addBean(Object bean) {
        // The key is the fully qualified class name. A second instance of the same class is
        // therefore treated as a duplicate.
        String beanName = bean.getClass().getName();
        // The first registration wins, and a duplicate is only logged.
        if (BEAN_MAPPING.containsKey(beanName)) {
            logger.info("bean已存在" + beanName);
        } else {
            BEAN_MAPPING.put(beanName, bean);
        }

    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getBean(String name, Class<T> clazz) {
        // The clazz argument is not checked. A type mismatch surfaces as a ClassCastException at
        // the caller's assignment, and an unknown name returns null.
        return (T) BEAN_MAPPING.get(name);
    }

    @Override
    public void addBean(String name, Object bean) {
        if (BEAN_MAPPING.containsKey(name)) {
            logger.info("bean已存在" + name);
        } else {
            BEAN_MAPPING.put(name, bean);
        }
    }

    @Override
    public <T> List<T> getBeans(Class<T> clazz) {
        return new ArrayList<T>(getBeansOfType(clazz).values());
    }

    @SuppressWarnings("unchecked")
    public <T> Map<String, T> getBeansOfType(Class<T> clazz) {
        Map<String, T> map = new HashMap<String, T>();
        for (Map.Entry<String, Object> entry : BEAN_MAPPING.entrySet()) {
            Object value = entry.getValue();
            Class<? extends Object> valueCls = value.getClass();
            // isAssignableFrom matches subclasses and implementations as well as the exact type.
            // For example, asking for an interface returns every bean that implements it.
            if (clazz.isAssignableFrom(valueCls)) {
                map.put(entry.getKey(), (T) value);
            }
        }
        return map;
    }
}
