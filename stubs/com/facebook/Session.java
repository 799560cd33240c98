/* Stand-in for the Facebook SDK's login session (com.facebook.Session) and the account signed in on
   the device: nobody until a test's own call to signIn. openActiveSession opens the active session
   for that account at once (no login screen), or answers a cancel when nobody is signed in. */
package com.facebook;

import android.app.Activity;
import android.content.Intent;

public class Session {
    public interface StatusCallback {
        void call(Session session, Exception exception);
    }

    private static String signedInUserName;
    private static Session activeSession;

    private String userName;

    public static synchronized void signIn(String userName) {
        signedInUserName = userName;
    }

    public static synchronized Session getActiveSession() {
        if (activeSession == null) {
            activeSession = new Session();
        }
        return activeSession;
    }

    public static Session openActiveSession(Activity activity, boolean allowLoginUI,
            StatusCallback callback) {
        // The activity and allowLoginUI are ignored, unlike the SDK, which may start its login
        // screen when allowLoginUI is true.
        Session session = getActiveSession();
        synchronized (Session.class) {
            session.userName = signedInUserName;
        }
        if (session.isOpened()) {
            callback.call(session, null);
        } else {
            callback.call(session, new FacebookOperationCanceledException("no account signed in"));
        }
        return session;
    }

    public boolean isOpened() {
        return userName != null;
    }

    String getUserName() {
        return userName;
    }

    public void closeAndClearTokenInformation() {
        userName = null;
    }

    /** No login screen is ever started here, so no result is this session's. */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }
}
