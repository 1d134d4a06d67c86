package com.dalvotix.client.myhome.visitor;

import android.content.Context;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.util.UmengDataReportUtil;

/**
 * Umeng events of the props shop and of the visitor works list. Their event ids are not known,
 * so each event is reported under the name of its method.
 */
public class PropsTracker {

    public static void track(Context context) {
        UmengDataReportUtil.onEvent(context, "props_track");
    }

    public static void trackBuy(String action) {
        UmengDataReportUtil.onEvent(MyApplication.getContext(), "props_buy", action);
    }

    public static void trackDressUp(String action) {
        UmengDataReportUtil.onEvent(MyApplication.getContext(), "props_dress_up", action);
    }

    public static void trackMyPropsTab() {
        UmengDataReportUtil.onEvent(MyApplication.getContext(), "props_my_props_tab");
    }

    public static void trackPlayAll(Context context) {
        UmengDataReportUtil.onEvent(context, "visitor_works_play_all");
    }

    public static void trackTypeSwitch(Context context, String songType) {
        UmengDataReportUtil.onEvent(context, "visitor_works_type_switch", songType);
    }

    public static void trackVisit(Context context) {
        UmengDataReportUtil.onEvent(context, "visitor_visit");
    }
}
