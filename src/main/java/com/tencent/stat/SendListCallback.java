/*
 * Settles the outcome of sending a list of stored events. Success deletes them. Failure marks them
 * with status 1 and adds count back to the owner's eventCount, which BatchSendTask reads when
 * given limit -1.
 */
package com.tencent.stat;

import java.util.List;

class SendListCallback implements SendCallback {
    SendListCallback(StatStore v1, List list1, int i) {
        owner = v1;
        list = list1;
        count = i;
    }

    @Override
    public void onSuccess() {
        owner.deleteEvents(list);
    }

    @Override
    public void onFailure() {
        owner.updateEventStatus(list, 1);
        owner.eventCount += count;
    }

    final int count;
    final StatStore owner;
    final List list;
}
