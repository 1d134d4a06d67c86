package com.zaltatro.common.dfid.utils;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * The SIM card info of the device: whether a SIM is ready, and the IMSI and data state of the
 * default card. The second slot is not read, so imsi1 stays empty.
 */
public class ImsiIdentifyManager {

    private static volatile ImsiIdentifyManager instance;
    private final Context context;

    private ImsiIdentifyManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static ImsiIdentifyManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ImsiIdentifyManager.class) {
                if (instance == null) {
                    instance = new ImsiIdentifyManager(context);
                }
            }
        }
        return instance;
    }

    public boolean isSimAvailable() {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    /** The default card's info; null when there is no telephony service. */
    public ImsiInfo getDeviceCardInfo() {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return null;
        }
        ImsiInfo info = new ImsiInfo();
        info.setImsi0(ImsiProvider.getImsi());
        info.setDataState0(String.valueOf(tm.getDataState()));
        info.setImsi1("");
        info.setDataState1("");
        info.setDoubleSim(Build.VERSION.SDK_INT >= 23 && tm.getPhoneCount() > 1);
        return info;
    }
}
