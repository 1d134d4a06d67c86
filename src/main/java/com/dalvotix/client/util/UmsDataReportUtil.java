/*
 * Sends events to UmsAgent through overloads that pick the report call from what is passed: a bare
 * id, a label, a label with a list, or a parameter map. In debug builds each event is also logged
 * under "umsEvent". getShareTypeName separately translates share platform codes into small
 * numbers.
 */
package com.dalvotix.client.util;

import android.content.Context;

import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.ums.UmsAgent;

import java.util.List;
import java.util.Map;

public class UmsDataReportUtil {
    public static void onEvent(Context context, String eventId){
        if (KGLog.isDebug()){
            KGLog.d("umsEvent", "eventId = " + eventId);
        }
        UmsAgent.reportEvent(context, eventId);

    }

    public static void onEvent(Context context, String eventId, String value, List<String> list) {

        KGLog.d("umsEvent", "eventId = " + eventId);
        if (KGLog.isDebug()){
            if (list!=null)
            for (String key : list){
                KGLog.d("umsEvent", "key = " + key + " value=" + key);
            }
            KGLog.d("umsEvent", "value = " + value);
        }
        // A null or empty list falls back to a label-only report, so reportEventWithList is only
        // reached with a non-empty list.
        if(list==null||list.isEmpty()){
            UmsAgent.reportEventWithLabel(context, eventId, value);
        }else{
            UmsAgent.reportEventWithList(context, eventId, value, list);
        }

    }

    public static void onEvent(Context applicationContext, String eventId, String value) {
        if (KGLog.isDebug()){
            KGLog.d("umsEvent", "eventId = " + eventId+" ,value = " + value);
        }
        UmsAgent.reportEventWithLabel(applicationContext, eventId, value);
    }

    /**
     * The int is turned into its decimal text and sent as an ordinary label; for example, 42
     * becomes "42".
     */
    public static void onEvent(Context applicationContext, String eventId, int value) {
        if (KGLog.isDebug()){
            KGLog.d("umsEvent", "eventId = " + eventId+" ,value = " + value);
        }
        UmsAgent.reportEventWithLabel(applicationContext, eventId, String.valueOf(value));
    }

    /**
     * The "statistics" entry is removed from the caller's own map and sent as the event value,
     * with the rest sent as params. For example, {"statistics":"a","x":"1"} reports value "a" with
     * {"x":"1"}, and the caller's map keeps only x. Without that key the value is null. A map
     * holding only that key still goes through reportEventWithParams, with empty params. A null or
     * empty map reports a bare event instead.
     */
    public static void onEvent(Context applicationContext, String eventId, Map<String, String> hashMap) {
        if (hashMap != null && hashMap.size() > 0) {
            String value = null;
            if (hashMap.containsKey("statistics")) {
                value = hashMap.get("statistics");
                hashMap.remove("statistics");
            }
            UmsAgent.reportEventWithParams(applicationContext, eventId, value, hashMap);
            if (KGLog.isDebug()){
                KGLog.d("umsEvent", "eventId = "+eventId+" ,value = " + value );
            }
        } else {
            onEvent(applicationContext, eventId);
        }
    }

    /**
     * Maps 102 to 106 onto 1 to 5, 101 onto 6 and 107 onto 7; any other code returns -1.
     */
    public static int getShareTypeName(int shareType) {
        int shareTypeName = -1;
        switch (shareType) {
            case 102:
                shareTypeName = 1;
                break;
            case 103:
                shareTypeName = 2;
                break;
            case 104:
                shareTypeName = 3;
                break;
            case 105:
                shareTypeName = 4;
                break;
            case 106:
                shareTypeName = 5;
                break;
            case 101:
                shareTypeName = 6;
                break;
            case 107:
                shareTypeName = 7;
                break;
        }
        return shareTypeName;
    }
}
