package com.tencent.ibg.library.factory.impl;

import com.tencent.ibg.library.factory.Factory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A factory of factories that give new meaning to the word 'factory'.
 * 
 */
public class FactoryRegistry {

    /**
     * Created by ensureMap on the first register call. Until then, create returns null and
     * unregister does nothing.
     */
    private Map<String, Factory<?>> factories = null;

    private boolean ensureMap() {
        if (factories == null) {
            factories = new ConcurrentHashMap<String, Factory<?>>();
        }

        return factories != null;
    }

    private <T> Factory<T> lookup(String key) {
        return factories == null ? null : (Factory<T>)factories.get(key);
    }

    /**
     * 创建并返回泛型参数所指定的类型的对象。
     * 
     * @param clazz
     *            所要创建对象的类型
     * @param args
     *            在创建对象的时候定义的参数
     * @return
     *         如果已经注册于实现类相关联的工厂，那么对象的类型将被返回，否则为null。
     */
    public <T> T create(Class<T> clazz, Object... args) {
        if (clazz == null)
            return null;

        // Class-based registrations are keyed by the fully qualified name. A factory registered
        // under a plain string key is found here only if that string equals clazz.getName().
        Factory<T> factory = factories != null ? lookup(clazz.getName())
                : null;

        // create a new instance
        T t = factory != null ? factory.create(args) : null;
        return t;
    }

    /**
     * 使用Factory注册一个名称。
     * 
     * @param key
     *            标识一个工厂
     * @param factory
     *            实际创建对象的工厂
     */
    public <T> boolean register(String key, Factory<T> factory) {
        if (ensureMap() && key != null && factory != null) {
            // Registering again under an existing key replaces the earlier factory.
            factories.put(key, factory);
            return true;
        }

        return false;
    }

    /**
     * 是用Factory注册一个Class对象的数据类型。
     * 
     * 当调用create<Class<T>>方法时会被工厂使用。
     * 
     * @param clazz
     *            要创建的对象类型
     * 
     * @param factory
     *            实际创建对象的工厂
     */
    public <T> boolean register(Class<T> clazz, Factory<T> factory) {
        return clazz != null && factory != null ? register(clazz.getName(),
                factory) : false;
    }

    /**
     * 用Factory注册一个名称（创建实现类的构造方法选定为第一个符合条件的构造方法）。
     * 
     * @param key
     *            标识一个工厂
     * @param implClass
     *            实现类
     */
    public <T> boolean register(String key, Class<? extends T> implClass) {
        // The ConstructorFactory is built before register checks for null, so a null implClass
        // throws in its constructor instead of returning false.
        return register(key, new ConstructorFactory<T>(implClass));
    }

    /**
     * 用Factory注册一个Class对象的数据类型（创建实现类的构造方法选定为第一个符合条件的构造方法）。
     * 
     * 当调用create<Class<T>>方法时会被工厂使用。
     * 
     * @param clazz
     *            要创建的对象类型
     * 
     * @param implClass
     *            实现类
     */
    public <T> boolean register(Class<T> clazz, Class<? extends T> implClass) {
        // Same as above: a null implClass throws while the factory is being built.
        return register(clazz, new ConstructorFactory<T>(implClass));
    }

    /**
     * 反注册名字为参数指定名字的工厂
     * 
     * @param key
     *            标识一个工厂
     */
    public <T> void unregister(String key) {
        if (factories != null && key != null)
            factories.remove(key);
    }

    /**
     * 反注册名字为参数：T所指的类型的工厂
     * 
     * @param clazz
     *            标识一个工厂
     */
    public <T> void unregister(Class<T> clazz) {
        if (clazz != null)
            unregister(clazz.getName());
    }
}
