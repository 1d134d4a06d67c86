/*
 * Formats messages with String.format and sends them to KGSvLog under one fixed tag, at info or
 * error level.
 */
package com.zaltatro.materialselection;

import com.zaltatro.svcommon.utils.KGSvLog;

public class MaterialLog {
    public static void info(String message, Object... params) {
        KGSvLog.i("KGMaterialPicker", String.format(message, params));
    }

    public static void error(String message, Object... params) {
        KGSvLog.e("KGMaterialPicker", String.format(message, params));
    }
}
