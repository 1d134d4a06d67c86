/*
 * Starts an external library's initialization through SolutionPayload.execute and records whether
 * it succeeded. The lock guards the initializing flag so only one start runs at a time. On
 * success, the instance registers itself as the result callback, and b keeps the latest
 * OrderCheckResult. Construction calls init, so the first getInstance triggers the start.
 */
package com.zaltatro.common.dfid.utils;

import android.content.Context;

import com.zaltatro.framework.component.base.BaseApplication;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.permissions.PermissionUtils;

import dualsim.common.OrderCheckResult;
import dualsim.common.d_2;
import dualsim.common.e;
import pelmelix.common.a_2;

class SimManager implements d_2.a_2 {
    private boolean initSuccess;
    private OrderCheckResult orderCheckResult;

    private static volatile SimManager INSTANCE = null;
    private final Object lock;
    private Context context;
    /**
     * True from the moment a start is claimed until its task finishes, whether it succeeded or
     * not.
     */
    private boolean initializing;

    private SimManager(Context context) {
        this.initSuccess = false;
        this.lock = new Object();
        this.initializing = false;
        this.context = context.getApplicationContext();

        init();
    }

    public static SimManager getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (DualSimDetector.class) {
                if (INSTANCE == null) {
                    INSTANCE = new SimManager(context);
                }
            }
        }

        return INSTANCE;
    }

    /**
     * The logging setup runs only when the logger flag is on. The anonymous callback forwards each
     * string it receives to KGLog under the sim_info tag.
     */
    private void init() {
        if (KingCardLogger.enabled) {
            a_2.a().a(KingCardLogger.enabled);

            a_2.a().a(new e() {
                @Override
                public void a(String s) {
                    if (KingCardLogger.enabled) {
                        KGLog.i("sim_info", "KcSdkManager:" + s);
                    }
                }
            });
        }

        startPelmelixInit();
    }

    boolean isInitialized() {
        return initSuccess && a_2.a().b(BaseApplication.getBaseContext()).a();
    }

    private void startPelmelixInit() {
        // Returning before the lock leaves initializing false, so a later retryInit can start once
        // permission is granted.
        if (!PermissionUtils.hasPhoneStatePermission()) {
            return;
        }

        synchronized (lock) {
            if (initSuccess || initializing) {
                if (KingCardLogger.enabled) {
                    KingCardLogger.log("isInitSuc:" + initSuccess + "isIniting:" + initializing);
                }

                return;
            }

            initializing = true;
        }

        SolutionPayload.execute(new Runnable() {
            @Override
            public void run() {
                initSuccess = a_2.a().a(context);

                if (initSuccess) {
                    a_2.a().c(BaseApplication.getBaseContext()).a(SimManager.this);
                }

                // initializing is cleared under the lock after either outcome, which lets a failed
                // start be retried.
                synchronized (lock) {
                    if (KingCardLogger.enabled) {
                        KingCardLogger.log("reset isInitSuc:" + initSuccess);
                    }

                    initializing = false;
                }
            }
        });
    }

    /**
     * Skips when offline or already initialized; otherwise init repeats the logging setup before
     * trying the start again.
     */
    void retryInit() {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            return;
        }

        if (initSuccess || isInitialized()) {
            return;
        }

        init();
    }

    @Override
    public void a(OrderCheckResult orderCheckResult) {
    }

    @Override
    public void b(OrderCheckResult orderCheckResult) {
        if (KGLog.DEBUG) {
            KGLog.i("zzm-log-imsi", "fetchPhone:" + (orderCheckResult != null ? orderCheckResult.toString() : "null"));
        }

        this.orderCheckResult = orderCheckResult;
    }

}
