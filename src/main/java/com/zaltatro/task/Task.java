/*
 * Base unit of work: a subclass supplies process(), and execute() wraps it with thread priority,
 * state codes, timing, an error reset and start/end callbacks to TaskStateListeners. Each task has
 * its own InterruptFlag, checked once before process, plus a groupId and order that
 * TaskGroupBuilder and TaskScheduler use to place it. A Future set by the executors lets stop()
 * cancel the task, and its measured cost goes to TaskLog and to any TaskCostMonitor.
 */
package com.zaltatro.task;

import android.os.Bundle;

import com.zaltatro.svcommon.utils.KGSvLog;
import com.zaltatro.upload.uploadImpl.UploadProgressManager;
import com.zaltatro.upload.uploadImpl.entity.UploadProgressEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

/**
 * 每个维度的抽象。
 * 提供了监听task运行的方法。
 *
 */
public abstract class Task {

    protected String name;

    /**
     * State codes used here: 0 after construction, 3 on entering execute, 1 once prepare has run,
     * and 2 after end notification.
     */
    private int state;

    private long startTime;

    private long cost;

    protected int groupId;

    protected int order;

    protected InterruptFlag interruptFlag = new InterruptFlag();

    private Future<?> future;

    protected boolean enabled = true;

    private boolean netError;
    private boolean succeeded;
    private int errorCode;
    private String errorMsg;

    private Bundle extras;

    private TaskCostMonitor costMonitor;

    private int threadPriority = android.os.Process.THREAD_PRIORITY_DEFAULT;

    private int index;

    public boolean isSucceeded() {
        return succeeded;
    }

    /**
     * task的执行接口。
     * 流程：准备-》执行-》结束
     */
    public synchronized void execute() {
        // Synchronized, so one instance runs one execute at a time; an exception from process
        // counts as failure and leaves any error code that process already set.
        setState(3);
        prepare();
        // The flag is checked only here; setting it after process has started does not stop
        // process unless the subclass polls it.
        if (interruptFlag.isInterrupted()) {
            KGSvLog.d(name, "task log--> start isInterrupt");
            succeeded = false;
        } else {
            try {
                KGSvLog.d(name, "task log--> run");
                succeeded = process();
            } catch (Exception e) {
                succeeded = false;
            }
        }
        notifyFinished(succeeded);
    }

    private void notifyFinished(boolean succeeded) {
        // This local holds the current time; a start of 1000 and an end of 1450 give a cost of
        // 450, which meets TaskCostMonitor's 400 ms threshold.
        long cost = System.currentTimeMillis();
        // prepare set state 1, so this gate lets the end be recorded and announced once per
        // execute.
        if (state == 1) {
            setState(2);
            recordCost(cost - startTime);
            notifyListeners(succeeded);
        }
    }

    /**
     * Logs always; only a failure is pushed to UploadProgressManager under the given kind, as a
     * bundle holding this task's error fields and a Failed marker.
     */
    protected void reportResult(boolean result, int kind) {
        KGSvLog.s("yyb-task", "success=" + result + " step=" + kind);
        if (!result) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("Failed", true);
            bundle.putInt("error_code", getErrorCode());
            bundle.putString("error_msg", getErrorMsg());
            bundle.putBoolean("isNetError", isNetError());
            UploadProgressManager.getInstance().updateProgress(new UploadProgressEntity(kind, 0, null, bundle));
        }
    }

    private List<TaskStateListener> listeners;

    public void setCostMonitor(TaskCostMonitor monitor) {
        this.costMonitor = monitor;
    }

    public static interface TaskStateListener {

        void onTaskStart(Task task);

        void onTaskEnd(Task task, boolean success);
    }

    public void addListener(TaskStateListener listener) {
        // Duplicates by equals are ignored, so the same listener is not called twice.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    void notifyListeners(boolean success) {
        if (!listeners.isEmpty()) {
            for (TaskStateListener listener : listeners) {
                listener.onTaskEnd(this, success);
            }
        }
    }

    void prepare() {
        // Process.setThreadPriority applies to the calling thread, so the priority follows
        // whichever thread runs execute.
        android.os.Process.setThreadPriority(threadPriority);
        setState(1);
        // Clears the code and message from a previous run but leaves the net-error flag unchanged.
        setError(0, "0");
        if (!listeners.isEmpty()) {
            for (TaskStateListener listener : listeners) {
                listener.onTaskStart(this);
            }
        }
        startTime = System.currentTimeMillis();
    }

    public abstract boolean process();

    public Task(String name) {
        this.name = name;
        listeners = new ArrayList<>();
        state = 0;
        extras = new Bundle();
    }

    public Task(String name, int index) {
        this.name = name;
        this.index = index;
        listeners = new ArrayList<>();
        state = 0;
        extras = new Bundle();
    }

    public String getName2() {
        return name;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public InterruptFlag getInterruptFlag() {
        return interruptFlag;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }

    public void stop() {
        KGSvLog.d("==TaskLog==", " stop  " + name);
        if (null == future)
            return;
        // cancel(true) drops a task still queued in a pool and interrupts it if it is running;
        // without a Future, as for tasks run inline, stop only logs.
        boolean isCancel = future.cancel(true);
        KGSvLog.d("==TaskLog==", " stop isCancel = " + isCancel);
    }

    protected void recordCost(long cost) {
        this.cost = cost;

        TaskLog.logCost(name, cost);

        if (costMonitor != null) {
            costMonitor.recordCost(name, cost);
        }
    }

    private void setState(int state) {
        this.state = state;
        TaskLog.logState(name, state);
    }

    /**
     * 给Task设置一个Future对象，主要用于异步执行中的任务stop被调用时候。因存在线程池，Task执行停止的时候
     * 数据已经在堵塞队列中，等待启动task，所以需要将Future的执行取消掉
     *
     * @param future Future对象
     */
    public void setFuture(Future<?> future) {
        this.future = future;
    }


    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public boolean isNetError() {
        return netError;
    }

    /**
     * Unlike setErrorDetail, this keeps netError as it was.
     */
    public void setError(int errCode, String errorMsg) {
        this.errorCode = errCode;
        this.errorMsg = errorMsg;
    }

    public void setErrorDetail(boolean netErr, int errCode, String errorMsg) {
        this.netError = netErr;
        this.errorCode = errCode;
        this.errorMsg = errorMsg;
    }

    /**
     * check the task valid,default is true
     * if your task need some value,you can override the method to check it.
     *
     * @return whether the task is valid
     */
    public boolean isValid() {
        return true;
    }
}
