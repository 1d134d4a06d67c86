/*
 * Static helpers that each send one fixed event code, paired with its event type, to
 * BiDataReporter. They hold no state, so callers invoke them directly.
 */
package com.dalvotix.client.musicbox.ui;

import com.dalvotix.client.ums.BiDataReporter;

public class UnsupportReporter {
    public static void reportFirstClick(){
        BiDataReporter.report("2101", "click");
    }
    /**
     * Exposure events pair with the click events above and use the event type "exposure".
     */
    public static void reportFirstExposure(){
        BiDataReporter.report("2102", "exposure");
    }
    public static void reportSecondClick(){
        BiDataReporter.report("2103", "click");
    }
    public static void reportSecondExposure(){
        BiDataReporter.report("2104", "exposure");
    }
    public static void reportThirdClick(){
        BiDataReporter.report("2105", "click");
    }
    public static void reportFourthClick(){
        BiDataReporter.report("2106", "click");
    }
    public static void reportFifthClick(){
        BiDataReporter.report("2107", "click");
    }
}
