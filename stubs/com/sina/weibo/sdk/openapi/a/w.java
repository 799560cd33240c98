/* Stand-in for the Sina Weibo SDK's user model (com.sina.weibo.sdk.openapi.a.w): a(json) reads a
   user reply, c = screen name; null for a reply that is not a user. */
package com.sina.weibo.sdk.openapi.a;

import org.json.JSONException;
import org.json.JSONObject;

public class w {
    public String c;

    public static w a(String json) {
        try {
            JSONObject object = new JSONObject(json);
            if (!object.has("screen_name")) {
                return null;
            }
            w user = new w();
            user.c = object.getString("screen_name");
            return user;
        } catch (JSONException e) {
            return null;
        }
    }
}
