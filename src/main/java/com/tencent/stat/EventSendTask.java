/*
 * Runnable that hands one ConfigEntry to its StatStore for sending when the task is run.
 */
package com.tencent.stat;

class EventSendTask implements Runnable {
    EventSendTask(StatStore v1, ConfigEntry j) {
        owner = v1;
        task = j;
    }

    public void run() {
        StatStore.access$2100(owner, task);
    }

    final StatStore owner;
    final ConfigEntry task;
}
