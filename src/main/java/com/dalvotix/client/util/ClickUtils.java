/*
 * Debounces taps with one timestamp shared by every caller in the process.
 */
package com.dalvotix.client.util;

public class ClickUtils {
    private ClickUtils(){

    }

    private static final int DEFAULT_INTERVAL = 500;
    private static long sLastClickTime;

    /**
     * Returns true for a call within interval ms of the last accepted one, and only accepted calls
     * move the timestamp; a negative interval means 500, and a gap of 0 or less counts as not
     * fast.
     */
    public static boolean checkFastClick(int interval){
        long nowTime = System.currentTimeMillis();
        interval = interval<0?DEFAULT_INTERVAL:interval;
        long millSeconds = nowTime - sLastClickTime;
        if(0<millSeconds &&millSeconds < interval){
            return true;
        }
        sLastClickTime = nowTime;
        return false;
    }

    public static boolean checkFastClick(){
        return checkFastClick(DEFAULT_INTERVAL);
    }

}
