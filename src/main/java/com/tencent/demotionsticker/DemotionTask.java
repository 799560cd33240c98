/*
 * Runs a chain of sticker-building steps and reports each step's outcome to an
 * EmotionEventListener. begin clears the cancel flag, then calls init, which either uses cached
 * data or calls prepareData. On the first run after a reset, begin also wipes the output directory
 * and calls onInit, then calls runTasks. runTasks repeatedly asks the subclass for the next
 * StickerFrames through fillTaskData, gets a status code from nextCode and forwards it through
 * notifyCallback. It stops when no item is returned or a cancel is seen. The cancelled and
 * initPending flags are static, so they are shared by every instance.
 */
package com.tencent.demotionsticker;

import android.util.Log;

import java.io.File;

public abstract class DemotionTask {

    /**
     * Static, so one begin on any instance consumes it; only reset or resetInitFlag re-arm the
     * one-time output wipe and onInit call.
     */
    private static boolean initPending = true;

    public static final int STATUS_DONE = 0;

    public static final int STATUS_PENDING = 1;

    protected int progress;

    protected BuildParams taskParam;

    protected EmotionEventListener callback;

    /**
     * Static, so cancel on one instance also stops runTasks on every other instance at its next
     * check.
     */
    protected static boolean cancelled = false;

    /**
     * Set to true only when runTasks runs out of items; handleResult and restart use it to decide
     * whether to start a new pass.
     */
    private volatile boolean finished = false;

    public boolean isFinished() {
        return this.finished;
    }

    /**
     * Makes sure the output directory exists before hasCachedData looks at it. Exactly one of
     * onPrepared or prepareData is then called.
     */
    public void init() {
        this.ensureDir();
        if (this.hasCachedData()) {
            Log.d("", "data is already INIT.");
            this.onPrepared();
        } else {
            Log.d("", "Ready to prepare data.");
            this.prepareData();
        }
    }

    public void setTaskParam(BuildParams taskParam) {
        this.taskParam = taskParam;
    }

    public BuildParams getTaskParam() {
        return taskParam;
    }

    public void setCallback(EmotionEventListener callback) {
        this.callback = callback;
    }

    /**
     * Deletes the whole output directory as well as clearing progress and the finished flag.
     */
    public void reset() {
        initPending = true;
        this.progress = 0;
        this.finished = false;
        this.clearOutputDir();
    }

    public static void resetInitFlag() {
        initPending = true;
    }

    protected abstract StickerFrames createTaskItem();

    protected void fillTaskData() {
        this.taskParam.faceBuilder = this.createTaskItem();
    }

    public abstract boolean hasCachedData();

    protected abstract void applyResult(int result);

    public void onProgress(int total, int current) {
    }

    protected void onPrepared() {
    }

    /**
     * Status 0 (STATUS_DONE) reports a finished gif path through onEmotionAdded. Any other code
     * goes to onEmotionChanged with that code. The request count is passed as vflag both times. If
     * the param, its builder or the callback is missing, only a log line is written.
     */
    protected void notifyCallback(int result) {
        if (this.taskParam != null && this.taskParam.faceBuilder != null
                && this.callback != null) {
            StickerFrames builder = taskParam.faceBuilder;
            int vflag = this.taskParam.count;
            Log.d("",
                    "notifyCallback, id:" + builder.getId() + ",code:" + result
                            + ",vflag:" + vflag + ",file:" + builder.getGifPath());
            if (result == STATUS_DONE) {
                callback.onEmotionAdded(builder.getThemeId(), builder.getId(),
                        builder.getGifPath(), vflag);
            } else {
                callback.onEmotionChanged(builder.getThemeId(), builder.getId(),
                        result, vflag);
            }
        } else {
            Log.d("", "param is null.");
        }

    }

    public abstract int nextCode();

    /**
     * Each produced item leads to one recursive call, so the stack depth grows with the number of
     * items. It ends when createTaskItem returns null, which sets finished, or when the cancel
     * flag is seen on entry. finished is cleared first, so isFinished reads false while a pass is
     * running.
     */
    public void runTasks() {
        this.finished = false;
        synchronized (this) {
            if (cancelled) {
                Log.d("", "task is cancelled.");
                return;
            }
        }
        this.fillTaskData();
        if (this.taskParam.faceBuilder == null) {
            Log.d("FXDEmotion", "ALL tasks are finished.");
            this.finished = true;
        } else {
            int code = nextCode();
            Log.i("FXDEmotion", "code = "+code);
            this.notifyCallback(code);
            this.runTasks();
        }
    }

    /**
     * The subclass records the result first. A new pass starts only if the previous one had
     * already run to the end, which avoids nesting inside a pass that is still running.
     */
    public void handleResult(int result) {
        this.applyResult(result);
        if (this.isFinished()) {
            this.runTasks();
        }
    }

    public abstract void prepareData();

    /**
     * Resets progress, stores the new theme and count, and rebuilds data. It starts a new pass
     * only if the last one had finished. It does nothing but log when no BuildParams was set.
     */
    public void restart(int count, int themeId) {
        if (this.taskParam == null) {
            Log.d("", "wran! mTaskParam is null.");
        } else {
            synchronized (this) {
                cancelled = false;
            }
            this.taskParam.themeId = themeId;
            this.taskParam.count = count;
            this.progress = 0;
            this.prepareData();
            if (this.finished) {
                this.runTasks();
            }
        }
    }

    /**
     * The order matters: cancel is cleared before init, and the output wipe happens after init has
     * created the directory and possibly used cached data.
     */
    public void begin() {
        synchronized (this) {
            cancelled = false;
        }
        this.init();
        if (initPending) {
            initPending = false;
            this.clearOutputDir();
            this.onInit();
        }
        this.runTasks();
    }

    /**
     * Cancels first so any running pass stops, then resets, which also deletes the output
     * directory.
     */
    public void stop() {
        Log.d("", "exit.");
        this.cancel();
        this.reset();
    }

    public void cancel() {
        synchronized (this) {
            cancelled = true;
        }
    }

    public void onInit() {
    }

    private void clearOutputDir() {
        StickerFileUtil.deleteDirectory(StickerFileUtil.getOutputDir());
    }

    private void ensureDir() {
        File file = new File(StickerFileUtil.getOutputDir());
        if (!file.exists()) {
            file.mkdirs();
        }
    }
}
