/*
 * Builds and caches an ImsiInfo for the device behind a process-wide instance. buildImsiInfo picks
 * a source by phone-state permission and SIM availability, while refreshImsiInfo always takes the
 * card info held by ImsiIdentifyManager. Both run under one lock and overwrite the shared imsiInfo
 * field. Only the manager path, through getCachedImsiInfo, updates simType and sourceType, so
 * getSimType reflects the last such call.
 */
package com.zaltatro.common.dfid.utils;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.zaltatro.framework.component.base.BaseApplication;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.permissions.PermissionUtils;

public class ImsiProvider {
    /**
     * 0 until the first setDoubleSim call, then 2 for dual SIM and 1 otherwise.
     */
    private int simType;
    /**
     * Count, 0 to 2, of slots holding a valid IMSI at the last cached read.
     */
    private int sourceType;
    private ImsiInfo imsiInfo;
    private final Object lock;
    private Context context;

    private static volatile ImsiProvider INSTANCE = null;

    public ImsiProvider(Context context) {
        this.lock = new Object();
        this.context = context.getApplicationContext();
    }

    /**
     * Double-checked creation relies on INSTANCE being volatile. The context matters only on the
     * first call; later arguments are ignored.
     */
    public static ImsiProvider getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (ImsiProvider.class) {
                if (INSTANCE == null) {
                    INSTANCE = new ImsiProvider(context);
                }
            }
        }

        return INSTANCE;
    }

    public ImsiInfo refreshImsiInfo() {
        synchronized (lock) {
            imsiInfo = getCachedImsiInfo();
            return imsiInfo;
        }
    }

    public ImsiInfo buildImsiInfo() {
        synchronized (lock) {
            if (PermissionUtils.hasPhoneStatePermission()) {
                if (ImsiIdentifyManager.getInstance(context).isSimAvailable()) {
                    imsiInfo = getCachedImsiInfo();
                } else {
                    imsiInfo = new ImsiInfo();

                    ImsiIdentifyHelper.ImsiResult imsiResult = ImsiIdentifyHelper.getImsiResultApi29();
                    // The result always goes into slot 0. Slot 1 wins when both its IMSI and data
                    // status are present, then slot 0 when its IMSI is present, then slot 1's IMSI
                    // alone. If all are empty, the fields stay null, but the method still returns
                    // here and skips the fallback below.
                    if (imsiResult != null) {
                        if (!TextUtils.isEmpty(imsiResult.imsi1) && !TextUtils.isEmpty(imsiResult.dataStatus1)) {
                            imsiInfo.setImsi0(imsiResult.imsi1);
                            imsiInfo.setDataState0(imsiResult.dataStatus1);
                        } else if (!TextUtils.isEmpty(imsiResult.imsi0)) {
                            imsiInfo.setImsi0(imsiResult.imsi0);
                            imsiInfo.setDataState0(imsiResult.dataStatus0);
                        } else if (!TextUtils.isEmpty(imsiResult.imsi1)) {
                            imsiInfo.setImsi0(imsiResult.imsi1);
                            imsiInfo.setDataState0(imsiResult.dataStatus1);
                        }

                        if (KGLog.DEBUG) {
                            KGLog.i("zzm-log", "单卡 mImsiInfo:" + imsiInfo + " result:" + imsiResult.toString());
                        }

                        return imsiInfo;
                    }

                    // The fallback reads the IMSI directly. Its data state becomes the decimal
                    // text of getDataState, or stays empty when the service is absent or the call
                    // throws.
                    String imsi = getImsi();
                    String dataState = "";
                    TelephonyManager telephonyManager = null;

                    try {
                        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

                        if (null != telephonyManager) {
                            dataState = "" + telephonyManager.getDataState();
                        }
                    } catch (SecurityException e) {
                        KGLog.uploadException(e);
                        // 此处捕获异常，使用默认值，不阻止主流程
                    } catch (Throwable e) {
                    }

                    imsiInfo.setImsi0(imsi);
                    imsiInfo.setDataState0(dataState);
                }
            } else {
                // Without phone-state permission every string is set empty rather than left null.
                imsiInfo = new ImsiInfo();
                imsiInfo.setImsi0("");
                imsiInfo.setDataState0("");
                imsiInfo.setImsi1("");
                imsiInfo.setDataState1("");
                imsiInfo.setDoubleSim(false);
            }

            return imsiInfo;
        }
    }

    private ImsiInfo getCachedImsiInfo() {
        ImsiInfo imsiInfo = ImsiIdentifyManager.getInstance(context).getDeviceCardInfo();
        if (imsiInfo == null) {
            imsiInfo = new ImsiInfo();
        }

        // Example: a valid imsi0 and an all-zero imsi1 give sourceType 1. A null card info becomes
        // an empty ImsiInfo, so sourceType is 0 and simType 1.
        int sourceType = 0;
        if (isValidImsi(imsiInfo.getImsi0())) {
            sourceType++;
        }
        if (isValidImsi(imsiInfo.getImsi1())) {
            sourceType++;
        }

        setSourceType(sourceType);
        setDoubleSim(imsiInfo.isDoubleSim());

        return imsiInfo;
    }

    private boolean isValidImsi(String imsi) {
        // 空值或全0的IMSI视为无效
        return !TextUtils.isEmpty(imsi) && !"000000000000000".equals(imsi);
    }

    public int getSimType() {
        return this.simType;
    }

    public void setDoubleSim(boolean isDoubleSim) {
        this.simType = isDoubleSim?2:1;
    }

    public void setSourceType(int type) {
        this.sourceType = type;
    }

    public static String getImsi() {
        String imsi = "";

        try {
            TelephonyManager tm = (TelephonyManager) BaseApplication.getBaseContext()
                    .getSystemService(Context.TELEPHONY_SERVICE);

            // Returns empty text unless the SIM is ready and the lookup returns non-null. A
            // SecurityException is reported and also yields empty text; other exceptions
            // propagate.
            if (null != tm && tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
                String id = com.zaltatro.android.qmethod.pandoraex.c.e.e(tm);

                if (id != null) {
                    imsi = id;
                }
            }
        } catch (SecurityException e) {
            KGLog.uploadException(e);
        }

        return imsi;
    }
}
