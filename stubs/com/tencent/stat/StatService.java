/* Stand-in for the stat SDK's entry: told of page views (onResume, onPause) and handed batches of stored events
   for sending. Page views are not kept. A batch is posted to StatConfig's report address as the form field "data",
   the JSON {"events": [...]}, and answered from the reply: sent on 200, failed on any other answer or error; with
   no address it is not sent and has failed, so its events stay stored. */
package com.tencent.stat;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

public class StatService {
    /**
     * Empty body, so nothing is tracked, whereas in the stat SDK onResume and onPause mark the
     * start and end of a page visit.
     */
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    static synchronized void send(List<String> events, SendCallback callback) {
        boolean sent = false;
        String url = StatConfig.getReportUrl();
        if (url != null) {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                out.write(("data=" + URLEncoder.encode("{\"events\":[" + TextUtils.join(",", events) + "]}", "UTF-8"))
                        .getBytes("UTF-8"));
                out.close();
                sent = connection.getResponseCode() == HttpURLConnection.HTTP_OK;
                connection.disconnect();
            } catch (IOException e) {
                StatStore.logger.error(e);
            }
        }
        if (sent) {
            callback.onSuccess();
        } else {
            callback.onFailure();
        }
    }
}
