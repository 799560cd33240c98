/*
 * Static helpers that gather app and device facts for requests, turn EXIF rational strings into
 * doubles, and decode, scale, encode and save bitmaps. Network type and debug output delegate to
 * Util, and clearCache needs GlobalConfig to hold a context. The bitmap helpers can chain:
 * getOrResizeBitmap decodes a file, correctImageToFitIn shrinks the result into a new bitmap, and
 * bmpToByteArray or saveMyBitmap turns that into bytes or a file.
 */
package com.tencent.zebra.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.tencent.zebra.util.error.SdCardFullException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Device and app facts (version, device id, network type), EXIF number parsing and the bitmap
 * helpers of the share and result screens.
 */
public class QPUtil {

    private static final String TAG = "QPUtil";

    /** Longest side of a picture decoded by getOrResizeBitmap(path, false). */
    private static final int MAX_RESIZED_SIDE = 1024;

    private static final int NETWORK_UNKNOWN = 0;
    private static final int NETWORK_WIFI = 1;
    private static final int NETWORK_3G = 2;
    private static final int NETWORK_2G = 3;

    public static void DisplayInfo(String info) {
        Util.DisplayInfo(info);
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getAppVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int getAppVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    /** The telephony device id, or the Android id where that is not available. */
    public static String getImei(Context context) {
        String id = null;
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getDeviceId can throw SecurityException without the phone-state permission; that is
            // logged and the Android id is tried instead.
            id = manager == null ? null : manager.getDeviceId();
        } catch (SecurityException e) {
            Log.w(TAG, "getImei: " + e);
        }
        if (id == null) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return id == null ? "" : id;
    }

    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getPhoneVersion() {
        return Build.MODEL;
    }

    /** NETWORK_WIFI, NETWORK_3G, NETWORK_2G, or NETWORK_UNKNOWN when offline or unknown. */
    public static int getNetworkType(Context context) {
        if (context == null || !Util.hasNetworkConnection(context)) {
            return NETWORK_UNKNOWN;
        }
        if (Util.isWifiNetwork(context)) {
            return NETWORK_WIFI;
        }
        // Util's 1 (2G) maps to NETWORK_2G = 3 and its 2 to NETWORK_3G = 2; a connection that is
        // neither wifi nor mobile gets 0 and falls to NETWORK_UNKNOWN.
        switch (Util.checkMobileNetwork(context)) {
            case 1:
                return NETWORK_2G;
            case 2:
                return NETWORK_3G;
            default:
                return NETWORK_UNKNOWN;
        }
    }

    /**
     * EXIF "d/1,m/1,s/100" to degrees; the references "S" and "W" give negative values.
     */
    public static Double ConvertRationalLatLonToDouble(String rational, String ref) {
        // Expects three comma-separated rationals, and fewer throws
        // ArrayIndexOutOfBoundsException. Example: "40/1,26/1,4650/100" gives 40 + 26/60 +
        // 46.5/3600 = 40.44625, and with ref "S" gives -40.44625.
        String[] parts = rational.split(",");
        double degrees = rationalToDouble(parts[0]) + rationalToDouble(parts[1]) / 60
                + rationalToDouble(parts[2]) / 3600;
        return "S".equals(ref) || "W".equals(ref) ? -degrees : degrees;
    }

    /** EXIF "n/d" metres; the reference "1" means below sea level. */
    public static Double convertRationalAltToDouble(String rational, String ref) {
        double altitude = rationalToDouble(rational);
        // Ref "1" negates, so "1520/10" with ref "1" gives -152.0; any other ref, null included,
        // keeps the value positive.
        return "1".equals(ref) ? -altitude : altitude;
    }

    private static double rationalToDouble(String rational) {
        String[] pair = rational.trim().split("/");
        double value = Double.parseDouble(pair[0]);
        // A part without a slash is read as a plain number. A zero denominator gives Infinity or
        // NaN rather than an exception, and non-numeric text throws NumberFormatException.
        return pair.length > 1 ? value / Double.parseDouble(pair[1]) : value;
    }

    /**
     * Decodes the picture at path: whole when fullSize is set, otherwise sub-sampled until its
     * longer side is at most 1024 pixels. Null when it can't be decoded.
     */
    public static Bitmap getOrResizeBitmap(String path, boolean fullSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (!fullSize) {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            int sampleSize = 1;
            // Example: a 4000 x 3000 picture tries 4000 and 2000, both above 1024, then stops at
            // sampleSize 4, decoding about 1000 x 750. An unreadable file reports -1 sizes,
            // leaving sampleSize at 1.
            while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_RESIZED_SIDE) {
                sampleSize *= 2;
            }
            // Fresh options, so inJustDecodeBounds is off and the second pass decodes the pixels.
            options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
        }
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * A new bitmap holding bitmap scaled down, keeping its aspect, to fit maxWidth x maxHeight.
     * It is always a new bitmap, so the caller may recycle both.
     */
    public static Bitmap correctImageToFitIn(Bitmap bitmap, int maxWidth, int maxHeight) {
        // The scale is capped at 1, so pictures are never enlarged. Example: 2000 x 1000 into 500
        // x 500 takes min(0.25, 0.5) = 0.25, giving 500 x 250.
        float scale = Math.min(1f, Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight()));
        // Math.max keeps each side at least 1 pixel, since createBitmap rejects a zero size.
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // A null source rect draws the whole bitmap stretched into the target rect; the filter
        // flag smooths the downscale.
        new Canvas(result).drawBitmap(bitmap, null, new Rect(0, 0, width, height), new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    /** PNG bytes of bitmap, which is recycled afterwards when needRecycle is set. */
    public static byte[] bmpToByteArray(Bitmap bitmap, boolean needRecycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect; the bytes are already in the
        // stream before recycling, so recycling cannot touch them.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        if (needRecycle) {
            bitmap.recycle();
        }
        return out.toByteArray();
    }

    /**
     * Saves bitmap as a JPEG named name.jpg in tencent/zebra/tmp on the SD card and returns its
     * path.
     */
    public static String saveMyBitmap(String name, Bitmap bitmap) throws IOException, SdCardFullException {
        if (!StorageUtil.isSdCardStorageEnough(StorageUtil.LOW_STORAGE_THRESHOLD)) {
            throw new SdCardFullException("no room to save " + name);
        }
        File dir = new File(Environment.getExternalStorageDirectory(), "tencent/zebra/tmp");
        dir.mkdirs();
        File file = new File(dir, name + ".jpg");
        // An existing file of the same name is overwritten; the stream is closed in finally even
        // when compress throws.
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        } finally {
            out.close();
        }
        return file.getAbsolutePath();
    }

    /**
     * Deletes the files of the app's cache folder that are older than days days; 0 deletes them
     * all.
     */
    public static void clearCache(int days) {
        Context context = GlobalConfig.getContext();
        if (context == null) {
            return;
        }
        File[] files = context.getCacheDir().listFiles();
        // 24L makes the product a long; in int it would overflow from 25 days. Example: days 7
        // puts the limit 604800000 ms before now.
        long limit = System.currentTimeMillis() - days * 24L * 60 * 60 * 1000;
        if (files != null) {
            for (File file : files) {
                // Only plain files directly in the cache folder are considered, so sub-folders and
                // their contents stay. With days 0 every file goes, whatever its timestamp.
                if (file.isFile() && (days == 0 || file.lastModified() < limit)) {
                    file.delete();
                }
            }
        }
    }
}
