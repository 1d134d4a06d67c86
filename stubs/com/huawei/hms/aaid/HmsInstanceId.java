// Stand-in for Huawei HMS push (not served; push service): only the members this project calls.
package com.huawei.hms.aaid;

import android.content.Context;

import com.huawei.hms.common.ApiException;

/** HMS cannot be reached: no token is ever issued. */
public class HmsInstanceId {
    /** Status code carried by the exception: the service is not available. */
    public static final int STATUS_NOT_AVAILABLE = -1;

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId();
    }

    public String getToken(String appId, String scope) throws ApiException {
        throw new ApiException(STATUS_NOT_AVAILABLE, "HMS push is not available");
    }
}
