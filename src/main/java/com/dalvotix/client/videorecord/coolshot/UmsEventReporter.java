/*
 * Forwards the SDK's tracking events to UmsDataReportUtil with the application context. onEvent
 * without data passes a null map through trackEvent.
 */
package com.dalvotix.client.videorecord.coolshot;

import com.zaltatro.coolshot.config.AppServices;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.util.UmsDataReportUtil;

import java.util.Map;

/**
 * description：CoolShot打点
 */
public class UmsEventReporter implements AppServices.EventTracker {

    @Override
    public void onEvent(String eventId) {
        trackEvent(eventId, null);
    }

    @Override
    public void trackEvent(String eventId, Map<String, String> evenData) {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), eventId, evenData);
    }
}
