/*
 * Formats milliseconds as mm:ss, e.g. 185000 gives 03:05; minutes can exceed two digits.
 */
package com.dalvotix.client.localmusic.scan;

public class DurationFormatter {

    public static String formatDuration(long duration) {
        String durationStr = "";
        durationStr = String.format("%02d:%02d", duration / 60000, (duration / 1000) % 60);
        return durationStr;
    }

}
