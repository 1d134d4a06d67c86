/*
 * Collects per-task run times keyed by task name, shared by a scheduler and its tasks, and
 * separately times one start-to-stop interval. A cost at or above the configured threshold posts a
 * toast on the main looper, but only when TaskConfig debug is on.
 */
package com.zaltatro.task;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.zaltatro.SvEnvInnerManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 用于统计每一个task执行的时间。
 */
class TaskCostMonitor {

    private Map<String, Long> costs = new HashMap<>();

    /**
     * Synchronized because tasks report from pool threads; a later task with the same name
     * overwrites the earlier entry, and a cost of 400 against a threshold of 400 already warns.
     */
    public synchronized void recordCost(String taskName, long cost) {
        if (cost >= TaskConfig.getThreshold()) {
            showWarning("AlphaTask %s run too long, cost time: %s", taskName, cost);
        }
        this.costs.put(taskName, cost);
    }

    public synchronized Map<String, Long> getCosts() {
        // Returns the live map, not a copy.
        return this.costs;
    }

    private long startTime;
    private long costTime;

    public void start() {
        startTime = System.currentTimeMillis();
    }

    public void stop() {
        costTime = System.currentTimeMillis() - startTime;
    }

    public long getCost() {
        return costTime;
    }

    private Handler handler;

    private void showWarning(final String msg, final Object... args) {
        if (TaskConfig.isDebug()) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    String t = args == null ? msg : String.format(msg, args);
                    android.widget.Toast.makeText(SvEnvInnerManager.getInstance().getContext(), t, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    private Handler getHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }
}
