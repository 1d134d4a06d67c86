/*
 * Describes one kind of measurement and drives its lifecycle through the ApmManager singleton. The
 * request type fixes which durations a report needs and whether it is sent automatically.
 * createBean copies those flags onto a fresh ApmDataBean, and getKey names the slot it occupies in
 * the manager's bean map. isRunning picks the check that fits the type, and end and addKeyValue do
 * nothing unless it passes, so a measurement must be running before it can be ended or annotated.
 */
package com.zaltatro.svapm.core.apm;

import android.os.SystemClock;
import android.text.TextUtils;

import com.zaltatro.svapm.common.utils.LogUtils;

public class ApmData {
    private int type;
    private String tag = "";
    private ApmData.ApmRequestType requestType;
    private boolean needStaticDelayTime;
    private boolean needStaticLoadTime;
    private boolean autoSendStatic;
    private float pickupPercent = 100.0F;

    ApmData(int type, ApmData.ApmRequestType requestType, float pickupPercent, String tag) {
        this.requestType = ApmRequestType.DATA_TIME;
        this.type = type;
        this.tag = tag;
        this.requestType = requestType;
        // Only LOAD_TIME needs a load duration and only DELAY_TIME needs a request duration; the
        // other types are ready as soon as onEnd runs.
        this.needStaticLoadTime = requestType == ApmRequestType.LOAD_TIME; // 是否需要静态化加载时间   只要是加载时间就需要
        this.needStaticDelayTime = requestType == ApmRequestType.DELAY_TIME; // 是否需要静态化时延    只要是时延就需要
        // RATE_TYPE is the only type that waits for an explicit checkStaticOverAndSend.
        this.autoSendStatic = requestType != ApmRequestType.RATE_TYPE; // 是否需要自动发送 不是 RATE_TYPE 类型的都自动发送
        this.pickupPercent = pickupPercent;
    }

    public ApmData(int type, ApmData.ApmRequestType requestType, float pickupPercent) {
        this(type, requestType, pickupPercent, "");
    }

    public int getType() {
        return this.type;
    }

    public boolean getNeedStaticDelayTime() {
        return this.needStaticDelayTime;
    }

    public boolean getNeedStaticLoadTime() {
        return this.needStaticLoadTime;
    }

    public boolean getAutoSendStatic() {
        return this.autoSendStatic;
    }

    public float getPickupPercent() {
        return this.pickupPercent;
    }

    public static ApmDataBean createBean(ApmData data, String key) {
        ApmDataBean bean = new ApmDataBean(key, data);
        bean.type = data.type;
        bean.needRequestTime = data.getNeedStaticDelayTime();
        bean.needLoadTime = data.getNeedStaticLoadTime();
        bean.autoSendStatic = data.getAutoSendStatic();
        bean.pickupPercent = data.getPickupPercent();
        return bean;
    }

    public static String getKey(ApmData data) {
        // Example: type 7 with tag "feed" gives "7_feed", and with an empty tag gives "7".
        // Instances sharing both values share one bean.
        return !data.tag.equals("") ? data.getType() + "_" + data.tag : String.valueOf(data.getType());
    }

    public String toString() {
        return "ApmData{mType=" + this.type + ", mTag='" + this.tag + ", mApmRequest=" + this.requestType + ", mNeedStaticDelayTime=" + this.needStaticDelayTime + ", mNeedStaticLoadTime=" + this.needStaticLoadTime + ", mAutoSendStatic=" + this.autoSendStatic + ", mPickupPercent=" + this.pickupPercent + '}';
    }

    public boolean isRunning() {
        boolean ret = false;
        // RATE_TYPE counts as running once a bean exists for the key. DELAY_TIME needs a request
        // start on that bean, and the other timed types need a start time.
        switch (this.requestType) {
            case RATE_TYPE:
                ret = ApmManager.getInstance().isStarted(this);
                break;
            case DATA_TIME:
            case LOAD_TIME:
            case RATE_TIME:
                ret = ApmManager.getInstance().hasStartTime(this);
                break;
            case DELAY_TIME:
                ret = ApmManager.getInstance().hasRequestTime(this);
                break;
            default:
                LogUtils.debug("Apm", "Apm...your reuqest type can not call this <isRunning> method");
        }

        return ret;
    }

    public void end() {
        if (this.isRunning()) {
            switch (this.requestType) {
                case RATE_TIME:
                case DATA_TIME:
                    // Stamps the end with the same elapsed-realtime clock used for the start
                    // times, so the durations stay consistent.
                    ApmManager.getInstance().onEnd(this, SystemClock.elapsedRealtime());
                    break;
                case DELAY_TIME:
                    ApmManager.getInstance().onEndRequest(this, SystemClock.elapsedRealtime());
                    break;
                case LOAD_TIME:
                    ApmManager.getInstance().onEndLoadViews(this, SystemClock.elapsedRealtime());
                    break;
                default:
                    LogUtils.debug("Apm", "Apm...your reuqest type can not call this <end> method");
            }

            // For RATE_TYPE the switch above only logs, so the send happens here, with the total
            // computed from the current time.
            if (!this.getAutoSendStatic()) {
                ApmManager.getInstance().checkStaticOverAndSend(this);
            }

        }
    }

    public void addKeyValue(String key, String value) {
        if (this.isRunning()) {
            ApmManager.getInstance().addKeyValue(this, key, value);
        }

    }

    public static class ApmDataBean extends ApmBean {
        private String key;
        public ApmData apmData;

        private ApmDataBean(String key, ApmData apmData) {
            this.key = key;
            this.apmData = apmData;
        }

        public String getKey() {
            if (!TextUtils.isEmpty(this.key)) {
                return this.key;
            } else {
                // Falls back to the type when no key was given; a negative type gives null.
                return this.type >= 0 ? String.valueOf(this.type) : null;
            }
        }

        protected String getTag() {
            return "";
        }
    }

    public static enum ApmRequestType {
        RATE_TYPE,
        DATA_TIME,
        LOAD_TIME,
        DELAY_TIME,
        RATE_TIME;

        private ApmRequestType() {
        }
    }
}
