/*
 * Finds the current process's name by matching its pid in ActivityManager's list of running
 * processes.
 */
package com.zaltatro.framework.component.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * 应用进程相关工具
 */
public class AppCommonUtil {

    /**
     * 当前进程名；查不到时返回 null
     */
    public static String getCurrentProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return null;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return null;
        }
        // Returns the first entry whose pid equals ours; a missing service, a null list or no
        // match all give null.
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.pid == pid) {
                return info.processName;
            }
        }
        return null;
    }
}
