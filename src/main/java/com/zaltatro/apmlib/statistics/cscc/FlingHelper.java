// Stands in for the CSCC statistics SDK's service locator: the statistics service is not part of this build, so there is no service and nothing is sent.
package com.zaltatro.apmlib.statistics.cscc;

import com.zaltatro.apmlib.cscc.binder.ICsccManagerService;

public final class FlingHelper {

    private FlingHelper() {
    }

    public static ICsccManagerService getService() {
        return null;
    }
}
