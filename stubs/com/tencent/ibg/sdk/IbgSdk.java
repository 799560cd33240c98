/* Stand-in for the maker's app SDK (com.tencent.ibg.sdk.IbgSdk): init(application) keeps the
   application it is started with; it offers no service of its own. */
package com.tencent.ibg.sdk;

import android.app.Application;

public class IbgSdk {
    private static final IbgSdk INSTANCE = new IbgSdk();
    private Application application;

    public static IbgSdk getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Application application) {
        this.application = application;
    }
}
