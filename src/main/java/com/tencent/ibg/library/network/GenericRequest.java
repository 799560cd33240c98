/*
 * Concrete request whose listener type is RequestObserver. Each constructor passes its arguments
 * straight to the matching NetworkRequestBase constructor, which stores the URL, fills the
 * parameters and sets up the listeners.
 */
package com.tencent.ibg.library.network;

import java.util.Map;

/**
 * Generic获取数据方式
 */

public class GenericRequest extends NetworkRequestBase<RequestObserver> {
    public GenericRequest() {
        super();
    }

    public GenericRequest(String requestURL) {
        super(requestURL);
    }

    public GenericRequest(String requestURL, Map<String, String> params) {
        super(requestURL, params);
    }

    public GenericRequest(String requestURL, String key, String value) {
        super(requestURL, key, value);
    }

    public GenericRequest(String requestURL, Object... keyValues) {
        super(requestURL, keyValues);
    }
}
