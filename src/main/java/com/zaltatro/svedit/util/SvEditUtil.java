/*
 * Holds audio track index constants and a clamp that maps an offset onto -5 to 5.
 */
package com.zaltatro.svedit.util;

public class SvEditUtil {

   public @interface TrackIndex {

        /**
         * 人声音轨
         */
        int VOICE_TRACK = 0;
        /**
         * 伴奏音轨
         */
        int ACCOMPANY_TRACK = 1;
    }

    /**
     * Clamps the offset to 0 through 10 and then shifts it down by 5, so 7 becomes 2, 12 becomes 5
     * and -3 becomes -5.
     */
    public static int clampOffset(int offset) {
        if (offset > 10) {
            offset = 10;
        }

        if (offset < 0) {
            offset = 0;
        }

        return offset - 5;
    }

}
