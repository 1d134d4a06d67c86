package com.zaltatro.common.dfid.utils;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.zaltatro.framework.component.base.BaseApplication;

/**
 * IMSI lookup for Android 10 and later, where the telephony ids are read through the privacy
 * wrapper: slot 0 is the default card; the second slot is not read.
 */
public class ImsiIdentifyHelper {

    public static class ImsiResult {
        public String imsi0;
        public String dataStatus0;
        public String imsi1;
        public String dataStatus1;

        @Override
        public String toString() {
            return "ImsiResult{imsi0='" + imsi0 + "', dataStatus0='" + dataStatus0
                    + "', imsi1='" + imsi1 + "', dataStatus1='" + dataStatus1 + "'}";
        }
    }

    /** Null below Android 10 or without a telephony service, so the caller reads it itself. */
    public static ImsiResult getImsiResultApi29() {
        if (Build.VERSION.SDK_INT < 29) {
            return null;
        }
        TelephonyManager tm = (TelephonyManager) BaseApplication.getBaseContext()
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return null;
        }
        ImsiResult result = new ImsiResult();
        result.imsi0 = ImsiProvider.getImsi();
        result.dataStatus0 = String.valueOf(tm.getDataState());
        return result;
    }
}
