/*
 * Singleton that decides whether an event entry is sampled. A preset result from its
 * CoverController base takes priority; otherwise it draws against the entry's pickup percentage.
 */
package com.zaltatro.apmlib.apm;

import com.zaltatro.apmlib.ApmLog;

public class ApmSampler extends CoverController {
    private static volatile ApmSampler instance;

    public static ApmSampler getInstance() {
        if (instance == null) {
            synchronized (ApmSampler.class) {
                if (instance == null) {
                    instance = new ApmSampler();
                }
            }
        }
        return instance;
    }

    /**
     * ThumbnailAdapter.init runs once, when the singleton is first created.
     */
    private ApmSampler() {
        super(null, null);
        ThumbnailAdapter.init();
    }


    boolean shouldSample(ApmDataEnum.EventEntry entry) {
        // The type string is used only in the debug log line.
        String key = String.valueOf(entry.type);

        int retPick = 0;
        // A preset result returns straight away and skips both the draw and the debug log.
        if (hasPresetResult()) {
            return getPresetResult();
        } else if (isPicked(entry.pickupPercent)) {
            retPick = 1;
        } else {
            retPick = -1;
        }
        if (ApmLog.debugEnabled) {
            ApmLog.debug(tag, "type@" + key + "is retPick@" + retPick);
        }

        if (1 == retPick) {
            return true;
        } else if (-1 == retPick) {
            return false;
        } else {
            ThumbnailAdapter.record("retPick@" + retPick);
            return false;
        }
    }
}
