package com.tencent.ibg.library.factory;

/**
 * 定义了一个泛型的工厂的接口。
 * 
 */
public interface Factory<T> {

    /**
     * 创建并返回由泛型所指定的类型的实例。
     * 
     * @param args
     *            用于构造类的实例的参数
     * @return 实例化好的类
     */
    public T create(Object... args);
}
