/*
 * Bound service whose binder answers each transaction by echoing the caller's first int and then
 * writing the stored openudid string from private preferences, or null when none is saved.
 */
package com.tencent.zebra.util;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;

public class OpenUDIDService extends Service {
    public IBinder onBind(Intent intent) {
        return new Binder() {
            // Returns true for every code, so no transaction falls through to Binder's default
            // handling.
            public boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                SharedPreferences preferences = getSharedPreferences("openudid_prefs", Context.MODE_PRIVATE);
                reply.writeInt(data.readInt());
                reply.writeString(preferences.getString("openudid", null));
                return true;
            }
        };
    }
}
