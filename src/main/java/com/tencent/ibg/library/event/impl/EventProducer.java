/*
 * Broadcasts calls on one event interface to many handlers through a dynamic proxy: callers invoke
 * methods on getEventProxy(), and invoke() repeats each call on every live handler. A handler
 * either implements the interface or is a plain object whose public @EventSubscribe methods are
 * matched by a name-and-parameter key and wrapped in a SubscriberProxyHandler proxy. Handlers are
 * held weakly in a SparseArray keyed by hashCode. Changes made during a dispatch go to a cloned
 * pending array that beginTraversal and endTraversal swap in. Reflection lookups are cached in
 * static maps shared by all producers.
 */
package com.tencent.ibg.library.event.impl;

import android.util.SparseArray;

import com.tencent.ibg.library.event.Event;
import com.tencent.ibg.library.event.EventRegistry;
import com.tencent.ibg.library.event.EventSubscribe;
import com.tencent.ibg.utils.utils.AppLog;
import com.tencent.ibg.utils.utils.GenericUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.HashMap;

/**
 *          IConcreteEvent   要注入代理的接口对象必须继承Event对象,   例如,声明一个事件接口, 此接口为事件对象
 * 功能：继承此对象,模板子类必须继承Event接口
 **/
public class EventProducer<IConcreteEvent extends Event> implements EventRegistry<IConcreteEvent>, InvocationHandler {

    /**
     *  处理器接口的方法
     */
    private static final SparseArray<SparseArray<Method>> methodCacheByClass = new SparseArray<>();

    /**
     *  方法特征值的缓存
     */
    private static final HashMap<Method, Integer> methodHashes = new HashMap<>();

    /**
     *  subscribe 方法的缓存,也是处理器的缓存
     */
    private static final SparseArray<SparseArray<SparseArray<Method>>> subscriberCache = new SparseArray<>();

    /**
     *  事件处理器
     */
    private SparseArray<WeakReference<IConcreteEvent>> handlers = new SparseArray<>();

    /**
     *  遍历期间对处理器列表的修改先记录在此副本中
     */
    private SparseArray<WeakReference<IConcreteEvent>> pendingHandlers = null;

    /**
     *  注解订阅者的代理对象, 强引用保存直到移除
     */
    private final SparseArray<IConcreteEvent> subscriberProxies = new SparseArray<>();

    /**
     *  遍历的计数
     */
    private int traversalCount = 0;

    /**
     *  获取此类事件相关的所有public方法, 并将此方法按照一定规则做索引缓存
     * @param eventClass
     * @return
     */
    private static SparseArray<Method> getEventMethods(Class<? extends Event> eventClass) {
        // Cached by the Class object's hashCode; getMethods on an interface also returns methods
        // inherited from superinterfaces, and methods whose keys coincide overwrite each other.
        SparseArray<Method> eventMethods = methodCacheByClass.get(eventClass.hashCode());
        if (null == eventMethods) {
            eventMethods = new SparseArray<>();
            Method[] methodArray = eventClass.getMethods();
            for (Method method : methodArray) {
                int methodKey = getMethodKey(method);
                eventMethods.put(methodKey, method);
            }

            methodCacheByClass.put(eventClass.hashCode(), eventMethods);
        }
        return eventMethods;
    }

    /**
     * 根据方法名称 以及方法的参数返回一个特征值
     * @param method
     * @return
     */
    private static int getMethodKey(Method method) {
        // The key is the method name's hashCode XORed with each parameter type's hashCode,
        // memoised per Method. For (String, int) it is h(name) ^ h(String.class) ^ h(int.class).
        int ret;
        if (methodHashes.containsKey(method)) {
            ret = methodHashes.get(method);
        } else {
            // Only the name and parameter types enter the key, which lets a subscriber's own
            // method find the interface method with the same signature. Because of the XOR, foo(A,
            // B) and foo(B, A) collide, and foo(int, int) gets the same key as foo().
            ret = method.getName().hashCode();
            Class<?>[] parameters = method.getParameterTypes();
            for (Class<?> parameter : parameters) {
                ret ^= parameter.hashCode();
            }
            methodHashes.put(method, ret);
        }
        return ret;
    }

    /**
     * 获取指定类的所有声明了 subscribe 注解的方法
     * @param targetClass
     * @return
     */
    private static SparseArray<SparseArray<Method>> getSubscriberMethods(Class<?> targetClass) {
        // A class that fails validation is never cached, so each later registration rescans it and
        // throws again.
        SparseArray<SparseArray<Method>> eventMethodListMap = subscriberCache.get(targetClass.hashCode());
        if (null == eventMethodListMap) {
            eventMethodListMap = new SparseArray<>();
            // getDeclaredMethods misses annotated methods inherited from a superclass.
            Method[] methods = targetClass.getDeclaredMethods();
            for (Method method : methods) {
                if (method.isAnnotationPresent(EventSubscribe.class)) {
                    EventSubscribe eventSubscriber = method.getAnnotation(EventSubscribe.class);
                    // 是否为 public
                    boolean isPublic = ((method.getModifiers() & Modifier.PUBLIC) != 0);
                    if (!isPublic) {
                        throw new IllegalArgumentException("Method " + method + " has @EventSubscribe annotation but is not 'public'.");
                    }

                    // 根据注释找到 event 的信息
                    Class<? extends Event> eventClass = eventSubscriber.eventType();

                    if (null == eventClass) {
                        throw new IllegalArgumentException("Event: " + eventClass + " is null.");
                    }

                    if (!eventClass.isInterface()) {
                        throw new IllegalArgumentException("Event: " + eventClass + " is not an interface.");
                    }

                    // Only directly implemented interfaces are checked; a class implementing the
                    // event interface registers through addEventHandler(IConcreteEvent) instead.
                    Class<?>[] interfaces = targetClass.getInterfaces();
                    for (Class<?> iface : interfaces) {
                        if (iface == eventClass) {
                            throw new IllegalArgumentException("Class: " + targetClass + " 不能同时用继承和标注两种方式实现 Event: " + eventClass.getName() + ".只能选择一种");
                        }
                    }

                    int methodKey = getMethodKey(method);
                    SparseArray<Method> eventMethods = getEventMethods(eventClass);
                    Method eventMethod = eventMethods.get(methodKey);

                    // An eventType left at the default Event.class always fails here, since Event
                    // declares no methods.
                    if (null == eventMethod) {
                        throw new IllegalArgumentException("Event: " + eventClass + " 不包括这个函数:" + method.getName() + ". 如果有就是参数个数/类型不对");
                    }

                    SparseArray<Method> methods2 = eventMethodListMap.get(eventClass.hashCode());
                    if (null == methods2) {
                        methods2 = new SparseArray<>();
                    }
                    methods2.put(methodKey, method);

                    eventMethodListMap.put(eventClass.hashCode(), methods2);
                }
            }
            subscriberCache.put(targetClass.hashCode(), eventMethodListMap);
        }
        return eventMethodListMap;
    }

    /**
     * 获取一个广播器
     * @param eventClass
     * @param <T>
     * @return
     */
    public static <T extends Event> EventProducer<T> create(Class<T> eventClass) {
        return new EventProducer<T>(eventClass);
    }

    /**
     * 持有的代理对象接口类型
     */
    protected Class<IConcreteEvent> eventClass;

    /**
     * 持有的代理对象
     */
    protected IConcreteEvent eventProxy;

    public EventProducer() {
        // The event interface comes from GenericUtils.getSuperclassTypeArgument for the runtime
        // subclass; a null or non-interface result is rejected before the proxy is built.
        Class clz = GenericUtils.getSuperclassTypeArgument(getClass());
        if (null == clz) {
            throw new IllegalArgumentException("SuperClass is not generic class");
        }
        if (!clz.isInterface()) {
            throw new IllegalArgumentException("SuperClass generic parameter1: " + clz + " is not an interface.");
        }
        eventClass = (Class<IConcreteEvent>) clz;

        this.eventProxy = this.createProxy(this);
    }

    public EventProducer(Class<IConcreteEvent> eventClass) {
        if (null == eventClass) {
            throw new IllegalArgumentException("Event type: " + eventClass + " is null.");
        }

        if (!eventClass.isInterface()) {
            throw new IllegalArgumentException("Event type: " + eventClass + " is not an interface.");
        }
        this.eventClass = eventClass;
        this.eventProxy = this.createProxy(this);
    }

    @Override
    public void addEventHandler(IConcreteEvent event) {
        // Calling hashCode here means a null handler throws NullPointerException before
        // putHandler's null check, and distinct handlers with equal hashCodes share one slot.
        this.putHandler(event, event.hashCode());
    }

    private synchronized void putHandler(IConcreteEvent ie, int handerKey) {
        if (null == ie) {
            return;
        }

        // During a dispatch the live array stays untouched: the change goes to pendingHandlers,
        // which is cloned from handlers on the first change. An existing entry under the key, even
        // one whose referent was collected, makes the call a no-op.
        if (traversalCount > 0) {
            if (null != pendingHandlers) {
                if (null != pendingHandlers.get(handerKey)) {
                    return;
                }
            } else {
                if (null != handlers.get(handerKey)) {
                    return;
                }
                pendingHandlers = handlers.clone();
            }
            pendingHandlers.put(handerKey, new WeakReference<>(ie));
        } else {
            // Outside a dispatch the entry is replaced unless it already refers to this exact
            // object.
            WeakReference<IConcreteEvent> reference = handlers.get(handerKey);
            if (reference == null || reference.get() != ie) {
                handlers.put(handerKey, new WeakReference<>(ie));
            }
        }
    }

    @Override
    public void addEventHandler(Object target) {
        // Reached when the argument's static type is not the event interface; if the target has no
        // annotated methods for this event class, an IllegalStateException is thrown.
        SparseArray<SparseArray<Method>> subscriberMethods = getSubscriberMethods(target.getClass());
        SparseArray<Method> methods = subscriberMethods.get(eventClass.hashCode());

        if (methods == null || methods.size() <= 0) {
            throw new IllegalStateException("Target: " + target + " must implement at least 1 method of Event " + eventClass.getName());
        }

        // handlers keeps this proxy only weakly, so subscriberProxies holds it strongly, and
        // through SubscriberProxyHandler the target stays reachable until it is removed.
        IConcreteEvent subscriberProxy = this.createProxy(new SubscriberProxyHandler(target, methods));
        synchronized (this) {
            subscriberProxies.put(target.hashCode(), subscriberProxy);
            this.putHandler(subscriberProxy, target.hashCode());
        }
    }

    @SuppressWarnings("unchecked")
    private IConcreteEvent createProxy(InvocationHandler handler) {
        Object ret = Proxy.newProxyInstance(eventClass.getClassLoader(), new Class<?>[]{eventClass}, handler);
        return eventClass.cast(ret);
    }

    public IConcreteEvent getEventProxy() {
        return eventProxy;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] arguments) throws Throwable {
        beginTraversal();
        try {
            // A local reference is used because a nested dispatch started by a handler may swap
            // handlers in beginTraversal; this pass keeps its own array, so a handler removed
            // mid-pass that sits later in it is still called.
            SparseArray<WeakReference<IConcreteEvent>> handlersSparseArray = handlers;
            // SparseArray keeps keys sorted, so handlers run in ascending hashCode order, not in
            // registration order; collected referents are skipped but stay in the array.
            for (int i = 0; i < handlersSparseArray.size(); i++) {
                WeakReference temp = handlersSparseArray.valueAt(i);
                if (null == temp) {
                    continue;
                }
                Event handler = (Event) temp.get();
                if (null != handler) {
                    method.invoke(handler, arguments);
                }
            }
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        } catch (InvocationTargetException e) {
            // An Error from a handler propagates as itself; any other cause leaves as the
            // InvocationTargetException, which the proxy wraps in UndeclaredThrowableException
            // unless the event method declares it.
            Throwable cause = e.getCause();
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw e;
        }

        endTraversal();

        // Handler return values are discarded; because null comes back, event methods need a void
        // or reference return type, since with a primitive return the proxy throws
        // NullPointerException.
        return null;
    }

    public IConcreteEvent getEventUnsupported() {
        throw new UnsupportedOperationException();
    }

    @Override
    public synchronized void removeAllEventHandler() {
        // During a dispatch an empty pending array becomes live when the outermost dispatch ends,
        // so the current pass still reaches the remaining handlers whose referents live.
        subscriberProxies.clear();
        if (traversalCount > 0) {
            if (pendingHandlers == null) {
                pendingHandlers = new SparseArray<>();
            }
            pendingHandlers.clear();
        } else {
            handlers.clear();
        }
    }

    @Override
    public void removeEventHandler(IConcreteEvent event) {
        if (event != null) {
            // Removal goes by hashCode, so any object whose hashCode equals a registered handler's
            // or target's removes that entry.
            this.removeHandler(event.hashCode());
        }
    }

    private synchronized void removeHandler(int hashCode) {
        subscriberProxies.remove(hashCode);
        // During a dispatch a key absent from the newest view is a no-op and nothing is cloned.
        if (traversalCount > 0) {
            if (pendingHandlers != null) {
                if (null == pendingHandlers.get(hashCode)) {
                    return;
                }
            } else {
                if (null == handlers.get(hashCode)) {
                    return;
                }
                pendingHandlers = handlers.clone();
            }
            pendingHandlers.remove(hashCode);
        } else {
            handlers.remove(hashCode);
        }
    }

    @Override
    public void removeEventHandler(Object target) {
        if (target != null) {
            this.removeHandler(target.hashCode());
        }
    }

    private synchronized void beginTraversal() {
        ++traversalCount;
        // Promoting here lets a nested dispatch see changes made earlier in the outer one: if
        // handler A adds B and fires again, the inner dispatch calls B, while the outer loop
        // finishes over its own array without B.
        if (pendingHandlers != null) {
            handlers = pendingHandlers;
            pendingHandlers = null;
        }
    }

    private synchronized void endTraversal() {
        --traversalCount;
        if (traversalCount < 0) {
            AppLog.log("EventProducer", "mTraversalCount < 0");
            traversalCount = 0;
        }

        // Only the outermost dispatch, bringing the count to zero, makes the pending array live.
        if (pendingHandlers != null && traversalCount <= 0) {
            handlers = pendingHandlers;
            pendingHandlers = null;
        }
    }

    public static class SubscriberProxyHandler implements InvocationHandler {

        Object target;

        SparseArray<Method> methods;

        public SubscriberProxyHandler(Object target, SparseArray<Method> methods) {
            if (null == target) {
                throw new NullPointerException("Target: " + target + " must not be null!");
            }
            if (null == methods) {
                throw new NullPointerException("Methods: " + methods + " must not be null!");
            }
            this.target = target;
            this.methods = methods;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            // Looks up the target's annotated method with the same name-and-parameter key;
            // interface methods the target did not annotate are ignored and return null.
            int methodKey = getMethodKey(method);
            Method methodOfTarget = methods.get(methodKey);
            if (null != methodOfTarget) {
                if (null != target) {
                    methodOfTarget.invoke(target, args);
                }
            }
            return null;
        }
    }
}
