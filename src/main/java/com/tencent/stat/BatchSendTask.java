/*
 * Sends the owner StatStore's events in batches sized by StatConfig's maximum, covering either a
 * given limit or the store's current event count.
 */
package com.tencent.stat;

class BatchSendTask implements Runnable {

    public void run() {
        int max = StatConfig.getMaxBatchSize();
        // -1 means use the store's current event count
        int sum = -1 == limit ? owner.eventCount : limit;
        // time counts whole batches of max and count the leftover; e.g. sum 250 with max 100 gives
        // time 2, count 50.
        int time = sum / max;
        int count = sum % max;
        for (int i = 0; i < time + 1; i++) {
            StatStore.access$1800(owner, max);
        }
        if (count > 0)
            StatStore.access$1800(owner, count);
    }

    final StatStore owner;
    final int limit;

    BatchSendTask(StatStore v1, int i) {
        owner = v1;
        limit = i;
    }
}
