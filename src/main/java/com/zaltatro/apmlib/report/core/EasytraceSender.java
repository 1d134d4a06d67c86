/*
 * Wraps a parameter map in a CsccEntity with the given type and passes it to CsccClient.report,
 * returning that result. Any Exception or Error yields false instead of propagating.
 */
package com.zaltatro.apmlib.report.core;

import com.zaltatro.apmlib.ApmLog;
import com.zaltatro.apmlib.cscc.binder.CsccClient;
import com.zaltatro.svapm.core.statistics.cscc.entity.CsccEntity;

import java.util.HashMap;

public class EasytraceSender {
    public static boolean send(final HashMap<String, Object> paramsMap, final int cscType) {
        try {
            return CsccClient.report(new CsccEntity(cscType, null, paramsMap, false, 1), true);
        } catch (Exception e) {
            // Logs only when debug logging is on, and the exception detail itself is not logged.
            if (ApmLog.debugEnabled) {
                ApmLog.error("EasytraceSender", "exception throwed");
            }
            return false;
        } catch (java.lang.Error e) {
            e.printStackTrace();
        }
        return false;
    }

}
