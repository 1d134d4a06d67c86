/*
 * Adapts the recording module's analytics callback to the app's UmsDataReportUtil, using the
 * application context.
 */
package com.dalvotix.client.videorecord.bridge;

import com.zaltatro.coolshot.config.ModuleProvider;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.util.UmsDataReportUtil;

import java.util.Map;

public class EventReporterImpl implements ModuleProvider.AnalyticsHandler {
    @Override
    public void onEvent(String eventId) {
        // Routes through trackEvent with null params so both entry points share one reporting
        // path.
        trackEvent(eventId, null);
    }

    @Override
    public void trackEvent(String eventId, Map<String, String> params) {
        //统计
        UmsDataReportUtil.onEvent(MyApplication.getContext(), eventId, params);
    }
}
