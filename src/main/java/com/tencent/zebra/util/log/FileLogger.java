/*
 * Static logger that formats each call once on the caller's thread and writes it to Logcat right
 * away. It then hands a pooled LogRecord to one background HandlerThread, which appends a line to
 * a rotating file under LOG_DIR and forwards it to an optional LogListener. A three-bit mask in
 * logFlags selects the active outputs; the static initializer turns all of them on, which also
 * starts the background thread. File output cycles through watermark_camera.log.0 to .2, each
 * capped at 4 MB, with the current file and its index held in static fields. The flag and listener
 * setters are synchronized, while the level methods read the flags without locking.
 */
package com.tencent.zebra.util.log;

import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;

/**
 * 日志写出. 包装了 LogCat 功能, 同时可写入文件并转发给监听器.
 * 
 */
public class FileLogger
{

    public static final String SHOW_ON_DEVICE_TAG = "ShowOnDevice";

    /**
     * 针对日志级别的 别名常量, 与 android.util.Log 的取值相同.
     */
    public static final int LEVEL_VERBOSE = 2;
    public static final int LEVEL_DEBUG = 3;
    public static final int LEVEL_INFO = 4;
    public static final int LEVEL_WARN = 5;
    public static final int LEVEL_ERROR = 6;

    /**
     * 默认的日志 Tag , 使用在未指定的情况.
     */
    public static final String QZONE_TAG = "QZoneLog";

    /**
     * 用于写出的文件目录.
     */
    public static final String LOG_DIR = Environment.getExternalStorageDirectory() + "/tencent/zebralog";

    /**
     * 单文件最大4M, 使用序列号作为文件后缀循环使用,
     * 文件名: watermark_camera.log.x(x为文件后缀). 时间戳精确到毫秒.
     */
     private static SimpleDateFormat dateFormat = new SimpleDateFormat("yy-MM-dd HH:mm:ss.SSS");

    public static final String LOG_FILE_NAME = "watermark_camera.log";
    /**
     * 日志文件的最大序列号.
     */
    public static final int LOG_FILE_NUM_2 = 2;
    /**
     * The file currently being appended to; null makes openLogWriter choose a file again on the
     * next write.
     */
    private static File currentFile;
    /**
     * Suffix of the last chosen file and the starting point of the next search in chooseLogFile;
     * clearAllFiles resets it to 0.
     */
    private static int fileIndex = 0;

    /**
     * 当前启用的日志标志位.
     */
    private static int logFlags;

    /**
     * 只记录到文件.
     */
    private static final int FLAG_FILE = 1 << 0;
    /**
     * 只记录到Logcat.
     */
    private static final int FLAG_LOGCAT = 1 << 1;
    /**
     * 只转发给Listenerp.
     */
    private static final int FLAG_LISTENER = 1 << 2;
    /**
     * 都没有启动.
     */
    private static final int NO_FLAGS = 0;
    /**
     * 都启动.
     */
    private static final int ALL_FLAGS = FLAG_FILE | FLAG_LOGCAT | FLAG_LISTENER;
    /**
     * 默认 开启的服务.
     */
    private static final int DEFAULT_FLAGS = ALL_FLAGS;
    /**
     * 文件最大限制为4M.
     */
    private static final long MAX_FILE_SIZE = 1024 * 1024 * 2L * 2L;

    private static final boolean ALWAYS_ON = true;
    private static final boolean ALWAYS_OFF = false;


    /**
     * Created lazily by startHandler and never torn down; while it is null, enqueue drops records,
     * though Logcat output still happens.
     */
    private static LogHandler handler;
    private static HandlerThread handlerThread;

    /**
     * 监听器由<code>setListener(...)</code>方法添加.
     */
    private static LogListener listener;

    static {
        // Runs applyFlags(ALL_FLAGS) when the class loads, so the first call to any logging method
        // already finds a running handler.
        init();
    }

    private FileLogger() {
    }

    /**
     * 记录 <code>verbose</code>级日志.
     * 
     * @param tag
     * @param message
     */
    public static void verbose(String tag, String message) {
        // The thread name is captured here because the file write happens later on the log thread,
        // where Thread.currentThread() would be a different thread; e.g. "[thread - main] text".
        message = "[thread - " + Thread.currentThread().getName() + "] " + message;
        if (isLogcatEnabled())
            Log.v(tag, message);
        // Always enqueued, whatever the file and listener flags are; the handler checks those
        // flags again when it processes the record.
        enqueue(LEVEL_VERBOSE, tag, message);
    }

    /**
     * 记录 <code>verbose</code> 级日志.
     * 
     * @param tag
     * @param message
     * @param t
     */
    public static void verbose(String tag, String message, Throwable t) {
        // The stack trace is appended after a newline, and the combined text goes through the
        // two-argument overload, which adds the thread prefix.
        if (t != null) {
            message += "\n" + Log.getStackTraceString(t);
        }
        verbose(tag, message);
    }

    /**
     * 记录 <code>debug</code> 级日志.
     * 
     * @param tag
     * @param message
     */
    public static void debug(String tag, String message) {
        message = "[thread - " + Thread.currentThread().getName() + "] " + message;
        if (isLogcatEnabled())
            Log.d(tag, message);
        enqueue(LEVEL_DEBUG, tag, message);
    }

    /**
     * 记录 <code>debug</code>级日志.
     * 
     * @param tag
     * @param message
     * @param t
     */
    public static void debug(String tag, String message, Throwable t) {
        if (t != null) {
            message += "\n" + Log.getStackTraceString(t);
        }
        debug(tag, message);
    }

    /**
     * 记录 <code>info</code>级日志.
     * 
     * @param tag
     * @param message
     */
    public static void info(String tag, String message) {
        message = "[thread - " + Thread.currentThread().getName() + "] " + message;
        if (isLogcatEnabled())
            Log.i(tag, message);
        enqueue(LEVEL_INFO, tag, message);
    }

    /**
     * 记录 <code>info</code> 级日志.
     * 
     * @param tag
     * @param message
     * @param t
     */
    public static void info(String tag, String message, Throwable t) {
        if (t != null) {
            message += "\n" + Log.getStackTraceString(t);
        }
        info(tag, message);
    }

    /**
     * 记录 <code>warn</code> 级日志.
     * 
     * @param tag
     * @param message
     */
    public static void warn(String tag, String message) {
        message = "[thread - " + Thread.currentThread().getName() + "] " + message;
        if (isLogcatEnabled())
            Log.w(tag, message);
        enqueue(LEVEL_WARN, tag, message);
    }

    /**
     * 记录 <code>warn</code> 级日志.
     * 
     * @param tag
     * @param message
     * @param t
     */
    public static void warn(String tag, String message, Throwable t) {
        if (t != null) {
            message += "\n" + Log.getStackTraceString(t);
        }
        warn(tag, message);
    }

    public static void logThrowable(Throwable t) {
        // Logs only t.getMessage() at error level under QZONE_TAG, without a stack trace; a null
        // message appears as the text null.
        error(QZONE_TAG, "[thread - " + Thread.currentThread().getName() + "] " + t.getMessage());
    }

    /**
     * 记录<code>error</code> 级日志.
     * 
     * @param tag
     * @param message
     */
    public static void error(String tag, String message) {
        message = "[thread - " + Thread.currentThread().getName() + "] " + message;
        if (isLogcatEnabled())
            Log.e(tag, message);
        enqueue(LEVEL_ERROR, tag, message);
    }

    /**
     * 记录 <code>error</code> 级日志.
     * 
     * @param tag 
     * @param message
     * @param t
     */
    public static void error(String tag, String message, Throwable t) {
        if (t != null) {
            message += "\n" + Log.getStackTraceString(t);
        }
        error(tag, message);
    }

    /**
     * 设置所有的记录日志.
     */
    public static synchronized void enableAll() {
        // Each setter calls applyFlags, so this runs it three times; the in-between states do no
        // harm because startHandler creates the thread only once.
        setFileEnabled(true);
        setLogcatEnabled(true);
        setListenerEnabled(true);
    }

    /**
     * 设置禁用所有记录日志.
     */
    public static synchronized void disableAll() {
        // Turning off both file and listener output leaves the background thread running; only the
        // cached currentFile is dropped.
        setFileEnabled(false);
        setLogcatEnabled(false);
        setListenerEnabled(false);
    }

    /**
     * 设置可用/禁用文件日志.
     * 
     * @param b
     */
    public static synchronized void setFileEnabled(boolean b) {
        // Sets or clears FLAG_FILE and keeps the other bits: with logFlags = 7, disabling gives 7
        // & ~1 = 6, and enabling again gives 6 | 1 = 7.
        applyFlags(b ? logFlags | FLAG_FILE : logFlags & ~FLAG_FILE);
    }

    /**
     * 设置可用/禁用的Logcat日志.
     * 
     * @param b
     */
    public static synchronized void setLogcatEnabled(boolean b) {
        applyFlags(b ? logFlags | FLAG_LOGCAT : logFlags & ~FLAG_LOGCAT);
    }

    /**
     * 设置可用/禁用的监听器日志.
     * 
     * @param b
     */
    public static synchronized void setListenerEnabled(boolean b) {
        applyFlags(b ? logFlags | FLAG_LISTENER : logFlags & ~FLAG_LISTENER);
    }

    /**
     * 设置日志 <code>LogListener</code>.
     * 
     * @param l
     */
    public static synchronized void setListener(LogListener l) {
        // Replaces any earlier listener; null stops forwarding, because notifyListener checks for
        // it.
        listener = l;
    }

    /**
     * 
     * 检测日志FLAG_FILE状态.
     * 
     * @return 如果FLAG_FILE是打开返回true
     */
    public static boolean isFileEnabled() {
        return (logFlags & FLAG_FILE) != 0;
    }

    /**
     * 
     * 检测日志FLAG_LOCAT状态.
     * 
     * @return 如果FLAG_LOCAT是打开返回true
     */
    public static boolean isLogcatEnabled() {
        return (logFlags & FLAG_LOGCAT) != 0;
    }

    /**
     * 
     * 检测日志FLAG_LISTENER状态.
     * 
     * @return 如果FLAG_LISTENER是打开返回true
     */
    public static boolean isListenerEnabled() {
        return (logFlags & FLAG_LISTENER) != 0;
    }

    /**
     * 
     * 检测是否有Log打开.
     * 
     * @return 如果有任何日志记录类型是能用，返回true
     */
    public static boolean isAnyEnabled() {
        // True when at least one of the three bits is set; the setters only ever combine those
        // bits.
        return logFlags != NO_FLAGS;
    }

    /**
     * 清空日志文件.
     */
    public static synchronized void clearLogs() {
        try {
            // Deletes the rotated files and resets the index; a failure is reported to Logcat
            // only.
            clearAllFiles();
        } catch (IOException e) {
            Log.e(QZONE_TAG, e.getLocalizedMessage(), e);
        }
    }

    private static void enqueue(int level, String tag, String message) {
        // The timestamp is taken on the calling thread, so file lines show when the call was made,
        // not when the log thread handled it.
        long time = System.currentTimeMillis();
        if (handler != null) {
            LogRecord record = LogRecord.obtain(level, tag, message, time);
            // The record travels as msg.obj and is recycled by LogHandler after use, so it must
            // not be kept once it has been sent.
            Message msg = handler.obtainMessage(LogHandler.WHAT_LOG, record);
            handler.sendMessage(msg);
        }
    }

    private static synchronized void writeSync(int level, String tag, String message, long time) {
        writeToFile(level, tag, message, time);
    }

    private static void writeToFile(int level, String tag, String message, long time) {
        // The writer is opened and closed for every record, so each line is flushed on its own and
        // the file size is checked again before every write.
        if (isFileEnabled()) {
            OutputStreamWriter writer = null;
            try {
                writer = openLogWriter();
                String line = formatRecord(level, tag, message, time);
                writer.write(line);
            } catch (Exception e) {
                // 写文件失败时忽略
            } finally {
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (IOException e) {
                        Log.e(QZONE_TAG, e.getLocalizedMessage(), e);
                    }
                }
            }
        }
    }

    private static synchronized void notifyListenerSync(int level, String tag, String message, long time) {
        notifyListener(level, tag, message, time);
    }

    /**
     * The listener receives formatPlain text: the timestamp, " : " and a newline, then the message
     * and a newline, with no level or tag; the tag is passed as a separate argument.
     */
    private static void notifyListener(int level, String tag, String message, long time) {
        if (isListenerEnabled() && listener != null) {
            String line = formatPlain(level, tag, message, time);
            listener.onLog(tag, line);
        }
    }

    /**
     * Stores the new mask, then starts the handler if file or listener output is on; Logcat alone
     * needs no thread, because Log calls run on the caller's thread.
     */
    private static void applyFlags(int flags) {
        logFlags = flags;

        if (isFileEnabled() || isListenerEnabled()) {
            startHandler();
        } else {
            try {
                // With both file and listener output off, only the cached file reference is
                // cleared, so the next enabled write chooses a file again.
                closeCurrentFile();
            } catch (IOException e) {
                Log.e(QZONE_TAG, e.getLocalizedMessage(), e);
            }
        }

        onFlagsChanged();
    }

    /**
     * Empty hook called at the end of every flag change.
     */
    private static void onFlagsChanged() {
    }

    private static void init() {
        applyFlags(DEFAULT_FLAGS);
    }

    private static FileWriter openLogWriter() throws IOException {

        // A new file is chosen when none is cached, when the cached one no longer exists, or when
        // it has reached MAX_FILE_SIZE = 1024 * 1024 * 2 * 2 = 4,194,304 bytes.
        if (currentFile == null || !currentFile.exists() || currentFile.length() >= MAX_FILE_SIZE) {
            closeCurrentFile();
            currentFile = chooseLogFile();
        }

        // Append mode keeps the earlier lines each time the same file is reopened for the next
        // record.
        FileWriter fw = new FileWriter(currentFile, true);
        return fw;
    }

    private static void clearAllFiles() throws IOException {
        closeCurrentFile();

        // Covers suffixes 0 to LOG_FILE_NUM_2 inclusive, i.e. the three files .0, .1 and .2.
        for (int i = 0; i <= LOG_FILE_NUM_2; i++) {
            File file = logFileAt(i);
            if (file.exists()) {
                deleteRecursively(file);
            }
        }
        /**
         * fileIndex置0
         */
        fileIndex = 0;
    }

    private static void closeCurrentFile() throws IOException {
        currentFile = null;
    }

    /**
     * 从当前序列号开始选择一个未写满的日志文件, 序列号用尽时从0重新开始并清空该文件.
     * 
     * @return
     * @throws IOException
     */
    private static File chooseLogFile() throws IOException {
        ensureLogDir();
        int index = fileIndex;
        File file = logFileAt(index);
        //判断文件是否存在，如果不存在，说明可以直接写, 删除序列号最小的文件
        long filemodify = 0;
        // Walks forward past full files. Starting at 0 with .0 and .1 full and .1 newer, the index
        // moves 0, 1, 2, and .2 is chosen if it is missing or under 4 MB.
        while (file.exists() && file.length() >= MAX_FILE_SIZE) {
            // Reached when .2 is full as well: the search wraps to .0, deletes it and writes
            // there.
            if (index > (LOG_FILE_NUM_2 - 1)) {
                index = 0;
                file = logFileAt(index);
                deleteRecursively(file);
                break;
            }

            // A full file modified before the previous full one is deleted and reused; e.g. after
            // wrapping, a search from .0 finds the older .1 and restarts it.
            if (filemodify > file.lastModified()) {
                deleteRecursively(file);
                break;
            }

            filemodify = file.lastModified();

            index++;
            file = logFileAt(index);
        }
        /*
         * Delete the entire contents of a folder, this should only be a
         * directory or a directory or a file. But the file has been delete
         * above.
         */
        clearDirectory(file);
        // Stored so that the next rotation starts its search from the file just chosen.
        fileIndex = index;

        return file;
    }

    private static void ensureLogDir() throws IOException {
        File logDir = new File(LOG_DIR);
        // A plain file sitting at LOG_DIR is removed so that the directory can be created in its
        // place.
        if (logDir.isFile()) {
            deleteRecursively(logDir);
        }
        if (!logDir.exists()) {
            logDir.mkdirs();
        }
    }

    /**
     * <li>Description: 删除文件夹下的全部内容 this should only be a directory
     * 
     * @param root
     *            设定文件
     * @return void 返回类型
     */
    private static void clearDirectory(File root) {
        if (root != null) {
            if (root.exists() && !root.isFile()) {
                deleteRecursively(root);
            }
        }
    }

    /**
     * @param dir
     * @return void 返回类型
     */
    private static void deleteRecursively(File dir) {
        if (dir == null || !dir.exists()) {
            return;
        }

        if (dir.isFile()) {
            dir.delete();
            return;
        }

        File[] files = dir.listFiles();
        for (File file : files) {
            deleteRecursively(file);
        }
    }

    /**
     * 
     * @return LogFile
     */
    private static File logFileAt(int i) {
        // Example: index 1 gives LOG_DIR/watermark_camera.log.1.
        return new File(LOG_DIR + File.separator + LOG_FILE_NAME + "." + i);
    }

    private static String formatPlain(int level, String tag, String message, long time) {
        String levelName = levelName(level);
        // Fallback text, kept only if formatting the timestamp throws NumberFormatException;
        // otherwise the formatted date replaces it.
        String tiem = ("NumberFormatException = " + time);
        try {
            tiem = dateFormat.format(time);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        StringBuilder builder = new StringBuilder();
        builder.append(tiem);
        builder.append(" : \n");
        builder.append(message).append("\n");
        return builder.toString();
    }

    /**
     * Builds the file line as "yy-MM-dd HH:mm:ss.SSS: LEVEL/tag: message" followed by a newline.
     */
    private static String formatRecord(int level, String tag, String message, long time) {
        String levelName = levelName(level);
        // A null tag falls back to QZONE_TAG and an unknown level to an empty name, so every line
        // keeps the same shape.
        if (tag == null) {
            tag = QZONE_TAG;
        }
        if (levelName == null) {
            levelName = "";
        }
        String tiem = ("NumberFormatException = " + time);
        try {
            tiem = dateFormat.format(time);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        StringBuilder builder = new StringBuilder();
        builder.append(tiem).append(": ");
        builder.append(levelName).append("/").append(tag);
        builder.append(": ").append(message).append("\n");
        return builder.toString();
    }

    /**
     * Maps the five LEVEL_ constants to their names; any other value gives null, and callers have
     * to handle that.
     */
    private static String levelName(int level) {
        String levelName;
        switch (level) {
            case LEVEL_VERBOSE:
                levelName = "VERBOSE";
                break;
            case LEVEL_DEBUG:
                levelName = "DEBUG";
                break;
            case LEVEL_INFO:
                levelName = "INFO";
                break;
            case LEVEL_WARN:
                levelName = "WARN";
                break;
            case LEVEL_ERROR:
                levelName = "ERROR";
                break;
            default:
                levelName = null;
        }
        return levelName;
    }

    /**
     * Synchronized and null-checked, so only one log thread is ever created, however often the
     * flags change.
     */
    private static synchronized void startHandler() {
        if (handler == null) {
            handlerThread = new HandlerThread("log");
            handlerThread.start();
            handler = new LogHandler(handlerThread.getLooper());
        }
    }

    /**
     * 当监听器时接收日志消息 <code>LogListener.onLog</code> 方法被FileLogger调用生成日志.
     */
    public interface LogListener {
        /**
         * 在一个记录器的每一个日志消息结束时调用.
         * 
         * @param tag 日志消息tag
         * @param msg 完整消息内容.
         */
        void onLog(String tag, String msg);
    }

    /**
     * One reusable log call. Free instances are chained through next into a pool of at most
     * MAX_POOL_SIZE (50). POOL_LOCK guards the pool because callers obtain records on any thread
     * while the log thread recycles them.
     */
    private static class LogRecord {
        public int level;
        public String tag;
        public String message;
        public long timestamp;

        private LogRecord next;

        static private LogRecord pool;
        static private int poolSize = 0;

        private static final int MAX_POOL_SIZE = 50;
        private static final Object POOL_LOCK = new Object();

        /**
         * Takes the head of the pool when one exists; otherwise it allocates a new record outside
         * the lock.
         */
        public static LogRecord obtain() {
            synchronized (POOL_LOCK) {
                if (pool != null) {
                    LogRecord record = pool;
                    pool = record.next;
                    poolSize--;
                    return record;
                }
            }
            return new LogRecord();
        }

        public static LogRecord obtain(int level, String tag, String message, long timestamp) {
            LogRecord record = obtain();
            record.level = level;
            record.tag = tag;
            record.message = message;
            record.timestamp = timestamp;
            return record;
        }

        public LogRecord() {
        }

        /**
         * Fields are cleared before the record goes back to the pool, so it holds no message
         * strings; once the pool holds 50 records, this one is simply left for garbage collection.
         */
        public void recycle() {
            clear();
            synchronized (POOL_LOCK) {
                if (poolSize < MAX_POOL_SIZE) {
                    next = pool;
                    pool = this;
                    poolSize++;
                }
            }
        }

        private void clear() {
            level = 0;
            tag = null;
            message = null;
            timestamp = 0;
        }
    }

    /**
     * Runs on the single log HandlerThread, so file writes and listener calls happen one at a
     * time, in the order the records were sent.
     */
    private static class LogHandler extends Handler {
        public static final int WHAT_LOG = 1;

        public LogHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            LogRecord record = null;
            switch (msg.what) {
                case WHAT_LOG:
                    record = (LogRecord) msg.obj;
                    // Each output checks its own flag here, at handling time, so a flag change
                    // also affects records that are already queued.
                    writeToFile(record.level, record.tag, record.message, record.timestamp);
                    notifyListener(record.level, record.tag, record.message, record.timestamp);
                    break;

                default:
                    break;
            }

            // Recycled only after both outputs have read the fields; recycling earlier would clear
            // them first.
            if (record != null) {
                record.recycle();
            }
        }
    }

}
