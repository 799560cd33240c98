/*
 * Records how one network request went: four independent flags for started, finished, succeeded
 * and failed, plus the request number, result object, body bytes and error, with reset() clearing
 * them for the next request.
 */
package com.tencent.ibg.library.network;

public class RequestState {
	public int requestNo;
    public static final int INDEX_STARTED = 0;
    public static final int INDEX_FINISHED = 1;
    public static final int INDEX_SUCCESS = 2;
    public static final int INDEX_FAILURE = 3;

    public boolean[] flags = new boolean[4];
    public Object result;
    public byte[] data;
    public Throwable error;

    public void reset() {
        for (int i = 0; i < flags.length; i++) {
            flags[i] = false;
        }
        // -1 means no request is bound; NetworkClient's RequestTask.init overwrites it with the
        // task serial right after calling reset().
        requestNo = -1;
		data = null;
		error = null;
    }

    public void markStarted() {
        flags[INDEX_STARTED] = true;
    }

    public boolean isStarted() {
        return flags[INDEX_STARTED];
    }

    public void markFinished() {
        flags[INDEX_FINISHED] = true;
    }

    public boolean isFinished() {
        return flags[INDEX_FINISHED];
    }

    public void markSucceeded() {
        flags[INDEX_SUCCESS] = true;
    }

    public boolean isSucceeded() {
        return flags[INDEX_SUCCESS];
    }

    public void markFailed() {
        flags[INDEX_FAILURE] = true;
    }

    public boolean isFailed() {
        return flags[INDEX_FAILURE];
    }
}
