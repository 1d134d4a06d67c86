package com.dalvotix.client.param;

import android.content.Context;

import java.util.HashMap;

/**
 * Static-only class; attachParams has no body, so it never reads the context or the map.
 */
public class ParamSetter {
    /** Intentionally leaves the map unchanged. */
    public static void attachParams(Context context, HashMap<String, String> map){
    }
}
