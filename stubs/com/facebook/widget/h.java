/* Stand-in for the Facebook SDK's web feed dialog (com.facebook.widget.h): no web page is shown;
   show() posts the feed for an open session (kept in posted(), answered with a post id) and
   answers a cancel for a session that is not open. */
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;

import java.util.ArrayList;
import java.util.List;

public class h extends Dialog {
    public interface e {
        void a(Bundle values, FacebookException error);
    }

    private static final List<Bundle> postedFeeds = new ArrayList<Bundle>();

    private final Session session;
    private final Bundle params;
    private final e listener;

    private h(Context context, Session session, Bundle params, e listener) {
        super(context);
        this.session = session;
        this.params = params;
        this.listener = listener;
    }

    public static synchronized List<Bundle> posted() {
        return new ArrayList<Bundle>(postedFeeds);
    }

    @Override
    public void show() {
        if (!session.isOpened()) {
            listener.a(null, new FacebookOperationCanceledException("session is not open"));
            return;
        }
        // The post id is the count of feeds posted so far, as a string (the first post gives "1"),
        // unlike the real dialog, whose id comes from Facebook.
        Bundle values = new Bundle();
        synchronized (h.class) {
            postedFeeds.add(params);
            values.putString("post_id", String.valueOf(postedFeeds.size()));
        }
        listener.a(values, null);
    }

    public static class d {
        private final Context context;
        private final Session session;
        private final Bundle params;
        private e listener;

        public d(Context context, Session session, Bundle params) {
            this.context = context;
            this.session = session;
            this.params = params;
        }

        public d a(e listener) {
            this.listener = listener;
            return this;
        }

        public h a() {
            return new h(context, session, params, listener);
        }
    }
}
