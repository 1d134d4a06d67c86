/*
 * Sends analytics events for the visitor tab screens through BiDataReportUtil, with one static,
 * stateless method per event. Methods with fields build a new HashMap on each call. Four of them
 * treat sty as optional and add it only when TextUtils.isEmpty reports it non-empty; otherwise the
 * event goes out without a "sty" key. Exposure methods send "exposure" and the rest send "click".
 */
package com.dalvotix.client.myhome.visitor.stats;

import android.text.TextUtils;

import com.dalvotix.client.ums.BiDataReportUtil;

import java.util.HashMap;
import java.util.Map;

public class VisitorTabStats {
    public static void exposeTab() {
        BiDataReportUtil.reportAction("11001", "exposure");
    }

    public static void reportTabType(String type) {
        Map<String, Object> extParams = new HashMap<>();
        extParams.put("type", type);
        BiDataReportUtil.reportActionWithParams("11002", "click", extParams);
    }

    public static void reportTabEnter() {
        BiDataReportUtil.reportAction("11005", "click");
    }

    public static void reportTabLeave() {
        BiDataReportUtil.reportAction("11006", "click");
    }

    /**
     * Parameter names do not match keys: ivar3 goes out as "tab", ivar2 as "type" and ivar1 as
     * "ivar1".
     */
    public static void reportTabSongClick(String sty, String ivar1, String ivar2, String ivar3) {
        Map<String, Object> extParams = new HashMap<>();
        extParams.put("tab", ivar3);
        // sty is only sent when it is non-empty; null or "" leaves the key out.
        if (!TextUtils.isEmpty(sty)) {
            extParams.put("sty", sty);
        }
        extParams.put("type", ivar2);
        extParams.put("ivar1", ivar1);
        BiDataReportUtil.reportActionWithParams("11007", "click", extParams);
    }

    /**
     * Same optional-sty rule as reportTabSongClick; with sty null, the map holds only "type" and
     * "ivar1".
     */
    public static void reportTabSortClick(String sty, String ivar1, String ivar2) {
        Map<String, Object> extParams = new HashMap<>();
        if (!TextUtils.isEmpty(sty))
            extParams.put("sty", sty);
        extParams.put("type", ivar2);
        extParams.put("ivar1", ivar1);
        BiDataReportUtil.reportActionWithParams("11008", "click", extParams);
    }

    /**
     * Every field here is put unconditionally, so a null tab stays in the map as a null value
     * under "tab" rather than being left out.
     */
    public static void reportTabFilterClick(String tab, String ivar1, String ivar2) {
        Map<String, Object> extParams = new HashMap<>();
        extParams.put("tab", tab);
        extParams.put("ivar1", ivar1);
        extParams.put("type", ivar2);
        BiDataReportUtil.reportActionWithParams("11009", "click", extParams);
    }

    public static void reportTabTypeAlt(String type) {
        Map<String, Object> extParams = new HashMap<>();
        extParams.put("type", type);
        BiDataReportUtil.reportActionWithParams("11038", "click", extParams);
    }

    public static void reportTabTypeSecond(String type) {
        Map<String, Object> extParams = new HashMap<>();
        extParams.put("type", type);
        BiDataReportUtil.reportActionWithParams("11039", "click", extParams);
    }


    public static void exposeTabSection() {
        BiDataReportUtil.reportAction("11041", "exposure");
    }

    public static void reportTabIndex(int index) {
        Map<String, Object> extParams = new HashMap<>();
        // index is boxed to an Integer, so ivar1 carries a number here, as in
        // VisitorListStats.reportListIndexClick.
        extParams.put("ivar1", index);
        BiDataReportUtil.reportActionWithParams("11042", "click", extParams);
    }

    /**
     * Same fields and optional sty as reportTabSortClick, sent under 11052 instead of 11008.
     */
    public static void reportTabStyClick(String sty, String ivar1, String ivar2) {
        Map<String, Object> extParams = new HashMap<>();
        if (!TextUtils.isEmpty(sty))
            extParams.put("sty", sty);
        extParams.put("type", ivar2);
        extParams.put("ivar1", ivar1);
        BiDataReportUtil.reportActionWithParams("11052", "click", extParams);
    }

    /**
     * The widest field set in this class: tab, ivar1, ivar2 as "type" and ivar3 as "svar1" are
     * always put, and sty is added last only when non-empty. For example, sty "" sends four keys
     * and sty "x" sends five.
     */
    public static void reportTabFullClick(String sty, String tab, String ivar1, String ivar2, String ivar3) {
        Map<String, Object> extParams = new HashMap<>();
        extParams.put("tab", tab);
        extParams.put("ivar1", ivar1);
        extParams.put("type", ivar2);
        extParams.put("svar1", ivar3);
        if (!TextUtils.isEmpty(sty))
            extParams.put("sty", sty);
        BiDataReportUtil.reportActionWithParams("11053", "click", extParams);
    }

    public static void exposeTabFo(String fo) {
        Map<String, Object> extParams = new HashMap<>();
        // fo is the only field and is sent with the "exposure" action.
        extParams.put("fo", fo);
        BiDataReportUtil.reportActionWithParams("11046", "exposure", extParams);
    }

    public static void reportTabTypeThird(String type) {
        Map<String, Object> extParams = new HashMap<>();
        extParams.put("type", type);
        BiDataReportUtil.reportActionWithParams("11047", "click", extParams);
    }

    public static void reportTabConfirm() {
        BiDataReportUtil.reportAction("11048", "click");
    }


}
