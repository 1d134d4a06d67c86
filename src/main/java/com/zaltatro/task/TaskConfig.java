/*
 * Fixed static settings: a 400 ms cost warning threshold and a debug switch that enables warning
 * toasts.
 */
package com.zaltatro.task;

public class TaskConfig {

    private static int threshold = 400;

    private static boolean debug = false;

    static int getThreshold() {
        return threshold;
    }

    static boolean isDebug() {
        return debug;
    }
}
