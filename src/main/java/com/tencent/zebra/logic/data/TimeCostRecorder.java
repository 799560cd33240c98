/*
 * Measures named durations while Util.TIME_COST_DEBUG_MODE is on. markStart stores the current
 * time under a name, optionally suffixed "$sid". markEnd or markEndWithSid computes the elapsed
 * ms, appends one line to time_cost.txt under LOG_DIR, and drops the mark. With the flag off,
 * every public method except getInstance and markEnd returns immediately, and getMarkTime returns
 * 0; markEnd passes through to markEndWithSid, which then returns. The shared timeMap is guarded
 * by the static lock.
 */
package com.tencent.zebra.logic.data;

import android.os.Environment;
import android.text.TextUtils;

import com.tencent.zebra.util.DateUtils;
import com.tencent.zebra.util.Util;
import com.tencent.zebra.util.log.FileLogger;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class TimeCostRecorder {

    public static final String FIRST_LAUNCH_TIME = "first_launch_time";
    public static final String TAKE_PHOTO_TIME = "take_photo_time";

    public static final String SWITCH_VIEW_TIME = "switch_view_time";
    public static final String PIC_SHOW_TIME = "pic_show_time";
    public static final String TOTAL_PHOTO_TIME = "total_photo_time";
    public static final String CANCEL_PIC_TIME = "cancel_pic_time";


    public static final String MARK_DATA_TIME = "mark_data_time";
    public static final String COVER_DATA_TIME = "cover_data_time";
    public static final String STORE_DATA_TIME = "store_data_time";
    public static final String FINISH_SWITCH_TIME = "finish_switch_time";
    public static final String TOTAL_SAVE_TIME = "total_save_time";

    public static final String PARSE_MARK_TIME = "parse_mark_time";
    public static final String DRAFT_MARK_TIME = "draft_mark_time";
    public static final String SHOW_MARK_TIME = "show_mark_time";


    private static final String TAG = "TimeCostRecorder";

    private static final String TIME_COST_FILE_NAME = "time_cost.txt";
    /**
     * Computed once when the class loads, from the external storage root.
     */
    private static final String LOG_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "examplecorp"
            + File.separator + "zebralog";
    /**
     * Guards timeMap. writeLog also locks the instance, so ending a mark holds lock and then the
     * instance monitor in that order.
     */
    private static final Object lock = new Object();
    private static TimeCostRecorder instance;
    /**
     * Created lazily by initTimeMap, always under lock; maps a mark key to its start time in ms.
     */
    private Map<String, Long> timeMap = null;


    public static TimeCostRecorder getInstance() {
        if (instance == null) {
            synchronized (TimeCostRecorder.class) {
                if (instance == null) {
                    synchronized (TimeCostRecorder.class) {
                        instance = new TimeCostRecorder();
                    }
                }
            }
        }

        return instance;
    }

    private void initTimeMap() {
        if (timeMap == null) {
            timeMap = new HashMap<String, Long>();
        }
    }

    /**
     * Starting the same name twice overwrites the first start time, so the later markEnd measures
     * from the second start.
     */
    public void markStart(String markName) {
        if (!Util.TIME_COST_DEBUG_MODE) {
            return;
        }
        synchronized (lock) {
            initTimeMap();
            timeMap.put(markName, System.currentTimeMillis());
        }
    }

    /**
     * Returns the stored start timestamp in ms, not an elapsed time, or 0 when no such mark
     * exists. Sid-based marks must be passed as name + "$" + sid.
     */
    public Long getMarkTime(String makeName) {
        if (!Util.TIME_COST_DEBUG_MODE) {
            return 0L;
        }
        synchronized (lock) {
            initTimeMap();
            return timeMap.get(makeName) != null ? timeMap.get(makeName) : 0;
        }
    }

    public void markStartWithSid(String makeName, String sid) {
        if (!Util.TIME_COST_DEBUG_MODE) {
            return;
        }
        // For example, ("pic_show_time", "s1") is stored under "pic_show_time$s1".
        markStart(makeName + "$" + sid);
    }

    public void markEnd(String markName) {
        markEndWithSid(markName, null);
    }

    /**
     * A null or empty sid uses the bare name as key. An end without a matching start writes
     * nothing.
     */
    public void markEndWithSid(String markName, String sid) {
        if (!Util.TIME_COST_DEBUG_MODE) {
            return;
        }
        synchronized (lock) {
            initTimeMap();
            String realMark = TextUtils.isEmpty(sid) ? markName : markName + "$" + sid;
            if (timeMap.containsKey(realMark)) {
                long endTime = System.currentTimeMillis();
                // Start 1000 and end 1250 give 250, written as "<date> pic_show_time 250ms sid =
                // s1". The line uses markName and appends sid separately.
                long costTime = endTime - timeMap.get(realMark);
                // The file is written while lock is held, so other marks wait until the write
                // finishes.
                writeLog(buildLogLine(markName, costTime, sid));
                // Removing the mark means a second end for the same key writes nothing.
                timeMap.remove(realMark);
            }
        }
    }

    /**
     * Line format: formatted current date, name, cost with "ms", then " sid = " and the sid only
     * when sid is non-empty, ending in a newline.
     */
    private String buildLogLine(String markName, long costTime, String sid) {
        StringBuffer sb = new StringBuffer();
        sb.append(DateUtils.DATE_YY_MM_DD_HHMMSS_FORMAT.format(new Date())).append(" ").append(markName)
                .append(" ").append(costTime).append("ms");

        if (!TextUtils.isEmpty(sid)) {
            sb.append(" sid = ").append(sid);
        }
        sb.append("\n");

        return sb.toString();
    }

    /**
     * 以追加方式打开日志文件
     */
    private FileWriter openLogWriter() throws IOException {
        // The mkdirs result is not checked; if the directory still does not exist, the FileWriter
        // constructor throws IOException, which writeLog catches.
        File dir = new File(LOG_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String filePath = LOG_DIR + File.separator + TIME_COST_FILE_NAME;
        FileWriter writer = new FileWriter(filePath, true);
        return writer;
    }

    /**
     * Opens, writes, flushes and closes the file on each call. IOExceptions are printed and
     * swallowed so timing never throws to callers, and the time spent writing is logged
     * afterwards.
     */
    private synchronized void writeLog(String log) {
        long start = System.currentTimeMillis();
        OutputStreamWriter writer = null;
        try {
            writer = openLogWriter();
            writer.write(log);
            writer.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        FileLogger.debug(TAG, "logToFile(), time cost = " + (System.currentTimeMillis() - start));
    }

}
