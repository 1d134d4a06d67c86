/*
 * Ties click-count logging to the KGLog debug switch, read on each call.
 */
package com.zaltatro.framework.component.stats;

import com.zaltatro.framework.component.debug.KGLog;

/**
 * 本地点击计数日志的开关：只在调试模式下打开
 */
public class StatisticsSwitch {

    public static boolean isOn() {
        return KGLog.isDebug();
    }
}
