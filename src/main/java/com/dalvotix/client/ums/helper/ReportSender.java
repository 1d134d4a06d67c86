/*
 * Sends one report through HttpReporter, but only when the device has network. It first records
 * the current network state as policy 1 or 0, then reads that policy back to decide whether to
 * report. Exceptions from any step are printed and swallowed, so callers never see them.
 */
package com.dalvotix.client.ums.helper;

import android.content.Context;
import android.text.TextUtils;

import com.dalvotix.client.ums.report.HttpReporter;
import com.dalvotix.client.util.AppUtil;
import com.dalvotix.client.ums.util.ReportCallback;

import java.util.Map;

public class ReportSender {

    public static void send(final Context context,
                            final String reportKey,
                            final String reportValue,
                            final Map<String, String> values,
                            final ReportCallback.Listener listener){

        try {
            if(!AppUtil.isNetworkAvailable(context)) {
                // commit in setReportPolicy writes synchronously, so the read just below already
                // sees this value.
                ReportPolicy.setReportPolicy(context, 0);
            }else {
                ReportPolicy.setReportPolicy(context, 1);
            }

            int policy = ReportPolicy.getReportPolicy(context);
            if(policy == 1) {
                // A null or empty key sends nothing, and the key is lowercased before reporting.
                if(!TextUtils.isEmpty(reportKey)){
                    ReportCallback.Result result = HttpReporter.report(context,reportKey.toLowerCase(),reportValue, values,listener);
                    if(result == null || !result.isSuccess()) {// 上报失败
                        discard(reportKey);
                    }
                }
            }else {
                discard(reportKey);
            }

        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 未发送的记录直接丢弃
    private static void discard(String reportKey) {
    }
}
