/*
 * Marks a public method as the handler for the same-named, same-parameter method of the eventType
 * interface; EventProducer reads it by reflection at registration.
 */
package com.tencent.ibg.library.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 要接收分发事件的方法需要使用此注解
 **/
@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = {ElementType.METHOD})
public @interface EventSubscribe {
    Class<? extends Event> eventType() default Event.class;
}
