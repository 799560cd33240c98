/* Stand-in for the stat SDK's answer to one sent batch of events. */
package com.tencent.stat;

interface SendCallback {
    void onSuccess();

    void onFailure();
}
