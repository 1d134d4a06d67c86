/*
 * Static entry point that hands the map on to BackgroundServiceUtils.sendEncryptedMap unchanged.
 */
package com.dalvotix.client.service;

import android.content.Context;

import java.util.HashMap;

public class BackgroundServiceHelper {

    public static void sendEncryptedMap(Context context, HashMap<String, String> map) {
        BackgroundServiceUtils.sendEncryptedMap(context, map);
    }

}
