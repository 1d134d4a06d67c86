/*
 * Forwards reports to the service obtained from FlingHelper and turns any failure into false.
 */
package com.zaltatro.apmlib.cscc.binder;

import com.zaltatro.apmlib.DatabaseHelper;
import com.zaltatro.apmlib.statistics.cscc.FlingHelper;
import com.zaltatro.svapm.core.statistics.cscc.entity.CsccEntity;

public class CsccClient {

    private static ICsccManagerService getService() throws Exception {
        return FlingHelper.getService();
    }

    public static boolean isAvailable() {
        try {
            return getService() != null;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * A null service surfaces here as a NullPointerException and, like remote errors, returns
     * false; stack traces print only when DatabaseHelper.debug is set.
     */
    public static boolean report(CsccEntity entity, boolean isRealtime) {
        try {
            return getService().report(entity, isRealtime);
        } catch (Exception e) {
            if (DatabaseHelper.debug) {
                e.printStackTrace();
            }
        }

        return false;
    }
}
