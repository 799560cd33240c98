/* Stand-in for the maker's app SDK (com.tencent.ibg.sdk.IbgSdk): init(application) starts it for
   the application; it keeps nothing and offers no service of its own. */
package com.tencent.ibg.sdk;

import android.app.Application;

public class IbgSdk {
    private static final IbgSdk INSTANCE = new IbgSdk();

    public static IbgSdk getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
    }
}
