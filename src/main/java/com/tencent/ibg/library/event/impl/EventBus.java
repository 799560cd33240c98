/*
 * Global registry that keeps one EventProducer per ProducerEvent interface, keyed by the
 * interface's class name. register and getProducer create the producer on first use; the
 * unregister methods do nothing when no producer exists yet. Firing an event means calling a
 * method on the proxy from getProducer, which forwards the call to every registered handler.
 */
package com.tencent.ibg.library.event.impl;

import com.tencent.ibg.library.event.ProducerEvent;

import java.util.HashMap;

public class EventBus {

    public static HashMap<String, EventProducer<? extends ProducerEvent>> handlersByName = new HashMap<>();

    public static <T extends ProducerEvent> void register(Class<T> event, T handler) {
        String key = (event).getName();

        EventProducer producer;

        if (!handlersByName.containsKey(key)) {
            producer = EventProducer.create(event);
            handlersByName.put(key, producer);
        } else {
            producer = handlersByName.get(key);
        }

        // With the handler typed as a ProducerEvent, this raw call binds to
        // addEventHandler(Event), not the annotation-scanning Object overload, so handlers here
        // must implement the interface.
        producer.addEventHandler(handler);
    }

    public static <T extends ProducerEvent> void unregisterHandler(Class<T> event, T handler) {
        String key = (event).getName();

        if (handlersByName.containsKey(key)) {
            EventProducer producer = handlersByName.get(key);
            producer.removeEventHandler(handler);
        }
    }

    public static void unregisterAll(Class<? extends ProducerEvent> event) {
        String key = (event).getName();

        if (handlersByName.containsKey(key)) {
            EventProducer producer = handlersByName.get(key);
            producer.removeAllEventHandler();
        }
    }

    public static <T extends ProducerEvent> T getProducer(Class<T> event) {
        String key = (event).getName();

        EventProducer producer;

        if (!handlersByName.containsKey(key)) {
            producer = EventProducer.create(event);
            handlersByName.put(key, producer);
        } else {
            producer = handlersByName.get(key);
        }

        return (T) producer.getEventProxy();
    }
}
