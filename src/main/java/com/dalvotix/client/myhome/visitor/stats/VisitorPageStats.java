/*
 * Sends fixed analytics events for the visitor and "me" pages through BiDataReportUtil. Each
 * numbered method passes the number in its own name as the event id, with "exposure" for the
 * expose methods and "click" for the report methods. Only reportPage6502 and reportPage6505 add a
 * field. The named on*Click methods and recordPageShow send events without fields. Nothing is
 * stored, so the methods can be called in any order.
 */
package com.dalvotix.client.myhome.visitor.stats;

import com.dalvotix.client.ums.BiDataReportUtil;

import java.util.HashMap;
import java.util.Map;

public class VisitorPageStats {
    public static void exposePage6501() {
        BiDataReportUtil.reportAction("6501", "exposure");
    }

    public static void reportPage6502(int pos) {
        Map<String, Object> extParams = new HashMap<>();
        // pos is sent as an int under "type", so this field holds a number, not the string values
        // the other stats classes send under "type".
        extParams.put("type", pos);
        BiDataReportUtil.reportActionWithParams("6502", "click", extParams);
    }

    /**
     * Takes no position, so this click carries no type field, unlike 6502 and 6505 on either side
     * of it.
     */
    public static void reportPage6504() {
        BiDataReportUtil.reportAction("6504", "click");
    }

    public static void reportPage6505(int pos) {
        Map<String, Object> extParams = new HashMap<>();
        // Same shape as reportPage6502: an int pos sent as "type", here under event 6505.
        extParams.put("type", pos);
        BiDataReportUtil.reportActionWithParams("6505", "click", extParams);
    }

    public static void reportPage6506() {
        BiDataReportUtil.reportAction("6506", "click");
    }

    public static void exposePage6507() {
        BiDataReportUtil.reportAction("6507", "exposure");
    }

    public static void reportPage6508() {
        BiDataReportUtil.reportAction("6508", "click");
    }

    public static void exposePage6509() {
        BiDataReportUtil.reportAction("6509", "exposure");
    }

    public static void reportPage6510() {
        BiDataReportUtil.reportAction("6510", "click");
    }

    public static void exposePage6511() {
        BiDataReportUtil.reportAction("6511", "exposure");
    }

    public static void reportPage6512() {
        BiDataReportUtil.reportAction("6512", "click");
    }

    public static void reportPage6513() {
        BiDataReportUtil.reportAction("6513", "click");
    }

    public static void exposePage6514() {
        BiDataReportUtil.reportAction("6514", "exposure");
    }

    public static void reportPage6515() {
        BiDataReportUtil.reportAction("6515", "click");
    }

    public static void exposePage6516() {
        BiDataReportUtil.reportAction("6516", "exposure");
    }

    public static void reportPage6517() {
        BiDataReportUtil.reportAction("6517", "click");
    }

    public static void exposePage6518() {
        BiDataReportUtil.reportAction("6518", "exposure");
    }

    public static void reportPage6519() {
        BiDataReportUtil.reportAction("6519", "click");
    }

    public static void reportPage6521() {
        BiDataReportUtil.reportAction("6521", "click");
    }

    public static void reportPage6522() {
        BiDataReportUtil.reportAction("6522", "click");
    }

    public static void reportPage6523() {
        BiDataReportUtil.reportAction("6523", "click");
    }

    public static void reportPage6524() {
        BiDataReportUtil.reportAction("6524", "click");
    }

    public static void reportPage6525() {
        BiDataReportUtil.reportAction("6525", "click");
    }

    public static void reportPage6527() {
        BiDataReportUtil.reportAction("6527", "click");
    }

    public static void reportPage6528() {
        BiDataReportUtil.reportAction("6528", "click");
    }

    public static void reportPage6529() {
        BiDataReportUtil.reportAction("6529", "click");
    }

    public static void reportPage6530() {
        BiDataReportUtil.reportAction("6530", "click");
    }

    public static void reportPage6531() {
        BiDataReportUtil.reportAction("6531", "click");
    }

    /**
     * The 8001/8002 pair follows the same split as the 65xx methods: exposePage8001 sends
     * "exposure" and reportPage8002 sends "click".
     */
    public static void exposePage8001() {
        BiDataReportUtil.reportAction("8001", "exposure");
    }

    public static void reportPage8002() {
        BiDataReportUtil.reportAction("8002", "click");
    }

    /*
     * Clicks on the "me" page entries; their event ids are not known, so each is reported under
     * its own name.
     */
    public static void onActivityClick() {
        BiDataReportUtil.reportAction("onActivityClick", "click");
    }

    public static void onDownloadClick() {
        BiDataReportUtil.reportAction("onDownloadClick", "click");
    }

    public static void onDynamicClick() {
        BiDataReportUtil.reportAction("onDynamicClick", "click");
    }

    public static void onFansClick() {
        BiDataReportUtil.reportAction("onFansClick", "click");
    }

    public static void onFansMedalClick() {
        BiDataReportUtil.reportAction("onFansMedalClick", "click");
    }

    public static void onFollowClick() {
        BiDataReportUtil.reportAction("onFollowClick", "click");
    }

    public static void onLatelyClick() {
        BiDataReportUtil.reportAction("onLatelyClick", "click");
    }

    public static void onLocalClick() {
        BiDataReportUtil.reportAction("onLocalClick", "click");
    }

    public static void onProfileClick() {
        BiDataReportUtil.reportAction("onProfileClick", "click");
    }

    public static void onPurchaseClick() {
        BiDataReportUtil.reportAction("onPurchaseClick", "click");
    }

    public static void onSongListMoreClick() {
        BiDataReportUtil.reportAction("onSongListMoreClick", "click");
    }

    public static void onTaoClick() {
        BiDataReportUtil.reportAction("onTaoClick", "click");
    }

    public static void onVipClick() {
        BiDataReportUtil.reportAction("onVipClick", "click");
    }

    public static void onVisitorClick() {
        BiDataReportUtil.reportAction("onVisitorClick", "click");
    }

    public static void onWealthClick() {
        BiDataReportUtil.reportAction("onWealthClick", "click");
    }

    public static void onWorkClick() {
        // Like the other name-keyed methods, it passes only the action "click" and no field map.
        BiDataReportUtil.reportAction("onWorkClick", "click");
    }

    /** The page came into view; event id not known, so reported under its name. */
    public static void recordPageShow() {
        BiDataReportUtil.reportAction("recordPageShow", "exposure");
    }
}
