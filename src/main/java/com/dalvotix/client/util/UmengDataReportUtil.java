/*
 * Forwards analytics events to MobclickAgent through several onEvent overloads, one onEventValue
 * wrapper and a key/value helper, and in debug builds echoes each event under the "umengEvent" log
 * tag. The calls keep no state and may be made in any order.
 */
package com.dalvotix.client.util;

import android.content.Context;

import com.zaltatro.framework.component.debug.KGLog;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class UmengDataReportUtil {
    public static void onEvent(Context context, String eventId){
        MobclickAgent.onEvent(context, eventId);
        if (KGLog.isDebug()){
            KGLog.d("umengEvent", "eventId = " + eventId);
        }
    }
    /**
     * In debug mode every map entry is logged before sending, so the map must be non-null then. An
     * argument typed as HashMap binds to the HashMap overload below instead, which logs the whole
     * map as one toString line.
     */
    public static void onEvent(Context context, String eventId, Map<String, String> map){
        if (KGLog.isDebug()){
            KGLog.d("umengEvent", "eventId = " + eventId);
            for (String key : map.keySet()){
                KGLog.d("umengEvent", "key = " + key + " value=" + map.get(key));
            }
        }
        MobclickAgent.onEvent(context, eventId, map);
    }

    /**
     * eventId here is a string resource id. It is resolved to its text twice: once for sending and
     * once more for the debug log.
     */
    public static void onEvent(Context context, int eventId){
        MobclickAgent.onEvent(context, context.getResources().getString(eventId));
        if (KGLog.isDebug()){
            KGLog.d("umengEvent", "eventId = " + context.getResources().getString(eventId));
        }
    }

    public static void onEvent(Context applicationContext, String eventId, String value) {
        MobclickAgent.onEvent(applicationContext,eventId,value);
        if (KGLog.isDebug()){
            KGLog.d("umengEvent", "eventId = " + eventId+" ,value = " + value);
        }
    }

    public static void onEvent(Context applicationContext, String eventId, HashMap<String, String> hashMap) {
        MobclickAgent.onEvent(applicationContext,eventId,hashMap);
        if (KGLog.isDebug()){
            KGLog.d("umengEvent", "eventId = " + eventId+" ,map = " + hashMap.toString());
        }
    }
    /**
     * The int is sent as the event's numeric value next to the attribute map, and is logged as
     * duration.
     */
    public static void onEventValue(Context applicationContext, String liveApplauseclick, HashMap<String, String> hashMap, int i) {
        MobclickAgent.onEventValue(applicationContext,liveApplauseclick,hashMap,i);
        if (KGLog.isDebug()){
            KGLog.d("umengEvent", "eventId = " + liveApplauseclick+" ,map = " + hashMap.toString()+" ,duration = " + i);
        }
    }
    /**
     * Wraps the single pair in a new map. Unlike the other overloads, this one writes no debug
     * log.
     */
    public static void onEvent(Context context, String eventId, String key, String value) {
        Map<String,String> map = new HashMap<>();
        map.put(key, value);
        MobclickAgent.onEvent(context,eventId,map);
    }
}
