/*
 * Reports gift wall analytics events through BiDataReportUtil, with one static method per event.
 * Each method passes a fixed event id string and an action name, either click or exposure. Methods
 * that take arguments put them into a new HashMap under fixed keys and call
 * reportActionWithParams; the others call reportAction with no map. The class keeps no state, so
 * the methods can be called in any order from any caller that holds the values.
 */
package com.dalvotix.client.myhome.giftwall;

import java.util.HashMap;
import java.util.Map;

import com.dalvotix.client.ums.BiDataReportUtil;

/**
 * 礼物墙UMS统计点
 */
public class GiftWallUmsTracker {
    /**
     * Sends event 20001 with its argument under key fo. trackFansFoExposure, trackFoExposure and
     * trackRankFoExposure send the same key under ids 20012, 20017 and 20021, so choose the method
     * by event id, not by its parameter.
     */
    public static void trackFansExposure(String fo){
        // A fresh map on every call means no report sees another call's parameters. A null
        // argument is stored as a null value, because HashMap accepts null values.
        Map<String,Object> params = new HashMap<>();
        params.put("fo",fo);
        BiDataReportUtil.reportActionWithParams("20001","exposure",params);
    }

    public static void trackGiftWallClick(){
        BiDataReportUtil.reportAction("20002","click");
    }

    public static void trackTypeExposure(String type){
        Map<String,Object> params = new HashMap<>();
        params.put("type",type);
        BiDataReportUtil.reportActionWithParams("20003","exposure",params);
    }

    /**
     * trackStyleClick sends the same two keys, sty and type, under 20014 instead of 20004.
     */
    public static void trackStyleTypeClick(String sty, String type){
        Map<String,Object> params = new HashMap<>();
        params.put("sty",sty);
        params.put("type",type);
        BiDataReportUtil.reportActionWithParams("20004","click",params);
    }

    public static void trackButtonClick(){
        BiDataReportUtil.reportAction("20005","click");
    }

    public static void trackListTypeExposure(String type){
        Map<String,Object> params = new HashMap<>();
        params.put("type",type);
        BiDataReportUtil.reportActionWithParams("20006","exposure",params);
    }

    /**
     * Sends the second argument under key ivar1, while trackIvarClick sends its second argument
     * under ivar with id 20015, so the key name is what tells the two payloads apart.
     */
    public static void trackTypeIvarClick(String type,String  ivar1){
        Map<String,Object> params = new HashMap<>();
        params.put("type",type);
        params.put("ivar1",ivar1);
        BiDataReportUtil.reportActionWithParams("20007","click",params);
    }

    public static void trackRankClick(){
        BiDataReportUtil.reportAction("20008","click");
    }

    public static void trackReceiveClick(){
        BiDataReportUtil.reportAction("20010","click");
    }

    public static void trackSendClick(){
        BiDataReportUtil.reportAction("20011","click");
    }

    public static void trackFansFoExposure(String fo){
        Map<String,Object> params = new HashMap<>();
        params.put("fo",fo);
        BiDataReportUtil.reportActionWithParams("20012","exposure",params);
    }

    public static void trackTypeClick(String type){
        Map<String,Object> params = new HashMap<>();
        params.put("type",type);
        BiDataReportUtil.reportActionWithParams("20013","click",params);
    }

    public static void trackStyleClick(String sty,String type){
        Map<String,Object> params = new HashMap<>();
        params.put("sty",sty);
        params.put("type",type);
        BiDataReportUtil.reportActionWithParams("20014","click",params);
    }

    /**
     * Called from the fans rank list with the activity's tab and the clicked user's uid as a
     * string.
     */
    public static void trackIvarClick(String type,String ivar){
        Map<String,Object> params = new HashMap<>();
        params.put("type",type);
        params.put("ivar",ivar);
        BiDataReportUtil.reportActionWithParams("20015","click",params);
    }

    public static void trackGiftDetailClick(){
        BiDataReportUtil.reportAction("20016","click");
    }

    public static void trackFoExposure(String fo){
        Map<String,Object> params = new HashMap<>();
        params.put("fo",fo);
        BiDataReportUtil.reportActionWithParams("20017","exposure",params);
    }

    /**
     * Called when an avatar in the short fan strip is tapped.
     */
    public static void trackBeanClick(){
        BiDataReportUtil.reportAction("20020","click");
    }

    public static void trackRankFoExposure(String fo){
        Map<String,Object> params = new HashMap<>();
        params.put("fo",fo);
        BiDataReportUtil.reportActionWithParams("20021","exposure",params);
    }

    public static void trackTipClick(){
        BiDataReportUtil.reportAction("20022","click");
    }

    public static void trackShareClick(){
        BiDataReportUtil.reportAction("20023","click");
    }

    /**
     * Called by the gift list when a different gift is selected, with the gift id.
     * trackIvar1ClickB sends the same single key under 20026 instead.
     */
    public static void trackIvar1Click(String ivar1){
        Map<String,Object> params = new HashMap<>();
        params.put("ivar1",ivar1);
        BiDataReportUtil.reportActionWithParams("20024","click",params);
    }

    /**
     * The two values go under ivar1 and ivar2, but a HashMap does not keep insertion order, so the
     * reporter may see them in either order.
     */
    public static void trackIvar12Click(String ivar1,String ivar2){
        Map<String,Object> params = new HashMap<>();
        params.put("ivar1",ivar1);
        params.put("ivar2",ivar2);
        BiDataReportUtil.reportActionWithParams("20025","click",params);
    }

    public static void trackIvar1ClickB(String ivar1){
        Map<String,Object> params = new HashMap<>();
        params.put("ivar1",ivar1);
        BiDataReportUtil.reportActionWithParams("20026","click",params);
    }

    /**
     * Exposure events without parameters use reportAction, just like the parameterless clicks.
     */
    public static void trackBannerExposure(){
        BiDataReportUtil.reportAction("20027","exposure");
    }

    public static void trackRuleClick(){
        BiDataReportUtil.reportAction("20028","click");
    }

    public static void trackEntryExposure(){
        BiDataReportUtil.reportAction("20029","exposure");
    }

    public static void trackHelpClick(){
        BiDataReportUtil.reportAction("20030","click");
    }

}
