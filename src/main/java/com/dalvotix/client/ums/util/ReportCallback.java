package com.dalvotix.client.ums.util;

/**
 * The outcome of one UMS report send (HttpReporter.report) and the listener told about it.
 */
public class ReportCallback {

    public interface Listener {
        void onReportResult(Result result);
    }

    public static class Result {
        private final boolean success;
        private final int httpCode;

        public Result(boolean success, int httpCode) {
            this.success = success;
            this.httpCode = httpCode;
        }

        public boolean isSuccess() {
            return success;
        }

        public int getHttpCode() {
            return httpCode;
        }
    }
}
