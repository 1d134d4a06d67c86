/*
 * Click reporters: each method passes its own fixed event id and the action "click" to
 * BiDataReporter.report, takes no arguments and keeps no state.
 */
package com.dalvotix.client.ums.events;

import com.dalvotix.client.ums.BiDataReporter;

public class ClickEventShortcuts {

    public static void trackClick11() {
        BiDataReporter.report("11", "click");
    }

    public static void trackClick12() {
        BiDataReporter.report("12", "click");
    }

    public static void trackClick13() {
        BiDataReporter.report("13", "click");
    }

    public static void trackClick14() {
        BiDataReporter.report("14", "click");
    }

    public static void trackClick15() {
        BiDataReporter.report("15", "click");
    }
}
