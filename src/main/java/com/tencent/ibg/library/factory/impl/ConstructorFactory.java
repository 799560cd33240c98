/*
 * Wraps one constructor of a class as a Factory. The constructor is chosen once, when the factory
 * is built. create passes its arguments to that constructor and returns the new object, or null
 * when the call throws.
 */
package com.tencent.ibg.library.factory.impl;

import com.tencent.ibg.library.factory.Factory;

import java.lang.reflect.Constructor;

/**
 * 一个Constructor之上的工厂方法包装。
 * 
 */
public final class ConstructorFactory<T> implements Factory<T> {

    protected final Class<?> targetClass;

    protected final Constructor<T> constructor;

    @SuppressWarnings("unchecked")
    public ConstructorFactory(Class<? extends T> targetClass) {
        this.targetClass = targetClass;

        // 没有公共无参构造方法时使用第一个声明的构造方法
        Constructor<T> constructor = (Constructor<T>)targetClass
                .getDeclaredConstructors()[0];

        // Only public constructors are scanned here. The first one with no parameters replaces the
        // fallback and is made accessible.
        for (Constructor<?> c : targetClass.getConstructors()) {
            Class<?>[] parameters = c.getParameterTypes();
            if (parameters.length == 0) {
                constructor = (Constructor<T>)c;
                constructor.setAccessible(true);
                break;
            }
        }
        this.constructor = constructor;
    }

    @Override
    public T create(Object... args) {
        try {
            // args must match the chosen constructor's parameters. A mismatch, or any exception
            // thrown by the constructor, is caught below and yields null.
            return constructor.newInstance(args);
        } catch (Exception e) {

        }
        return null;
    }

}
