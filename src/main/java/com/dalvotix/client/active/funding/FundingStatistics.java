/*
 * Sends fixed analytics actions for the funding screens through BiDataReportUtil, with one static
 * method per UI event. Each method pairs its own code string with either an "exposure" or a
 * "click" label. The class holds no state, so callers such as MyFundingOrderParentFragment and
 * MyFundingAdapter can call any method at any time without setup. Only reportPageExposure uses
 * reportAction without a parameter map; every other method goes through reportActionWithParams
 * with a newly created map.
 */
package com.dalvotix.client.active.funding;

import com.dalvotix.client.ums.BiDataReportUtil;

import java.util.HashMap;

/**
 * A static-only helper. The code strings run from "20259" to "20281", one per method in
 * declaration order, so each event is identified by its method's own code.
 */
public class FundingStatistics {

    public static void reportPageExposure() {
        // Unlike the rest of the class, no map is passed here, so this event carries only its code
        // and label.
        BiDataReportUtil.reportAction("20259", "exposure");
    }

    public static void reportPayClick() {
        // The map is created empty on each call and is not filled before it is passed, so no extra
        // parameters go with this event. Fields for this event would have to be put into the map
        // before the report call.
        HashMap<String, Object> map = new HashMap<>();
        BiDataReportUtil.reportActionWithParams("20260", "click", map);
    }

    public static void reportCancelClick() {
        HashMap<String, Object> map = new HashMap<>();
        BiDataReportUtil.reportActionWithParams("20261", "click", map);
    }

    public static void reportRefundExposure() {
        HashMap<String, Object> map = new HashMap<>();
        BiDataReportUtil.reportActionWithParams("20262", "exposure", map);
    }

    public static void reportAddClick() {
        HashMap<String, Object> map = new HashMap<>();
        BiDataReportUtil.reportActionWithParams("20263", "click", map);
    }

    /**
     * 列表项点击
     */
    public static void reportItemClick() {
        // MyFundingAdapter calls this for every row click before its status checks run, so it is
        // sent even when the click only shows a toast.
        HashMap<String, Object> map = new HashMap<>();
        BiDataReportUtil.reportActionWithParams("20264", "click", map);
    }

    public static void reportRemindClick() {
        HashMap<String, Object> map = new HashMap<>();
        BiDataReportUtil.reportActionWithParams("20265", "click", map);
    }

    /**
     * 分享按钮点击
     */
    public static void reportShareClick() {
        HashMap<String, Object> map = new HashMap<>();
        // MyFundingAdapter calls this only after the share dialog is shown, so it is not sent when
        // the row's context is not an Activity.
        BiDataReportUtil.reportActionWithParams("20266", "click", map);
    }

    public static void reportSupportExposure() {
        HashMap<String, Object> map = new HashMap<>();
        BiDataReportUtil.reportActionWithParams("20267", "exposure", map);
    }

    /**
     * 全部TAB曝光
     */
    public static void reportAllTabExposure() {
        HashMap<String, Object> map = new HashMap<>();
        // MyFundingOrderParentFragment picks the five tab methods, from this one through
        // reportRefundTabExposure, by page position 0 through 4. Their meaning depends on that tab
        // order staying the same.
        BiDataReportUtil.reportActionWithParams("20268", "exposure", map);
    }

    /**
     * 待付款TAB曝光
     */
    public static void reportNoPayTabExposure() {
        HashMap<String, Object> map = new HashMap<>();
        BiDataReportUtil.reportActionWithParams("20269", "exposure", map);
    }

    /**
     * 待发货TAB曝光
     */
    public static void reportNoDeliveredTabExposure() {
        HashMap<String, Object> map = new HashMap<>();
        BiDataReportUtil.reportActionWithParams("20270", "exposure", map);
    }

    /**
     * 待收货TAB曝光
     */
    public static void reportDeliveredTabExposure() {
        HashMap<String, Object> map = new HashMap<>();
        BiDataReportUtil.reportActionWithParams("20271", "exposure", map);
    }

    /**
     * 退款TAB曝光
     */
    public static void reportRefundTabExposure() {
        HashMap<String, Object> map = new HashMap<>();
        BiDataReportUtil.reportActionWithParams("20272", "exposure", map);
    }

    public static void reportEditorRecommend() {
        HashMap<String, Object> map = new HashMap<>();
        BiDataReportUtil.reportActionWithParams("20273", "click", map);
    }

    public static void reportBannerClick() {
        HashMap<String, Object> map = new HashMap<>();
        BiDataReportUtil.reportActionWithParams("20274", "click", map);
    }

    public static void reportRecommendClick() {
        HashMap<String, Object> map = new HashMap<>();
        BiDataReportUtil.reportActionWithParams("20275", "click", map);
    }

    public static void reportSubmitClick() {
        HashMap<String, Object> map = new HashMap<>();
        BiDataReportUtil.reportActionWithParams("20276", "click", map);
    }

    public static void reportCopyClick() {
        HashMap<String, Object> map = new HashMap<>();
        BiDataReportUtil.reportActionWithParams("20277", "click", map);
    }

    public static void reportContactClick() {
        HashMap<String, Object> map = new HashMap<>();
        BiDataReportUtil.reportActionWithParams("20278", "click", map);
    }

    public static void reportFollowClick() {
        HashMap<String, Object> map = new HashMap<>();
        BiDataReportUtil.reportActionWithParams("20279", "click", map);
    }

    public static void reportShareDialogClick() {
        HashMap<String, Object> map = new HashMap<>();
        BiDataReportUtil.reportActionWithParams("20280", "click", map);
    }

    public static void reportResultExposure() {
        HashMap<String, Object> map = new HashMap<>();
        BiDataReportUtil.reportActionWithParams("20281", "exposure", map);
    }
}
