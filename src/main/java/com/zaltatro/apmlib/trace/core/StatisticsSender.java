/*
 * Wraps a parameter map into a CsccEntity with the given appId and reports it through CsccClient.
 * It returns the report result, or false when an Exception or Error is thrown.
 */
package com.zaltatro.apmlib.trace.core;

import com.zaltatro.apmlib.ApmLog;
import com.zaltatro.apmlib.cscc.binder.CsccClient;
import com.zaltatro.svapm.core.statistics.cscc.entity.CsccEntity;

import java.util.HashMap;

public class StatisticsSender {

    public static boolean send(HashMap<String, Object> params, int appId) {
        boolean ret;
        try {
            ret = CsccClient.report(new CsccEntity(appId, null, params, false, 1), true);
        } catch (Exception e) {
            e.printStackTrace();
            if (ApmLog.debugEnabled) {
                ApmLog.debug("EasytraceSender", "exception throwed");
            }
            ret = false;
        } catch (Error error) {
            error.printStackTrace();
            ret = false;
        }
        return ret;
    }



}
