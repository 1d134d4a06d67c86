/*
 * Base application that works out which process it is running in from the process name, then runs
 * subclass setup hooks. onCreate calls the superclass, sets the process type, runs
 * initBaseProcessRes and initProcessRes on the calling thread, and then starts delayInitProcessRes
 * on a new thread after a 1.2 s sleep. It finally installs CrashHandler as the default
 * uncaught-exception handler. Subclasses can read getProcessType to decide what to set up, but
 * only after the type has been set.
 */
package com.zaltatro.android.player;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.zaltatro.framework.component.base.BaseApplication;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.component.utils.AppCommonUtil;

import java.util.concurrent.TimeoutException;

/**
 * 区分多个进程
 */
public abstract class MultiProcessApplication extends BaseApplication {
    /**
     * 前台页面
     */
    public static final int PROCESS_TYPE_FORE=1;
    /**
     * 其他页面
     */
    public static final int PROCESS_TYPE_OTHER=3;
    /**
     * 后台进程，例如播放器
     */
    public static final int PROCESS_TYPE_BACK=0;
    /**
     * 推送service
     */
    public static final int PROCESS_TYPE_PUSH=2;
    /**
     * Stays -1 until onCreate runs, and also for process names not listed in initProcessType.
     */
    private int processType = -1;

    public MultiProcessApplication(Application application, int lastVersionCode, boolean debugMode, long appStartupTimeFromZygote, long appStartupTimeFromBindApplication, Intent clickNotificationIntent) {
        super(application, lastVersionCode, debugMode, appStartupTimeFromZygote, appStartupTimeFromBindApplication, clickNotificationIntent);
    }

    public Application application;
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    @Override
    public void onCreate() {
        super.onCreate();
        initProcessType();

        initBaseProcessRes();
        initProcessRes();

        // The delayed hook runs off the main thread even if the sleep is interrupted; mainHandler
        // is available for posting work back to the main looper.
        toDelayInitProcessRes();
        // CrashHandler captures the previous default handler when it is constructed, so it can
        // forward to it. It is installed only after the init hooks have run.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());


    }

    private void toDelayInitProcessRes() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                delayInitProcessRes();
            }
        }).start();

    }
    public int getProcessType(){
        return this.processType;
    }
    private void initProcessType() {
        application = getApplication();
        String currentProcessName = getCurrentProcessName();
        KGLog.d("currentProcessName :" +currentProcessName );
        // Switching on a null name would throw, and any unmatched name leaves processType at -1.
        switch (currentProcessName) {
            case "com.dalvotix.client":
                processType = PROCESS_TYPE_FORE;
                break;
            case "com.dalvotix.client.player":
                processType = PROCESS_TYPE_BACK;
                break;
            case "com.dalvotix.client.background":
                processType = PROCESS_TYPE_PUSH;
                break;
            case "com.dalvotix.client:pushcore":
                processType = PROCESS_TYPE_OTHER;
                break;
            case "com.dalvotix.client:pushservice":
                processType = PROCESS_TYPE_OTHER;
                break;
        }
        // Collapse the raw process kinds: background -> BACK, push processes -> PUSH
        switch (processType) {
            case PROCESS_TYPE_FORE:
                break;
            case PROCESS_TYPE_BACK:
                break;
            // For example, "com.dalvotix.client.background" first becomes PUSH (2) and ends as
            // BACK (0), while the two push-service names go OTHER (3) to PUSH (2).
            case PROCESS_TYPE_PUSH:
                processType = PROCESS_TYPE_BACK;
                break;
            case PROCESS_TYPE_OTHER:
                processType = PROCESS_TYPE_PUSH;
                break;
        }
    }
    public Application getForeProcess() {
        return application;
    }

    public String getCurrentProcessName() {
        return AppCommonUtil.getCurrentProcessName(getApplication());
    }

    public abstract void initBaseProcessRes();

    public abstract void initProcessRes();


    public abstract void delayInitProcessRes();

    /**
     * Ignores a TimeoutException thrown on the FinalizerWatchdogDaemon thread and forwards every
     * other failure to the earlier default handler. If there was no earlier handler, the failure
     * is dropped.
     */
    public static class CrashHandler implements Thread.UncaughtExceptionHandler {
        private final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

        @Override
        public void uncaughtException(Thread thread, Throwable ex) {

            if (!(thread.getName().equals("FinalizerWatchdogDaemon") && ex instanceof TimeoutException)) {
                if (defaultHandler != null) {
                    defaultHandler.uncaughtException(thread, ex);
                }
            }
        }
    }
}
