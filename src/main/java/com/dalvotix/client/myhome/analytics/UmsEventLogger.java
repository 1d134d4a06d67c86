/*
 * Sends BI events through BiDataReportUtil, each tagged with an event id and an action kind of
 * either "exposure" or "click". Methods without arguments call reportAction with just the id and
 * kind. Methods with arguments build a fresh HashMap of named string parameters and call
 * reportActionWithParams, so no map is shared between calls. Each numbered method is tied to one
 * numeric id written into its name, while the later entries are reported under their own method
 * names as the id.
 */
package com.dalvotix.client.myhome.analytics;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import com.dalvotix.client.ums.BiDataReportUtil;

/**
 * ums 20000 bi埋点
 */
public class UmsEventLogger {

    /**
     * Exposure events such as this one, 20174 and 20180 carry a single "fo" parameter; the value
     * is put into the map as given, so a null argument still creates the key with a null value.
     */
    public static void reportExposure20163(String fo){
        Map<String,Object> params = new HashMap<>();
        params.put("fo",fo);
        BiDataReportUtil.reportActionWithParams("20163","exposure",params);
    }

    /**
     * Click ids 20164, 20167 and 20168 each send only "ivar1"; they differ only in the id string
     * passed on.
     */
    public static void reportClick20164(String ivar1){
        Map<String,Object> params = new HashMap<>();
        params.put("ivar1",ivar1);
        BiDataReportUtil.reportActionWithParams("20164","click",params);
    }

    public static void reportClick20165(){
        BiDataReportUtil.reportAction("20165","click");
    }

    public static void reportExposure20166(){
        BiDataReportUtil.reportAction("20166","exposure");
    }

    public static void reportClick20167(String ivar1){
        Map<String,Object> params = new HashMap<>();
        params.put("ivar1",ivar1);
        BiDataReportUtil.reportActionWithParams("20167","click",params);
    }

    public static void reportClick20168(String ivar1){
        Map<String,Object> params = new HashMap<>();
        params.put("ivar1",ivar1);
        BiDataReportUtil.reportActionWithParams("20168","click",params);
    }

    public static void reportClick20169(){
        BiDataReportUtil.reportAction("20169","click");
    }

    public static void reportClick20170(){
        BiDataReportUtil.reportAction("20170","click");
    }

    /**
     * The single-"type" clicks (20171, 20172, 20175) pass the caller's value unchanged; the string
     * meaning of each type is decided by the caller, not here.
     */
    public static void reportClick20171(String type){
        Map<String,Object> params = new HashMap<>();
        params.put("type",type);
        BiDataReportUtil.reportActionWithParams("20171","click",params);
    }

    public static void reportClick20172(String type){
        Map<String,Object> params = new HashMap<>();
        params.put("type",type);
        BiDataReportUtil.reportActionWithParams("20172","click",params);
    }

    /**
     * Sends three parameters together; all three keys are always present in the map, even when an
     * argument is null or empty.
     */
    public static void reportClick20173(String type,String specialid,String ivar1){
        Map<String,Object> params = new HashMap<>();
        params.put("type",type);
        params.put("specialid",specialid);
        params.put("ivar1",ivar1);
        BiDataReportUtil.reportActionWithParams("20173","click",params);
    }

    public static void reportExposure20174(String fo){
        Map<String,Object> params = new HashMap<>();
        params.put("fo",fo);
        BiDataReportUtil.reportActionWithParams("20174","exposure",params);
    }

    public static void reportClick20175(String type){
        Map<String,Object> params = new HashMap<>();
        params.put("type",type);
        BiDataReportUtil.reportActionWithParams("20175","click",params);
    }

    public static void reportClick20176(){
        BiDataReportUtil.reportAction("20176","click");
    }

    public static void reportClick20177(){
        BiDataReportUtil.reportAction("20177","click");
    }

    public static void reportClick20178(){
        BiDataReportUtil.reportAction("20178","click");
    }

    /**
     * Unlike "type" and "ivar1", which are always put, "sty" is left out of the map entirely when
     * it is null or empty (TextUtils.isEmpty covers both). So reportClick20179("a", "", "b") sends
     * only type and ivar1.
     */
    public static void reportClick20179(String type,String sty,String ivar1){
        Map<String,Object> params = new HashMap<>();
        params.put("type",type);
        if (!TextUtils.isEmpty(sty)) {
            params.put("sty",sty);
        }
        params.put("ivar1",ivar1);
        BiDataReportUtil.reportActionWithParams("20179","click",params);
    }

    public static void reportExposure20180(String fo){
        Map<String,Object> params = new HashMap<>();
        params.put("fo",fo);
        BiDataReportUtil.reportActionWithParams("20180","exposure",params);
    }

    /**
     * The "tab" value is forwarded unchanged.
     */
    public static void reportClick20181(String tab){
        Map<String,Object> params = new HashMap<>();
        params.put("tab",tab);
        BiDataReportUtil.reportActionWithParams("20181","click",params);
    }

    /* Entries of the "me" page; their event ids are not known, so each is reported under its name. */
    public static void onWorkEntryClick() {
        BiDataReportUtil.reportAction("onWorkEntryClick", "click");
    }

    public static void onMusicianCenterClick() {
        BiDataReportUtil.reportAction("onMusicianCenterClick", "click");
    }

    /**
     * The list type goes out under the key "type", the same key the numbered clicks use.
     */
    public static void onSongListClick(String type) {
        Map<String, Object> params = new HashMap<>();
        params.put("type", type);
        BiDataReportUtil.reportActionWithParams("onSongListClick", "click", params);
    }

    /**
     * The camel-case argument names are mapped to all-lowercase keys "songlistid" and
     * "leadsongid"; those keys, not the Java names, are what the receiving side sees.
     */
    public static void onPopularListenClick(String type, String songListId, String leadSongId) {
        Map<String, Object> params = new HashMap<>();
        params.put("type", type);
        params.put("songlistid", songListId);
        params.put("leadsongid", leadSongId);
        BiDataReportUtil.reportActionWithParams("onPopularListenClick", "click", params);
    }

    /** The recommended-users row of a visitor page came into view; event id not known. */
    public static void reportRecExposure(String fo) {
        Map<String, Object> params = new HashMap<>();
        params.put("fo", fo);
        BiDataReportUtil.reportActionWithParams("reportRecExposure", "exposure", params);
    }

    /** The upload entry was clicked; event id not known. */
    public static void reportUploadClick() {
        BiDataReportUtil.reportAction("reportUploadClick", "click");
    }
}
