/*
 * Single entry point that wraps each event in a SendTask. Events marked sync run on the caller's
 * thread, and all others go to the shared SendExecutor. The task marks the event immediate when
 * the app is not in the foreground, builds its parameter map and hands it to StatisticsSender with
 * the configured type.
 */
package com.zaltatro.apmlib.trace;

import com.zaltatro.apmlib.trace.core.StatisticsSender;
import com.zaltatro.apmlib.report.core.SendExecutor;
import com.zaltatro.apmlib.common.ApmConfig;
import com.zaltatro.apmlib.common.DeviceInfo;

import java.util.HashMap;

/**
 * 统计消息的分发中心
 */
public class TraceDispatcher {

    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance to other
     * threads.
     */
    private static volatile TraceDispatcher instance;

    public static TraceDispatcher getInstance() {

        if (instance == null) {
            synchronized (TraceDispatcher.class) {
                if (instance == null) {
                    instance = new TraceDispatcher();
                }
            }
        }

        return instance;
    }

    private TraceDispatcher() {
    }

    public void send(BaseTraceEvent event) {
        if (event != null) {
            dispatch(event);
        }
    }

    private void dispatch(BaseTraceEvent event) {

        SendTask sendTask = new SendTask(event);
        if (event.isSync()) {
            sendTask.run();
        } else {
            SendExecutor.getInstance().execute(sendTask);
        }

    }

    private static class SendTask implements Runnable {
        private BaseTraceEvent statistic;

        private SendTask(BaseTraceEvent statistic) {
            this.statistic = statistic;
        }

        @Override
        public void run() {
            try {
                if (!DeviceInfo.isAppInForeground(ApmConfig.getContext())) {
                    statistic.setImmediate();
                }
                HashMap<String, Object> map = statistic.toParamMap();
                if (map != null && map.size() > 0) {
                    StatisticsSender.send(map, ApmConfig.getInstance().getCsccType());
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }
}
