/*
 * Runs a task's doInBackground2 on an executor the subclass picks, then delivers progress and the
 * result through one shared Handler. execute moves the status from PENDING to RUNNING, calls
 * onPreExecute on the calling thread, stores the params and hands the FutureTask to
 * executeOnExecutor. The worker posts its own result; when the future ends without the worker
 * having run, done() posts null instead. The handler then calls finish, which runs onPostExecute
 * or, after cancellation, onCancelledResult, and marks the task FINISHED.
 */
package com.tencent.ibg.library.thread;

import android.os.Handler;
import android.os.Message;

import com.tencent.ibg.utils.utils.AppLog;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class ThreadTaskBase<Params, Progress, Result> {
    private static final String TAG = "ThreadTask";

    private static final int MESSAGE_POST_RESULT = 0x1;
    private static final int MESSAGE_POST_PROGRESS = 0x2;

    /**
     * Shared by all tasks and built with Handler's no-argument constructor when this class loads,
     * so it uses the looper of the thread that first loads the class.
     */
    protected static final TaskHandler internalHandler = new TaskHandler();

    public enum Status {
        PENDING,
        RUNNING,
        FINISHED,
    }

    /**
     * Written by execute on the calling thread and by finish on the handler's thread.
     */
    private volatile Status status = Status.PENDING;
    private final AtomicBoolean cancelled = new AtomicBoolean();

    private final WorkerCallable<Params, Result> worker = new WorkerCallable<Params, Result>() {
        @Override
        public Result call() throws Exception {
            // Records that the worker has started, so done() does not post a second result.
            cancelled.set(true);
            return postResult(doInBackground2(params));
        }
    };

    private final FutureTask<Result> future = new FutureTask<Result>(worker) {
        @Override
        protected void done() {
            Result result = null;
            try {
                // A cancel before the worker ran lands in CancellationException and posts null, so
                // finish still runs and calls onCancelledResult(null). An exception from
                // doInBackground2 is rethrown on the executor thread, no result is posted, and the
                // status stays RUNNING.
                result = get();
                deliverResult(result);
            } catch (InterruptedException e) {
                AppLog.error(TAG, e);
            } catch (ExecutionException e) {
                throw new RuntimeException("An error occured while executing doInBackground()",
                        e.getCause());
            } catch (CancellationException e) {
                deliverResult(null);
            } catch (Throwable t) {
                throw new RuntimeException("An error occured while executing doInBackground()",
                        t);
            }
        }
    };

    private void deliverResult(Result result) {
        if (!cancelled.get()) {
            // call() never ran, so the result has not been posted yet.
            postResult(result);
        }
    }

    /**
     * Returns its argument so call() can post and return the same value in one step.
     */
    private Result postResult(Result result) {
        @SuppressWarnings("rawtypes")
        Message message = internalHandler.obtainMessage(MESSAGE_POST_RESULT,
                new TaskMessage<Params, Progress, Result>(this, result));
        message.sendToTarget();
        return result;
    }

    public final Status getStatus() {
        return status;
    }

    protected void onPreExecute() {
    }

    protected void onPostExecute(Result result) {
    }

    protected void onProgressUpdate(Progress... values) {
    }

    protected void onCancelled() {
    }

    protected void onCancelledResult(Result result) {
        onCancelled();
    }

    public final boolean isCancelled() {
        return future.isCancelled();
    }

    public final boolean cancel(boolean mayInterruptIfRunning) {
        return future.cancel(mayInterruptIfRunning);
    }

    public final Result get2() throws InterruptedException, ExecutionException {
        return future.get();
    }

    public final Result getWithTimeout(long timeout, TimeUnit unit)
            throws InterruptedException, ExecutionException, TimeoutException {
        return future.get(timeout, unit);
    }

    /**
     * Returns at once and runs execute on the handler's thread after the delay, so the status
     * stays PENDING until then and any IllegalStateException is thrown on that thread.
     */
    public final ThreadTaskBase<Params, Progress, Result> executeDelayed(long delayMillis,
                                                                         final Params... params) {
        internalHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                execute(params);
            }

        }, delayMillis);
        return this;
    }

    public final ThreadTaskBase<Params, Progress, Result> execute(Params... params) {
        if (status != Status.PENDING) {
            switch (status) {
                case RUNNING:
                    throw new IllegalStateException("Cannot execute task:"
                            + " the task is already running.");
                case FINISHED:
                    throw new IllegalStateException("Cannot execute task:"
                            + " the task has already been executed "
                            + "(a task can be executed only once)");
                case PENDING:
                    break;
            }
        }

        status = Status.RUNNING;
        onPreExecute();
        // Stored before the future is submitted, because call() reads the params on the executor
        // thread.
        worker.params = params;

        executeOnExecutor(future);

        return this;
    }

    protected final void publishProgress(Progress... values) {
        if (!isCancelled()) {
            internalHandler.obtainMessage(MESSAGE_POST_PROGRESS,
                    new TaskMessage<Params, Progress, Result>(this, values)).sendToTarget();
        }
    }

    /**
     * Chooses the callback by the future's cancelled state and sets FINISHED only after that
     * callback returns.
     */
    private void finish(Result result) {
        if (isCancelled()) {
            onCancelledResult(result);
        } else {
            onPostExecute(result);
        }
        status = Status.FINISHED;
    }

    protected abstract Result doInBackground2(Params... params);

    protected abstract void executeOnExecutor(Runnable runnable);

    abstract static class WorkerCallable<Params, Result> implements
            Callable<Result> {
        Params[] params;
    }

    static class TaskHandler extends Handler {
        @SuppressWarnings({"unchecked", "rawtypes"})
        @Override
        public void handleMessage(Message msg) {
            TaskMessage result = (TaskMessage) msg.obj;
            switch (msg.what) {
                case MESSAGE_POST_RESULT:
                    // There is only one result
                    result.task.finish(result.result);
                    break;
                case MESSAGE_POST_PROGRESS:
                    result.task.onProgressUpdate(result.progress);
                    break;
            }
        }
    }

    /**
     * Each instance carries either a result or progress values, and leaves the other null.
     */
    static class TaskMessage<Params, Progress, Result> {
        final ThreadTaskBase<Params, Progress, Result> task;
        final Result result;
        final Progress[] progress;

        TaskMessage(ThreadTaskBase<Params, Progress, Result> task, Progress... values) {
            this.task = task;
            this.progress = values;
            this.result = null;
        }

        TaskMessage(ThreadTaskBase<Params, Progress, Result> task, Result result) {
            this.task = task;
            this.result = result;
            this.progress = null;
        }
    }
}
