/*
 * Listener that receives a network state change as the old and new NetworkInfo.State values.
 */
package com.tencent.ibg.library.network;

import android.net.NetworkInfo;

import com.tencent.ibg.library.event.ProducerEvent;

public interface NetworkStateListener extends ProducerEvent {
    void onNetworkStateChanged(NetworkInfo.State oldState, NetworkInfo.State newState);
}
