/*
 * Performs deferred per-process setup off the main thread. Each start runs MyApplication's
 * delayInitProcessRes on the IntentService worker thread. It logs the thread's name before that
 * call and the current process name after it. getCurrentProcessName finds this process by pid in
 * ActivityManager's running list and is used here only for that log.
 */
package com.dalvotix.client.service;

import android.app.ActivityManager;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.MyApplication;

import java.util.Iterator;
import java.util.List;

/**异步初始化所有子进程里面初始化的类
 */

public class InitIntentService extends IntentService {


    /**
     * The name passed to super labels the worker thread, which is the name the first log line
     * prints.
     */
    public InitIntentService() {
        super("InitIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        KGLog.d("MyApplication","InitIntentService  thread name :"+Thread.currentThread().getName());
        // Runs synchronously on the worker thread, so the next log line is written only after the
        // setup returns.
        MyApplication.getMyApplication().delayInitProcessRes();
        KGLog.d("MyApplication","InitIntentService getCurrentProcessName  "+getCurrentProcessName(getApplicationContext()));
    }

    /**
     * Returns the name of the running process whose pid equals this process's pid. It returns an
     * empty string when the list is null or empty, when no entry matches, or when any exception is
     * thrown; an exception is logged by its message only.
     */
    protected String getCurrentProcessName(Context context) {
        try {
            int pid = android.os.Process.myPid();
            ActivityManager manager = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> runningAppProcesses =
                    manager.getRunningAppProcesses();
            if (runningAppProcesses != null && runningAppProcesses.size() > 0) {
                Iterator<ActivityManager.RunningAppProcessInfo> iterator = runningAppProcesses.iterator();
                while (iterator.hasNext()) {
                    ActivityManager.RunningAppProcessInfo processInfo = iterator.next();
                    if (processInfo.pid == pid) {
                        return processInfo.processName;
                    }
                }
                return "";
            }
        }catch (Exception e){
            KGLog.d(e.getMessage());
        }

        return "";
    }

}
