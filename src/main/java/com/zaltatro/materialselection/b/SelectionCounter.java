/*
 * Static tallies shared across the whole process: the summed duration of accepted videos, the
 * number of selected items, and a flag. reset() puts all three back to zero and false.
 */
package com.zaltatro.materialselection.b;

public class SelectionCounter {
    public static long totalDuration;
    public static int itemCount;
    public static boolean exceeded;

    public static void reset() {
        totalDuration = 0;
        itemCount = 0;
        exceeded = false;
    }
}
