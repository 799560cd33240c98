/*
 * Adds a pool choice and a priority to ThreadTaskBase and runs each task on the ThreadPools pool
 * that poolType names.
 */
package com.tencent.ibg.library.thread;

public abstract class PriorityTask<Params, Progress, Result> extends
        ThreadTaskBase<Params, Progress, Result> {

    public static final int POOL_NORMAL = 1;
    public static final int POOL_CACHED = 2;
    public static final int POOL_SINGLE = 3;
    public static final int POOL_MAIN = 5;

    public long createdTime = System.currentTimeMillis();
    public int poolType = PriorityTask.POOL_NORMAL;
    public int priority = 5;

    public PriorityTask() {
        this(PriorityTask.POOL_NORMAL);
    }

    public PriorityTask(int type) {
        this(type, 5);
    }

    public PriorityTask(int type, int p) {
        super();
        this.poolType = type;
        this.priority = p;
    }

    /**
     * Orders higher priority first: returns -1 when this priority is larger, so sorting ascending
     * by this result puts priority 9 before priority 5.
     */
    public int comparePriority(PriorityTask<?, ?, ?> another) {
        if (priority < another.priority) {
            return 1;
        } else if (priority > another.priority) {
            return -1;
        } else {
            return 0;
        }
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    public int getPoolType() {
        return poolType;
    }

    public void setPoolType(int poolType) {
        this.poolType = poolType;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    /**
     * Final, so every subclass runs through the pool chosen by poolType. An unknown type such as 4
     * makes execute2 do nothing, leaving the task RUNNING with no result.
     */
    @Override
    protected final void executeOnExecutor(Runnable runnable) {
        ThreadPools.execute2(poolType, runnable);
    }
}
