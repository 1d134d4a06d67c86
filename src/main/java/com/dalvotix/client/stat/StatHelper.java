/*
 * Accepts a context and an event parameter map and does nothing with them.
 */
package com.dalvotix.client.stat;

import android.content.Context;

import java.util.HashMap;

public class StatHelper {

    public static void reportEvent(Context context, HashMap<String, String> params) {

    }

}
