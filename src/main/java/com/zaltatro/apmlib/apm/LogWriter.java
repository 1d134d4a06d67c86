package com.zaltatro.apmlib.apm;

/**
 * An APM event's settings as an entry to record: its type, which times it measures, whether it
 * is sent by itself, and the share of events that are sampled (-1 for all).
 */
abstract class LogWriter {

    int type;
    boolean needStaticDelayTime;
    boolean needStaticLoadTime;
    boolean autoSendStatic;
    boolean needAutoSetEndTime;
    float pickupPercent = -1;

    protected abstract String getEventName();
}
