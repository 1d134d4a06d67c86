/*
 * Writes debug logs through android.util.Log only while the private enabled flag, which starts as
 * true, is set.
 */
package com.bravenor.kugouthirdpartlogin.f;

import android.util.Log;

public class Logger {


    private static boolean enabled = true;

    public static void debug(String tag,String log){
        if(enabled){
            Log.d(tag,log);
        }
    }
}
