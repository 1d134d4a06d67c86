/*
 * Singleton entry point that wraps each report in a task. The task runs on the caller's thread or
 * on the shared SendExecutor pool, depending on the report's sync flag. It builds the parameter
 * map and hands it to EasytraceSender with the configured channel type.
 */
package com.zaltatro.apmlib.report;

import com.zaltatro.apmlib.common.ApmConfig;
import com.zaltatro.apmlib.common.DeviceInfo;
import com.zaltatro.apmlib.report.core.EasytraceSender;
import com.zaltatro.apmlib.report.core.SendExecutor;

import java.util.HashMap;

public class ReportManager {

    private static volatile ReportManager instance;

    private ReportManager() {
    }

    public static ReportManager getInstance() {
        if (null == instance) {
            synchronized (ReportManager.class) {
                if (null == instance) {
                    instance = new ReportManager();
                }
            }
        }

        return instance;
    }

    public void report(BaseReport report) {
        if (null == report) {
            return;
        }

        dispatch(report);
    }


    /**
     * A sync report is built and sent before report returns. Otherwise the call returns at once
     * and sending happens on a pool thread.
     */
    private void dispatch(BaseReport report) {
        ReportTask reportTask = new ReportTask(report);
        if (report.isSync()) {
            reportTask.run();
        } else {
            SendExecutor.getInstance().execute(reportTask);
        }
    }

    private static class ReportTask implements Runnable {

        private BaseReport target;

        private ReportTask(BaseReport target) {
            this.target = target;
        }

        @Override
        public void run() {
            try {
                // When the device check fails, the report is marked immediate before its
                // parameters are built.
                if (!DeviceInfo.isEnabled(ApmConfig.getContext())) {
                    target.setImmediate();
                }

                HashMap<String, Object> params = target.getParams();
                // Null or empty maps are not sent.
                if (params != null && params.size() > 0) {
                    EasytraceSender.send(params, ApmConfig.getInstance().getCsccType());
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
}
