/*
 * Reports analytics events for the pages in this package. Each static method sends one fixed event
 * id to BiDataReportUtil, with the action "exposure" or "click". Some methods also send a fresh
 * HashMap of parameters under the keys type, state and ehc. The class keeps no state, so calls can
 * come in any order. track(int) forwards to trackClick4101, and trackClick4116 sends nothing
 * unless its type is positive.
 */
package com.dalvotix.client.inducted.stats;

import java.util.HashMap;
import java.util.Map;

import com.dalvotix.client.ums.BiDataReportUtil;

/**
 * @Description 入驻相关页面的埋点上报
 */
@SuppressWarnings("WeakerAccess")
public class InductedEventTracker {

    public static void trackExposure4001() {
        BiDataReportUtil.reportAction("4001", "exposure");
    }

    public static void trackClick4002() {
        BiDataReportUtil.reportAction("4002", "click");
    }

    public static void trackClick4003() {
        BiDataReportUtil.reportAction("4003", "click");
    }


    public static void trackExposure4004() {
        BiDataReportUtil.reportAction("4004", "exposure");
    }


    public static void trackClick4005() {
        BiDataReportUtil.reportAction("4005", "click");
    }

    /**
     * Reports click 4006 and puts the string type into the map unchanged.
     */
    public static void onEventIdentityPageList(String type){
        Map<String,Object> map = new HashMap<>();
        map.put("type", type);
        BiDataReportUtil.reportActionWithParams("4006","click",map);
    }

    public static void trackExposure4007() {
        BiDataReportUtil.reportAction("4007", "exposure");
    }

    public static void trackClick4008() {
        BiDataReportUtil.reportAction("4008", "click");
    }


    /**
     * The int type is autoboxed into an Integer value in the Object map, unlike the String type
     * values sent by 4006 and 4104 to 4106.
     */
    public static void trackClick4101(int type) {
        Map<String,Object> map = new HashMap<>();
        map.put("type", type);
        BiDataReportUtil.reportActionWithParams("4101","click",map);
    }


    public static void trackExposure4102() {
        BiDataReportUtil.reportAction("4102", "exposure");
    }

    /**
     * Sends state and ehc together as the parameters of click 4103. The ehc value goes into the
     * map as given.
     */
    public static void trackClick4103(int state,String ehc) {
        Map<String,Object> map = new HashMap<>();
        map.put("state",state);
        map.put("ehc",ehc);
        BiDataReportUtil.reportActionWithParams("4103","click",map);
    }

    /**
     * Methods 4104, 4105 and 4106 have the same form, one string type each. Only the event id
     * tells apart a type, area or genre selection.
     */
    public static void onEventBasicInfoType(String type){
        Map<String,Object> map = new HashMap<>();
        map.put("type",type);
        BiDataReportUtil.reportActionWithParams("4104","click",map);
    }

    public static void onEventBasicInfoArea(String type){
        Map<String,Object> map = new HashMap<>();
        map.put("type",type);
        BiDataReportUtil.reportActionWithParams("4105","click",map);
    }

    public static void onEventBasicInfoGenre(String type){
        Map<String,Object> map = new HashMap<>();
        map.put("type",type);
        BiDataReportUtil.reportActionWithParams("4106","click",map);
    }

    public static void trackClick4107() {
        BiDataReportUtil.reportAction("4107", "click");
    }


    public static void trackClick4108() {
        BiDataReportUtil.reportAction("4108", "click");
    }

    public static void trackClick4109() {
        BiDataReportUtil.reportAction("4109", "click");
    }

    public static void trackExposure4110() {
        BiDataReportUtil.reportAction("4110", "exposure");
    }

    /**
     * Has the same parameter shape as 4103 but reports under id 4111.
     */
    public static void trackClick4111(int state,String ehc) {
        Map<String,Object> map = new HashMap<>();
        map.put("state",state);
        map.put("ehc",ehc);
        BiDataReportUtil.reportActionWithParams("4111","click",map);
    }

    public static void trackClick4112() {
        BiDataReportUtil.reportAction("4112", "click");
    }


    public static void trackClick4113() {
        BiDataReportUtil.reportAction("4113", "click");
    }

    public static void trackExposure4114() {
        BiDataReportUtil.reportAction("4114", "exposure");
    }


    public static void trackClick4115(){
        BiDataReportUtil.reportAction("4115", "click");
    }


    /**
     * 仅在 type 大于 0 时上报
     */
    public static void trackClick4116(int type,int state,String ehc){
        // A type of 0 or below returns without reporting anything. For example, type 0 sends
        // nothing, while type 2 sends state, ehc and type 2.
        if(type > 0){
            Map<String,Object> map = new HashMap<>();
            map.put("state",state);
            map.put("ehc",ehc);
            map.put("type",type);
            BiDataReportUtil.reportActionWithParams("4116","click",map);
        }
    }

    public static void trackExposure4121(){
        BiDataReportUtil.reportAction("4121", "exposure");
    }

    public static void trackClick4122(){
        BiDataReportUtil.reportAction("4122", "click");
    }

    public static void trackClick4123(){
        BiDataReportUtil.reportAction("4123", "click");
    }



    public static void trackClick4117(){
        BiDataReportUtil.reportAction("4117", "click");
    }

    public static void trackClick4118(){
        BiDataReportUtil.reportAction("4118", "click");
    }

    public static void trackClick4119(){
        BiDataReportUtil.reportAction("4119", "click");
    }


    public static void trackClick4120(){
        BiDataReportUtil.reportAction("4120", "click");
    }

    /**
     * Gives another entry point to click 4101. It passes type through unchanged.
     */
    public static void track(int type) {
        trackClick4101(type);
    }
}
