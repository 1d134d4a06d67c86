/*
 * Sends analytics events for dynamics, home pages and circles, each under a fixed event number.
 * Methods without data call reportAction with only the number and "click" or "exposure". The
 * others build a fresh map of named fields and call reportActionWithParams. The keys in use are
 * "xxid" for a feed or info id, "fo" for the referrer, "userid", "qzid", "tzid", "type", "svar1"
 * and "ivar1". The class holds no state, so calls can be made in any order.
 */
package com.dalvotix.client.interaction;

import com.dalvotix.client.interaction.entity.Dynamic;
import com.dalvotix.client.ums.BiDataReportUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 按事件编号上报动态、主页、圈子相关的点击与曝光
 */
public class DynamicUmsReporter {

    public static void reportExposure20107() {
        BiDataReportUtil.reportAction("20107", "exposure");
    }

    public static void reportClick20108() {
        BiDataReportUtil.reportAction("20108", "click");
    }

    public static void reportClick20109() {
        BiDataReportUtil.reportAction("20109", "click");
    }

    /**
     * The feed must be non-null because its id, type name and send type are read from it. The
     * caller's referrer goes under "fo".
     */
    public static void reportDynamicClick(Dynamic feed, String referrer) {
        Map<String, Object> params = new HashMap<>();
        params.put("xxid", feed.getId());
        params.put("type", feed.getTrueTypeName());
        params.put("svar1", feed.getSendType());
        params.put("fo", referrer);
        BiDataReportUtil.reportActionWithParams("20110", "click", params);
    }

    /**
     * "type" holds a fixed label. The feed id and the referrer are sent with event 20111.
     */
    public static void reportViewOriginal(String feedId, String referrer) {
        Map<String, Object> params = new HashMap<>();
        params.put("xxid", feedId);
        params.put("type", "查看原图");
        params.put("fo", referrer);
        BiDataReportUtil.reportActionWithParams("20111", "click", params);
    }

    /**
     * The given info string goes under "xxid" like a feed id, and the event is sent as an
     * exposure, not a click.
     */
    public static void reportExposureWithSource(String biinfo, String referrer) {
        Map<String, Object> params = new HashMap<>();
        params.put("xxid", biinfo);
        params.put("fo", referrer);
        BiDataReportUtil.reportActionWithParams("20112", "exposure", params);
    }

    /**
     * Sends the same fixed label as reportViewOriginal, but under event 20113 and without a
     * referrer.
     */
    public static void reportViewOriginalOnly(String biinfo) {
        Map<String, Object> params = new HashMap<>();
        params.put("xxid", biinfo);
        params.put("type", "查看原图");
        BiDataReportUtil.reportActionWithParams("20113", "click", params);
    }

    /**
     * Sends both the feed and the user, so one event ties a user tap to the feed it came from.
     */
    public static void reportUserClick(String feedId, String userId, String referrer) {
        Map<String, Object> params = new HashMap<>();
        params.put("xxid", feedId);
        params.put("userid", userId);
        params.put("fo", referrer);
        BiDataReportUtil.reportActionWithParams("20114", "click", params);
    }

    /**
     * The value goes under "svar1". reportIvarClick below uses "ivar1" with event 20116 instead.
     */
    public static void reportSvarClick(String actionType) {
        Map<String, Object> params = new HashMap<>();
        params.put("svar1", actionType);
        BiDataReportUtil.reportActionWithParams("20115", "click", params);
    }

    public static void reportIvarClick(String type) {
        Map<String, Object> params = new HashMap<>();
        params.put("ivar1", type);
        BiDataReportUtil.reportActionWithParams("20116", "click", params);
    }

    public static void reportTapEvent20117() {
        BiDataReportUtil.reportAction("20117", "click");
    }

    /**
     * Combines an id, an "ivar1" action value and the referrer under event 20118.
     */
    public static void reportIvarClickWithSource(String actionId, String action, String referrer) {
        Map<String, Object> params = new HashMap<>();
        params.put("xxid", actionId);
        params.put("ivar1", action);
        params.put("fo", referrer);
        BiDataReportUtil.reportActionWithParams("20118", "click", params);
    }

    public static void reportClick20119() {
        BiDataReportUtil.reportAction("20119", "click");
    }

    public static void reportUserIdClick(String target) {
        Map<String, Object> params = new HashMap<>();
        params.put("userid", target);
        BiDataReportUtil.reportActionWithParams("20121", "click", params);
    }

    /**
     * SendDynamicDialog calls this with the current user id and the label of the option that was
     * tapped.
     */
    public static void reportUserTypeClick(String userId, String type) {
        Map<String, Object> params = new HashMap<>();
        params.put("userid", userId);
        params.put("type", type);
        BiDataReportUtil.reportActionWithParams("20122", "click", params);
    }

    /**
     * Sent as an exposure event, unlike the click events for the same "userid" key.
     */
    public static void reportUserExposure(String userId) {
        Map<String, Object> params = new HashMap<>();
        params.put("userid", userId);
        BiDataReportUtil.reportActionWithParams("20123", "exposure", params);
    }

    public static void reportUserIdTap(String id) {
        Map<String, Object> params = new HashMap<>();
        params.put("userid", id);
        BiDataReportUtil.reportActionWithParams("20124", "click", params);
    }

    public static void reportClick20125() {
        BiDataReportUtil.reportAction("20125", "click");
    }

    /**
     * Sends a circle id together with a type string.
     */
    public static void reportQzTypeClick(String type, String qzId) {
        Map<String, Object> params = new HashMap<>();
        params.put("type", type);
        params.put("qzid", qzId);
        BiDataReportUtil.reportActionWithParams("20126", "click", params);
    }

    public static void reportQzIdClick20127(String qzid) {
        Map<String, Object> params = new HashMap<>();
        params.put("qzid", qzid);
        BiDataReportUtil.reportActionWithParams("20127", "click", params);
    }

    /**
     * Pairs the "tzid" value with its circle id in one event.
     */
    public static void reportTzQzClick(String tzid, String qzid) {
        Map<String, Object> params = new HashMap<>();
        params.put("tzid", tzid);
        params.put("qzid", qzid);
        BiDataReportUtil.reportActionWithParams("20128", "click", params);
    }

    /**
     * Events 20127, 20130, 20131 and 20133 each carry only a circle id and differ only in their
     * number.
     */
    public static void reportQzIdClick20130(String qzid) {
        Map<String, Object> params = new HashMap<>();
        params.put("qzid", qzid);
        BiDataReportUtil.reportActionWithParams("20130", "click", params);
    }

    public static void reportQzIdClick20131(String qzid) {
        Map<String, Object> params = new HashMap<>();
        params.put("qzid", qzid);
        BiDataReportUtil.reportActionWithParams("20131", "click", params);
    }

    public static void reportClick20132() {
        BiDataReportUtil.reportAction("20132", "click");
    }

    public static void reportQzIdClick20133(String qzid) {
        Map<String, Object> params = new HashMap<>();
        params.put("qzid", qzid);
        BiDataReportUtil.reportActionWithParams("20133", "click", params);
    }

	/**
	 * These last two events carry no fields.
	 */
	public static void reportAuthority20134() {
		BiDataReportUtil.reportAction("20134", "click");
	}

	public static void reportCount20135() {
		BiDataReportUtil.reportAction("20135", "click");
	}

}
