/*
 * Checks that external storage is mounted and has at least a byte threshold free before a photo is
 * taken. When a check fails it posts a toast to the main looper, so a caller on any thread gets
 * false at once and the message appears later.
 */
package com.tencent.zebra.util;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mojime.R;

import java.io.File;

public class StorageUtil {
    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes, the least free space that isSdcardCanTakePhoto accepts.
     */
    public static final long LOW_STORAGE_THRESHOLD = 10 * 1024 * 1024;

    private static final String TAG = "StorageUtil";

    /**
     * Returns false with an error toast when storage is not mounted or is below
     * LOW_STORAGE_THRESHOLD; the space check only runs on mounted storage.
     */
    public static boolean isSdcardCanTakePhoto(final Context context) {
        if (isSdCardAvailable()) {
            Log.d(TAG, "[isSdcardCanTakePhoto] isSdCardAvailable true");

            if (!isSdCardStorageEnough(LOW_STORAGE_THRESHOLD)) {
                // 空间不足
                Handler mainHanler = new Handler(context
                        .getMainLooper());
                mainHanler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(
                                context,
                                R.string.error_sdcard_not_enough_space,
                                Toast.LENGTH_SHORT).show();
                    }
                });
                return false;
            }

        } else {
            Log.d(TAG, "[isSdcardCanTakePhoto] isSdCardAvailable false");
            Handler mainHandler = new Handler(context.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context,
                            R.string.error_sdcard_unavailable, Toast.LENGTH_SHORT)
                            .show();
                }
            });
            return false;
        }

        return true;
    }

    public static boolean isSdCardAvailable() {
        // SDCard状态
        String state = Environment.getExternalStorageState();

        Log.d(TAG, "[isSdCardAvailable] state = " + state);

        // Any state other than MEDIA_MOUNTED, including read-only mounted, counts as unavailable.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // 有SDCard, 可用
            return true;
        } else {
            // 无SDCard, 不可用
            return false;
        }

    }

    /**
     * 检测SD剩余空间大小是否不小于size
     */
    public static boolean isSdCardStorageEnough(long size) {
        File path = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(path.getAbsolutePath());
        long blockSize = stat.getBlockSize();
        // The int block values widen to long before the multiply, so the byte total does not
        // overflow int; for example 2,560 blocks × 4,096 bytes = 10,485,760 equals the threshold
        // and returns true, since the test is >=.
        long availableBlocks = stat.getAvailableBlocks();
        //不小于 返回true  小于返回false
        return availableBlocks * blockSize >= size;
    }

}
