/* Stand-in for the Facebook SDK's graph request (com.facebook.Request): the "me" request answers the
   name of the session's account on the main thread, or an error for a session that is not open. */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

public class Request {
    public interface GraphUserCallback {
        void onCompleted(String userName, FacebookException error);
    }

    private final Session session;
    private final GraphUserCallback callback;

    private Request(Session session, GraphUserCallback callback) {
        this.session = session;
        this.callback = callback;
    }

    public static Request newMeRequest(Session session, GraphUserCallback callback) {
        return new Request(session, callback);
    }

    public void executeAsync() {
        // No network call is made, unlike the SDK's Graph request; the session is checked only
        // when the posted task runs.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (session.isOpened()) {
                    callback.onCompleted(session.getUserName(), null);
                } else {
                    callback.onCompleted(null, new FacebookException("session is not open"));
                }
            }
        });
    }
}
