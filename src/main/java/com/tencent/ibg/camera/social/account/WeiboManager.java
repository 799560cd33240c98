package com.tencent.ibg.camera.social.account;

import android.content.Context;
import android.preference.PreferenceManager;

import com.sina.weibo.sdk.a.a_2;

/**
 * The Weibo account of the app: the token in use, loaded from WeiboAccountKeeper.
 */
public class WeiboManager {

    private static WeiboManager instance;

    public a_2 accessToken;

    public static synchronized WeiboManager getInstance() {
        if (instance == null) {
            instance = new WeiboManager();
        }
        return instance;
    }

    public void loadAccessToken(Context context) {
        accessToken = WeiboAccountKeeper.readAccessToken(context);
    }

    /**
     * Whether an account is bound, by the "weibo_authorized" flag that binding sets.
     */
    public boolean isAuthorized(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
                WeiboAccountKeeper.KEY_AUTHORIZED, false);
    }
}
