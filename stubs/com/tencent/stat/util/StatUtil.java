/* Stand-in for the stat SDK's helpers: its logger, and a JSON put that leaves out empty values. */
package com.tencent.stat.util;

import org.json.JSONException;
import org.json.JSONObject;

public class StatUtil {
    private static final StatLogger logger = new StatLogger();

    public static StatLogger getLogger() {
        return logger;
    }

    public static void jsonPut(JSONObject json, String key, String value) throws JSONException {
        if (value != null && value.length() > 0) {
            json.put(key, value);
        }
    }
}
