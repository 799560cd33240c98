/*
 * Keeps one shared instance that passes startup settings, a user id and caught exceptions on to
 * static calls on the feedback library's classes named c. Each method catches any Exception from
 * those calls and prints its stack trace instead of letting it propagate. After one complete pass,
 * init skips its setup.
 */
package com.tencent.zebra.util;

import android.content.Context;

import com.tencent.feedback.network.c;

import java.util.concurrent.atomic.AtomicBoolean;

public class RqdUtils {

    private static final boolean START_AFTER_QUERY = false;
    private static final boolean EUP_MERGE = false;
    private static final int MAX_RECORD_NUM = 1000;
    private static final String CUSTOM_EXCEPTION_TAG = "Catched throwable";
    private static final boolean DEBUG = false;

    /**
     * The id that init passes to the library unless setUserId ran first.
     */
    private String mUserId = "10000";
    /**
     * Set only after every setup call has returned, so an exception leaves it false and a later
     * init runs the whole setup again.
     */
    private AtomicBoolean mAlreadyInit = new AtomicBoolean(false);

    private static RqdUtils mInstance = new RqdUtils();

    public static RqdUtils getInstance(){
        return mInstance;
    }

    private RqdUtils(){
    }

    public void init(Context context) {
        try {
            if(!mAlreadyInit.get()) {
                c.a = START_AFTER_QUERY;
                c.b = EUP_MERGE;
                c.c = false;
                c.f = false;
                c.h = false;
                com.tencent.feedback.eup.c.c(true);
                com.tencent.feedback.eup.c.a((String) null, 300);
                com.tencent.feedback.eup.c.a(context, mUserId, false, com.tencent.feedback.eup.c.a(context), false)
                        .d(true);
                mAlreadyInit.set(true);
            }
        } catch (Exception ue) {
            ue.printStackTrace();
        }
    }

    /**
     * The id is stored before the library calls, so it is kept even if they throw, and a later
     * init still uses it.
     */
    public void setUserId(String userId) {
        try {
            mUserId = userId;
            com.tencent.feedback.eup.c.b(mUserId);
            com.tencent.feedback.eup.c.c(mUserId);
        } catch (Exception ue) {
            ue.printStackTrace();
            handleCatchException(ue);
        }
    }

    public void doUploadExceptionDatas() {
        try {
            // Passes the record cap of 1000.
            com.tencent.feedback.eup.c.b(MAX_RECORD_NUM);
        } catch (Exception ue) {
            ue.printStackTrace();
            handleCatchException(ue);
        }

    }

    /**
     * Wraps the throwable as the cause of a new Exception titled with CUSTOM_EXCEPTION_TAG and
     * hands it over together with a freshly created, unstarted Thread object.
     */
    public void handleCatchException(Throwable aThrowable) {
        try {
            Exception e = new Exception(CUSTOM_EXCEPTION_TAG, aThrowable);
            com.tencent.feedback.eup.c.a(new Thread(), e);
        } catch(Exception ue) {
            ue.printStackTrace();
        }
    }

    /**
     * Static, so it works without the instance; the message follows the tag after a CRLF, and no
     * cause is attached.
     */
    public static void sendErrorMsg(String msg){
        try {
            Exception e = new Exception(CUSTOM_EXCEPTION_TAG + "\r\n" + msg);
            com.tencent.feedback.eup.c.a(new Thread(), e);
        } catch(Exception ue) {
            ue.printStackTrace();
        }
    }

    public void tryToLoadUserId() {
    }
}
