/*
 * Static helpers used across the app. The network checks read the active NetworkInfo and feed
 * QPUtil.getNetworkType. The request-parameter builders pull device facts from QPUtil and, for the
 * device id, the context held by GlobalConfig. File copying, unzipping and downloading share one
 * close() helper that swallows close errors. The public debug flags are plain static fields that
 * any code may flip at run time.
 */
package com.tencent.zebra.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;

import com.tencent.zebra.util.log.FileLogger;
import com.valtetor.filter.StreamUtils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Shared helpers: network state, API-level checks, views, files, serialisation and the debug
 * switches.
 */
public class Util {

    private static final String TAG = "Util";

    /**
     * Read on each call, as DisplayInfo does, so a change takes effect at once; the field is not
     * volatile, so other threads may see a change late.
     */
    public static boolean LOG_DEBUG_MODE = false;
    public static boolean URL_TEST_MODE = false;
    public static boolean TIME_COST_DEBUG_MODE = false;
    public static boolean WM_BTN_DEBUG_MODE = false;

    /** Earth radius in metres used by calculateDistance. */
    private static final double EARTH_RADIUS = 6378137.0;

    public static void DisplayInfo(String info) {
        if (LOG_DEBUG_MODE) {
            Log.d(TAG, info);
        }
    }

    public static boolean hasGingerbread() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }

    public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean hasHoneycombMR1() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;
    }

    public static boolean hasIceCreamSandwich() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    public static boolean hasJellyBean() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean hasNetworkConnection(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifiNetwork(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * 0 when there is no mobile connection, 1 for a 2G one and 2 for a faster one.
     */
    public static int checkMobileNetwork(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected() || info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return 0;
        }
        // The listed subtypes count as 2G; every other subtype, unknown ones included, counts as
        // faster.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return 1;
            default:
                return 2;
        }
    }

    public static int getScreenDpi(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    public static int dip2px(Context context, float dip) {
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 11 dp at
        // density 1.5 is 16.5, plus 0.5 gives 17.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static void setViewBgAlpha(View view, float alpha) {
        if (view != null && view.getBackground() != null) {
            // alpha runs from 0 to 1 and is scaled to 0 to 255 by truncation, so 0.5 gives 127.
            view.getBackground().setAlpha((int) (alpha * 255));
        }
    }

    public static boolean isFloatEqual(float a, float b) {
        // An absolute tolerance of 1e-6, so it suits values near 1 but treats all tiny values as
        // equal.
        return Math.abs(a - b) < 0.000001f;
    }

    /** Number of decimal digits of n (n >= 0); 0 has one digit. */
    public static int calNumDigits(int n) {
        // Counts the characters of the decimal form: 0 gives 1 and 12345 gives 5.
        return String.valueOf(n).length();
    }

    /**
     * Great-circle distance in metres between two points given in degrees, longitude first.
     */
    public static float calculateDistance(double lon1, double lat1, double lon2, double lat2) {
        double radLat1 = Math.toRadians(lat1);
        double radLat2 = Math.toRadians(lat2);
        double a = radLat1 - radLat2;
        double b = Math.toRadians(lon1) - Math.toRadians(lon2);
        // Haversine form, which stays stable for short distances. Example: one degree of latitude
        // along a meridian gives 6378137 * pi / 180, about 111319 m.
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
                + Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
        return (float) (s * EARTH_RADIUS);
    }

    /**
     * Splits a compound key "key$group" into its parts; a plain key gives a one-element array.
     */
    public static String[] matchLogicKeyName(String keyName) {
        // $ is a regex metacharacter, hence the escape. "time$2" gives {"time", "2"}; trailing
        // empty parts are dropped, so "time$" gives {"time"}.
        return keyName.split("\\$");
    }

    public static boolean isOnForeground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager == null ? null : manager.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // The first process named after the package decides; visible or service importance
            // counts as not foreground.
            if (process.processName.equals(context.getPackageName())) {
                return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    /**
     * An activity recreated from saved state after the system killed it has lost what it was
     * started with: it is finished and true is returned.
     */
    public static boolean fixKilledBySystem(Bundle savedInstanceState, Activity activity) {
        // Any non-null bundle finishes the activity, including one passed on a configuration
        // change such as rotation.
        if (savedInstanceState != null) {
            activity.finish();
            return true;
        }
        return false;
    }

    /** Headers of the update check: the installed version, the OS version and the device. Its
     * callers catch JSONException. */
    public static List<NameValuePair> generateUpdateAppParams(Context context) throws JSONException {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // The order is fixed: version code, version name, OS version, device model. A failed
        // package lookup sends 0 and an empty name.
        params.add(new BasicNameValuePair("versioncode", String.valueOf(QPUtil.getAppVersionCode(context))));
        params.add(new BasicNameValuePair("versionname", QPUtil.getAppVersionName(context)));
        params.add(new BasicNameValuePair("OSVersion", QPUtil.getOSVersion()));
        params.add(new BasicNameValuePair("PhoneVersion", QPUtil.getPhoneVersion()));
        return params;
    }

    /** The body of the sticker-data request: the device id. */
    public static String generateNewDemotionParams() throws JSONException {
        // Needs GlobalConfig.setContext first; with no context, getImei is handed null and throws
        // NullPointerException.
        return QPUtil.getImei(GlobalConfig.getContext());
    }

    public static boolean copyFile(String src, String dst) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dst);
            // An existing dst is truncated and overwritten; on IOException a partly written dst is
            // left in place.
            StreamUtils.copy(in, out);
            return true;
        } catch (IOException e) {
            FileLogger.error(TAG, "copyFile " + src + " -> " + dst, e);
            return false;
        } finally {
            close(in);
            close(out);
        }
    }

    /**
     * Close failures are only printed, so they never change the result the caller has already
     * decided.
     */
    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static byte[] serialize(Object object) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            // An object that is not Serializable makes writeObject throw NotSerializableException,
            // an IOException, so the result is null.
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(object);
            out.close();
            return bytes.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Object deSerialize(byte[] data) {
        if (data == null) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
            Object object = in.readObject();
            in.close();
            return object;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static <T> byte[] toByteArray(List<T> list) {
        // Copied into an ArrayList, which is Serializable, since the given list type may not be;
        // the elements must still be Serializable.
        return serialize(new ArrayList<T>(list));
    }

    @SuppressWarnings("unchecked")
    public static <T> List<T> toObjectList(byte[] data) {
        // The cast is unchecked: bytes holding some other element type only fail later, where an
        // element is used.
        return (List<T>) deSerialize(data);
    }

    /**
     * Unpacks a zip into destDir and returns the path of the watermark data file (".wmc") it
     * held, or null when there was none or the zip could not be read.
     */
    public static String unZip(String zipPath, String destDir) {
        String wmcFile = null;
        ZipInputStream in = null;
        try {
            in = new ZipInputStream(new FileInputStream(zipPath));
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File file = new File(destDir, entry.getName());
                // Entries whose resolved path falls outside destDir, such as names containing ../,
                // are skipped without being written.
                if (!file.getCanonicalPath().startsWith(new File(destDir).getCanonicalPath() + File.separator)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Parent folders are created because an entry may arrive before its directory
                // entry, or without one.
                file.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(file);
                try {
                    // Copies only the current entry's bytes, since ZipInputStream reports end of
                    // stream at each entry's end.
                    StreamUtils.copy(in, out);
                } finally {
                    out.close();
                }
                if (file.getName().endsWith(".wmc")) {
                    // When several .wmc files are present, the last one written wins.
                    wmcFile = file.getAbsolutePath();
                }
            }
        } catch (IOException e) {
            FileLogger.error(TAG, "unZip " + zipPath, e);
            // Files extracted before the failure stay in destDir.
            return null;
        } finally {
            close(in);
        }
        return wmcFile;
    }

    /**
     * Downloads an icon into the app's files folder as name.png; an existing file is kept.
     * Returns whether the file is there afterwards.
     */
    public static boolean doDownIcon(String url, String name, Context context) throws IOException {
        File file = new File(context.getFilesDir(), name + ".png");
        // An existing file returns true without any download; with no url, the result is whether
        // the file already exists.
        if (url == null || url.length() == 0 || file.exists()) {
            return file.exists();
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        InputStream in = null;
        OutputStream out = null;
        boolean done = false;
        try {
            in = connection.getInputStream();
            out = new FileOutputStream(file);
            StreamUtils.copy(in, out);
            // done is set only after the full copy, so the finally block deletes a partial file
            // when reading or writing throws; the exception still propagates.
            done = true;
        } finally {
            close(in);
            close(out);
            connection.disconnect();
            if (!done) {
                file.delete();
            }
        }
        // Every path that reaches here has downloaded completely, hence the constant true.
        return true;
    }
}
