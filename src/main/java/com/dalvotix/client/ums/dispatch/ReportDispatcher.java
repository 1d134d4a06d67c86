/*
 * Sends one report according to connectivity. Each call stores policy 1 when the network is
 * available and 0 otherwise, then reads the policy back. Under policy 1 a non-empty report is
 * handed to HttpReporter; under policy 0, or when sending fails, saveLocally gets the id. Any
 * Exception inside is caught and printed, not passed to the caller.
 */
package com.dalvotix.client.ums.dispatch;

import android.content.Context;
import android.text.TextUtils;

import com.dalvotix.client.ums.report.HttpReporter;
import com.dalvotix.client.util.AppUtil;
import com.dalvotix.client.ums.util.ReportCallback;

import java.util.Map;

public class ReportDispatcher {

    public static void sendReport(Context context, String reportId, String eventData, Map<String, String> tagMap, ReportCallback.Listener callback) {
        try {
            // The policy is rewritten on every call, so the stored value reflects the connectivity
            // at the most recent send.
            if (!AppUtil.isNetworkAvailable(context)) {
                PolicyStore.setPolicy(context, 0);
            } else {
                PolicyStore.setPolicy(context, 1);
            }

            if (PolicyStore.getPolicy(context) == 1) {
                // With policy 1, a null or empty reportId is neither sent nor saved.
                if (!TextUtils.isEmpty(reportId)) {
                    // Only the sent id is lowercased; saveLocally still receives the original
                    // casing.
                    ReportCallback.Result res = HttpReporter.report(context, reportId.toLowerCase(), eventData, tagMap,callback);
                    // A null result is treated as a failure, the same as an unsuccessful one.
                    if (res == null || !res.isSuccess()) {
                        saveLocally(reportId);
                    }
                }
            } else {
                saveLocally(reportId);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void saveLocally(String reportId) {
    }
}
