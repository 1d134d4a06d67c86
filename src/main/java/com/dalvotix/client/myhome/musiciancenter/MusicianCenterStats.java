/*
 * Sends musician-center analytics events through BiDataReportUtil, one static method per event.
 * Each method pairs a fixed event code with an action label, either "exposure" or "click". Some
 * methods attach extra values, either as a source string or as a HashMap of named parameters. The
 * class keeps no state, so its methods can be called in any order.
 */
package com.dalvotix.client.myhome.musiciancenter;

import com.dalvotix.client.ums.BiDataReportUtil;

import java.util.HashMap;

/**
 * @desc 音人中心统计
 */

public class MusicianCenterStats {

    /**
     * Parameterless methods call reportAction with only the code and the label.
     */
    public static void logExposure(){
        BiDataReportUtil.reportAction("4301","exposure");
    }
    public static void logClick(){
        BiDataReportUtil.reportAction("4302","click");
    }

    /**
     * Stores the given type under the "type" key and reports it with code 4303 and the click
     * label.
     */
    public static void logTypedExposure(String type){
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("type",type);
        BiDataReportUtil.reportActionWithParams("4303","click",hashMap);
    }

    public static void logActionClick() {
        BiDataReportUtil.reportAction("4304","click");
    }
    /**
     * The id goes to reportActionWithSource as its source argument rather than into a map; the
     * notice adapter passes an entry's id here.
     */
    public static void logIdClick(String id){
        BiDataReportUtil.reportActionWithSource("4305","click",id);
    }
    public static void logCheckClick() {
        BiDataReportUtil.reportAction("4306","click");
    }

    public static void logTapClick() {
        BiDataReportUtil.reportAction("4307","click");
    }
    /**
     * Each value is stored under its own key, and a null argument is still stored because HashMap
     * accepts null values.
     */
    public static void logPdidXxidClick(String pdid,String xxid){
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("pdid",pdid);
        hashMap.put("xxid",xxid);
        BiDataReportUtil.reportActionWithParams("4308","click",hashMap);
    }
    public static void logPdidXxidTap(String pdid,String xxid) {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("pdid",pdid);
        hashMap.put("xxid",xxid);
        BiDataReportUtil.reportActionWithParams("4309","click",hashMap);
    }

    public static void logBannerExposure(){
        BiDataReportUtil.reportAction("4310","exposure");
    }
    public static void logBannerClick(){
        BiDataReportUtil.reportAction("4311","click");
    }
    public static void logBannerTap() {
        BiDataReportUtil.reportAction("4312","click");
    }


    public static void logSecondExposure(){
        BiDataReportUtil.reportAction("4313","exposure");
    }
    public static void logSecondClick(){
        BiDataReportUtil.reportAction("4314","click");
    }


    public static void logThirdClick() {
        BiDataReportUtil.reportAction("4315","click");
    }

    public static void logThirdExposure(){
        BiDataReportUtil.reportAction("4316","exposure");

    }
    public static void logFourthClick(){
        BiDataReportUtil.reportAction("4317","click");
    }

    public static void logFourthExposure() {
        BiDataReportUtil.reportAction("4318","exposure");
    }
    public static void logFifthClick(){
        BiDataReportUtil.reportAction("4319","click");
    }

    /**
     * The single argument is stored under the key "svar1", not "svar".
     */
    public static void logSvarClick(String svar){
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("svar1",svar);
        BiDataReportUtil.reportActionWithParams("4320","click",hashMap);
    }
    public static void logStateEhcClick(String state,String ehc){
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("state",state);
        hashMap.put("ehc",ehc);
        BiDataReportUtil.reportActionWithParams("4321","click",hashMap);
    }

    /**
     * logTypeClick, logModeClick and logKindClick each build the same one-entry map under "type"
     * and differ only in event code.
     */
    public static void logTypeClick(String type){
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("type",type);
        BiDataReportUtil.reportActionWithParams("4322","click",hashMap);
    }
    public static void logModeClick(String type) {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("type",type);
        BiDataReportUtil.reportActionWithParams("4323","click",hashMap);
    }
    public static void logKindClick(String type){
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("type",type);
        BiDataReportUtil.reportActionWithParams("4324","click",hashMap);
    }

}
