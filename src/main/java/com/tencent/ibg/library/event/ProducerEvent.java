/*
 * Marker for event interfaces that EventBus keeps one shared producer for.
 */
package com.tencent.ibg.library.event;

public interface ProducerEvent extends Event {
}
