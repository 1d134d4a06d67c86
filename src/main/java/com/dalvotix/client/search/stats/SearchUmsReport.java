/*
 * Sends BI report events for the search page through BiDataReportUtil, each with a fixed numeric
 * string id and an action kind of either exposure or click. Methods that carry data build a fresh
 * HashMap per call and pass it as the parameter map, so calls share nothing. reportFirstClick and
 * reportSecondClick send only the id and action through reportAction. All methods are static and
 * independent, so call order is up to the caller.
 */
package com.dalvotix.client.search.stats;

import com.dalvotix.client.ums.BiDataReportUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 搜索页面统计(新的BI统计)
 */
public class SearchUmsReport {
    /**
     * 进入搜索页时上报
     * 参数含义：该用户当天进来的次数
     */
    public static void reportFoExposure(String fo) {
        Map<String, Object> reportParamMap = new HashMap<>();
        reportParamMap.put("fo", fo);//该用户当天进来的次数
        BiDataReportUtil.reportActionWithParams(
                "10001",
                "exposure",
                reportParamMap);
    }

    /**
     * 在到达搜索结果页面时上报
     * 参数含义：
     * {"state":"搜索统计在 3 个状态中至少有 1 个有效点击 (有效点击状态任意tab): 2，否则为 1",
     * "type":"搜索方式(共4种):
     * 1.（详细搜索页面中在没有搜索结果时，跳转到搜索中间页中的搜索方式）,
     * 2.（通过详细搜索框搜索，但该搜索框与详细搜索页中的搜索框无关）,
     * 3.（详细搜索框中的搜索按钮搜索）,
     * 4.（通过搜索框中的搜索按钮搜索）",
     * "kw1":"输入的搜索关键词"}
     */
    public static void reportTypeStateExposure(String type, String state, String kwName) {
        // The three values are passed through as given; HashMap accepts null, so a missing keyword
        // is still put under kw1 as a null value.
        Map<String, Object> reportParamMap = new HashMap<>();
        reportParamMap.put("type", type);
        reportParamMap.put("state", state);
        reportParamMap.put("kw1", kwName);

        BiDataReportUtil.reportActionWithParams(
                "10002",
                "exposure",
                reportParamMap);
    }

    /**
     * 选择搜索类型时上报
     * 参数含义：选择的搜索类型, 1为原创， 2为翻唱， 3为伴奏， 4为用户
     */
    public static void reportTypeClick(String type, String ivar) {
        // The type and ivar strings are sent as given under the keys type and ivar1, with no check
        // against the listed values.
        Map<String, Object> reportParamMap = new HashMap<>();
        reportParamMap.put("type", type);
        reportParamMap.put("ivar1", ivar);
        BiDataReportUtil.reportActionWithParams(
                "10003",
                "click",
                reportParamMap);
    }

    /**
     * 热门词搜索时上报
     * 参数含义：点击热门搜索的关键词
     */
    public static void reportHotKeywordClick(String kwName) {
        // The four keyword reports, ids 10004 to 10007, differ only in id and each send the
        // keyword under kw1.
        Map<String, Object> reportParamMap = new HashMap<>();
        reportParamMap.put("kw1", kwName);
        BiDataReportUtil.reportActionWithParams(
                "10004",
                "click",
                reportParamMap);
    }

    /**
     * 推荐词搜索时上报
     * 参数含义：点击关键词搜索
     */
    public static void reportSuggestKeywordClick(String kwName) {
        Map<String, Object> reportParamMap = new HashMap<>();
        reportParamMap.put("kw1", kwName);
        BiDataReportUtil.reportActionWithParams(
                "10005",
                "click",
                reportParamMap);
    }

    /**
     * 历史搜索词搜索时上报
     * 参数含义：点击历史搜索的搜索词
     */
    public static void reportHistoryKeywordClick(String kwName) {
        Map<String, Object> reportParamMap = new HashMap<>();
        reportParamMap.put("kw1", kwName);
        BiDataReportUtil.reportActionWithParams(
                "10006",
                "click",
                reportParamMap);
    }

    /**
     * 结果页点击历史搜索词搜索时上报
     * 参数含义：在搜索结果页点击历史搜索词搜索
     */
    public static void reportResultKeywordClick(String kwName) {
        Map<String, Object> reportParamMap = new HashMap<>();
        reportParamMap.put("kw1", kwName);
        BiDataReportUtil.reportActionWithParams(
                "10007",
                "click",
                reportParamMap);
    }

    /**
     * Sends only id 10008 and the click action, with no parameter map.
     */
    public static void reportFirstClick() {
        BiDataReportUtil.reportAction("10008", "click");
    }

    public static void reportSecondClick() {
        BiDataReportUtil.reportAction("10009", "click");
    }
}
