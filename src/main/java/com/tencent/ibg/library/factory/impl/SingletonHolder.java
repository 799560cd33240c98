/*
 * Caches one instance per class in a concurrent map, keyed by the class's simple name. getInstance
 * returns the cached object, or creates one through the no-argument constructor and stores it.
 * findInstance only looks an object up by that same simple name and never creates one.
 */
package com.tencent.ibg.library.factory.impl;

import com.tencent.ibg.utils.utils.AppLog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * SingleTon
 */
public class SingletonHolder<SingletonType> {

    Map<String, SingletonType> singletons = new ConcurrentHashMap<String, SingletonType>();

    /**
     * 返回一个单例
     */
    public SingletonType getInstance(Class<? extends SingletonType> clazz) {
        SingletonType singleton = null;

        String key = getKey(clazz);

        if (singletons.containsKey(key))
            singleton = singletons.get(key);

        if (singleton == null) {
            try {
                // If this fails with an access or instantiation error, the error is logged and
                // null is returned. Nothing is cached, so a later call tries again.
                singleton = clazz.newInstance();
            } catch (IllegalAccessException e) {
                AppLog.error("SingletonHolder", e.getMessage());
            } catch (InstantiationException e) {
                AppLog.error("SingletonHolder", e.getMessage());
            }

            if (singleton != null)
                singletons.put(key, singleton);
        }

        return singleton;
    }

    /**
     * get the singleton object
     * 
     * @param className
     *            simple class name used as key
     * @return singleton object or null
     */
    public SingletonType findInstance(String className) {
        SingletonType singleton = null;

        if (singletons.containsKey(className))
            singleton = singletons.get(className);

        if (singleton == null)
            AppLog.error("SingletonHolder", className + " not found!");

        return singleton;
    }

    /**
     * 返回一个单例所对应的object名称
     */
    public String getKey(Class<?> clazz) {
        // findInstance must be given this same simple name, for example "Foo" for a class a.b.Foo,
        // not the fully qualified name.
        return clazz.getSimpleName();
    }
}
