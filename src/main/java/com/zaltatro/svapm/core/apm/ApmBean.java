/*
 * Times one measured operation and hands it off for reporting once the measurements it needs are
 * in. Each duration is an end time minus a recorded start, with -2 meaning "not recorded". After
 * each end callback, sendIfReady pushes the bean to ApmStatisticsMgr if the required request and
 * load durations are present. When autoSendStatic is false the callbacks only record, and
 * checkStaticOverAndSend must be called to compute the total from the current elapsed time and
 * attempt the send.
 */
package com.zaltatro.svapm.core.apm;

import android.os.SystemClock;

import com.zaltatro.svapm.common.utils.LogUtils;

import java.util.HashMap;

public abstract class ApmBean {
    // -2 表示尚未记录
    public int type = -2;
    public long totalTime = -2L;
    public long loadViewsTime = -2L;
    public long requestTime = -2L;
    public int state = 1;
    public boolean needRequestTime = false;
    public boolean needLoadTime = false;
    public boolean autoSendStatic = true;
    /**
     * A negative value makes ApmStatisticsMgr fall back to its process-wide sampling decision
     * instead of rolling with this percentage.
     */
    public float pickupPercent = (float) -1;
    public HashMap<String, String> externalParams;
    private long startTime = -2L;
    private long startRequestTime = -2L;

    protected abstract String getTag();

    public void onEnd(long currentTime) {
        LogUtils.verbose("vz-ApmBean", type + " onEnd currentTime" + currentTime);
        // Example: startTime 1000 and currentTime 1350 give totalTime 350. With no start recorded,
        // nothing is stored or sent.
        if (this.startTime != -2L) {
            this.totalTime = currentTime - this.startTime;
            if (this.autoSendStatic) {
                this.sendIfReady(true);
            }
        } else {
            LogUtils.debug("vz-ApmBean", type + " onEnd failed because startime " + this.startTime + " which:" + this.getTag());
        }

    }

    public void onEndLoadViews(long currentTime) {
        LogUtils.verbose("vz-ApmBean", type + " onEndLoadViews currentTime" + currentTime);
        if (this.startTime != -2L) {
            this.loadViewsTime = currentTime - this.startTime;
            if (this.autoSendStatic) {
                this.sendIfReady(true);
            }
        } else {
            LogUtils.debug("vz-ApmBean", type + " onEndLoadViews failed because startime " + this.startTime);
        }
    }

    public void onEndRequest(long currentTime) {
        LogUtils.verbose("vz-ApmBean", type + " onEndRequest currentTime" + currentTime);
        // Measured from the separate request start, not from startTime.
        if (startRequestTime != -2L) {
            this.requestTime = currentTime - this.startRequestTime;
            if (this.autoSendStatic) {
                this.sendIfReady(true);
            }
        } else {
            LogUtils.debug("vz-ApmBean", type + " onEndRequest failed because mStartRequestTime " + this.startRequestTime);
        }

    }

    private boolean sendIfReady(boolean shouldReport) {
        // Sends only when every required duration exists. For example, needRequestTime true with
        // requestTime still -2 returns false, and the bean stays pending until onEndRequest
        // supplies it.
        if (!this.needRequestTime || this.requestTime != -2L) {
            if (!this.needLoadTime || this.loadViewsTime != -2L) {
                ApmStatisticsMgr.pushStatistic(this);
                return true;
            }
        }

        return false;
    }

    public boolean checkStaticOverAndSend() {
        if (this.autoSendStatic) {
            LogUtils.debug("vz-ApmBean", "checkStaticOverAndSend failed because has setted autoSendStatic true");
            return false;
        } else {
            if (this.startTime != -2L) {
                // Uses SystemClock.elapsedRealtime, so startTime must come from the same clock for
                // the difference to mean anything.
                this.totalTime = SystemClock.elapsedRealtime() - this.startTime;
            }

            return this.sendIfReady(true);
        }
    }

    public boolean hasStartTime() {
        return this.startTime != -2L;
    }

    public boolean hasRequestTime() {
        return this.startRequestTime != -2L;
    }

    public String toString() {
        return "type:" + this.type + " [" + this.totalTime + "," + this.requestTime + "," + this.loadViewsTime + "] state " + this.state + ", mExternalParams " + this.externalParams + ";\t " + this.startTime + ", " + this.startRequestTime + ", mPickupPercent" + this.pickupPercent;
    }

    /**
     * Only the -2 sentinel counts as invalid; zero or other negative differences still pass.
     */
    public static boolean isValidTime(long time) {
        return time != -2L;
    }
}
