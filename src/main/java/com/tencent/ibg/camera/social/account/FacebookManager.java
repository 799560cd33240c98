/*
 * Process-wide singleton around the Facebook SDK's active session. login opens the session and
 * tells the handlers when it opens, requestUsername fetches the name in the background and caches
 * it in a static field, and logout clears both the token and the cached name. Handlers are kept
 * once each and are told from a snapshot of the list, so one may add or remove handlers inside its
 * callback.
 */
package com.tencent.ibg.camera.social.account;

import android.app.Activity;
import android.content.Context;

import com.facebook.FacebookException;
import com.facebook.Request;
import com.facebook.Session;

import java.util.ArrayList;
import java.util.List;

/**
 * The Facebook account of the app: signs in and out through the active Facebook session, asks
 * for the user name, and tells the registered FacebookEventHandlers.
 */
public class FacebookManager {

    private static FacebookManager instance;
    /**
     * Static and shared by the whole app. It is null until a name request succeeds, and null again
     * after logout.
     */
    private static String username;

    private final List<FacebookEventHandler> eventHandlers = new ArrayList<FacebookEventHandler>();

    public static synchronized FacebookManager getInstance() {
        if (instance == null) {
            instance = new FacebookManager();
        }
        return instance;
    }

    public static String getUsername() {
        return username;
    }

    public synchronized void addEventHandler(FacebookEventHandler handler) {
        if (!eventHandlers.contains(handler)) {
            eventHandlers.add(handler);
        }
    }

    public synchronized void removeEventHandler(FacebookEventHandler handler) {
        eventHandlers.remove(handler);
    }

    /**
     * Copied under the lock, so callbacks loop over a stable list while others change the
     * original.
     */
    private synchronized List<FacebookEventHandler> copyEventHandlers() {
        return new ArrayList<FacebookEventHandler>(eventHandlers);
    }

    public boolean isLoggedIn(Context context) {
        return Session.getActiveSession().isOpened();
    }

    public void login(Activity activity) {
        Session.openActiveSession(activity, true, new Session.StatusCallback() {

            @Override
            public void call(Session session, Exception exception) {
                // A session that fails or closes tells no handler.
                if (session.isOpened()) {
                    for (FacebookEventHandler handler : copyEventHandlers()) {
                        handler.onFacebookAuthorizeSucceed();
                    }
                }
            }
        });
    }

    public void logout() {
        Session.getActiveSession().closeAndClearTokenInformation();
        username = null;
    }

    public void requestUsername() {
        Request.newMeRequest(Session.getActiveSession(), new Request.GraphUserCallback() {

            @Override
            public void onCompleted(String userName, FacebookException error) {
                // On error the previous name stays and no handler is told.
                if (error == null) {
                    username = userName;
                    for (FacebookEventHandler handler : copyEventHandlers()) {
                        handler.onFacebookRequestUsername();
                    }
                }
            }
        }).executeAsync();
    }
}
