/* Stand-in for the stat SDK's event report (com.tencent.stat.h): a(context, event, args) stores the event (its
   name, arguments and time, as JSON) through StatStore and, on the caller's thread, has BatchSendTask send the
   stored events (StatService). */
package com.tencent.stat;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;

public class h {
    public static void a(Context context, String event, String[] args) {
        StatStore store = new StatStore(context.getApplicationContext());
        try {
            store.storeEvent(new JSONObject().put("event", event).put("args", new JSONArray(Arrays.asList(args)))
                    .put("ts", System.currentTimeMillis()).toString());
            new BatchSendTask(store, -1).run();
        } catch (JSONException e) {
            StatStore.logger.error(e);
        } finally {
            store.dbHelper.close();
        }
    }
}
