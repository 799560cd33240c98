/* Stand-in for the map SDK's location API (com.tencent.map.c.a.a_2, SOSOMapLBSApi in the callers' logs).
   It hands the listener the fixes of Android's LocationManager (under Robolectric, the location a
   test sets there): the last known one at once, then each update, on the caller's looper. With no
   provider fix it hands a result with x = false and error code 1. */
package com.tencent.map.c.a;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

public class a_2 {
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
    private static a_2 instance;

    private LocationManager manager;
    private LocationListener relay;

    public static synchronized a_2 a() {
        if (instance == null) {
            instance = new a_2();
        }
        return instance;
    }

    /** Checks the key pair: both must be given. */
    public boolean a(String key, String appKey) {
        return key != null && !key.isEmpty() && appKey != null && !appKey.isEmpty();
    }

    /** Starts handing fixes to the listener. */
    public synchronized boolean a(Context context, final b listener) {
        b();
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return false;
        }
        Location last = null;
        for (String provider : PROVIDERS) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (last == null || location.getTime() > last.getTime())) {
                last = location;
            }
        }
        listener.a(toResult(last));
        relay = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.a(toResult(location));
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
                listener.a(status);
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        for (String provider : PROVIDERS) {
            if (manager.isProviderEnabled(provider)) {
                manager.requestLocationUpdates(provider, 1000L * listener.span, 0f, relay, looper);
            }
        }
        return true;
    }

    /** Stops the updates. */
    public synchronized void b() {
        if (manager != null && relay != null) {
            manager.removeUpdates(relay);
        }
        relay = null;
    }

    private static d toResult(Location location) {
        d result = new d();
        if (location == null) {
            result.y = 1;
            return result;
        }
        result.x = true;
        result.b = location.getLatitude();
        result.c = location.getLongitude();
        result.d = location.getAltitude();
        result.e = location.getAccuracy();
        return result;
    }
}
