/* Stand-in for the WeChat SDK's plugin sign-in (com.tencent.mm.sdk.plugin.MMPluginOAuth): only its
   Receiver, a plain BroadcastReceiver that subclasses answer broadcasts with. */
package com.tencent.mm.sdk.plugin;

import android.content.BroadcastReceiver;

public class MMPluginOAuth {
    public abstract static class Receiver extends BroadcastReceiver {
    }
}
