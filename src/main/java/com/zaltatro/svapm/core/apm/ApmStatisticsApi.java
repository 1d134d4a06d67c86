/*
 * Contract shared by ApmManager and ApmStatisticsMgr for ending, querying and annotating
 * measurements keyed by ApmData, and for reporting network quality. Each end method takes the end
 * time from which the matching duration is computed.
 */
package com.zaltatro.svapm.core.apm;

import com.zaltatro.apmlib.apm.NetQualityEntity;

public interface ApmStatisticsApi {
    void onEnd(ApmData data, long currentTime);

    void onEndRequest(ApmData data, long currentTime);

    void onEndLoadViews(ApmData data, long currentTime);

    boolean isStarted(ApmData data);

    boolean hasStartTime(ApmData data);

    boolean hasRequestTime(ApmData data);

    void addKeyValue(ApmData data, String key, String value);

    void checkStaticOverAndSend(ApmData data);

    void reportNetQuality(NetQualityEntity entity);
}
