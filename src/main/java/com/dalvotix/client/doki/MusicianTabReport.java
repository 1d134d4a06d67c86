/*
 * Reports analytics events for tab switches, portrait taps and ranking views on the musician and
 * fan ranking screens. Each method passes a fixed event key and the application context to
 * UmsDataReportUtil.onEvent. Where a method has a parameter, it passes that value through
 * unchanged: as an int for portrait and history events, and as a string for the newest-list
 * events. No state is kept between calls.
 */
package com.dalvotix.client.doki;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.util.UmsDataReportUtil;

public class MusicianTabReport {

    /**
     * Sends only the event key; every parameterless method in this class follows the same pattern.
     */
    public static void reportSupportTab() {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v670_musician_supporttab");
    }

    public static void reportPotentialTab() {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v670_musician_potientialtab");
    }

    public static void reportHotTab() {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v670_musician_hotltab");
    }

    /**
     * type is forwarded untouched, so its allowed values are decided by the callers, not here.
     */
    public static void reportSupportTabPortrait(int type) {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v670_musician_supporttab_potrait",type);
    }

    public static void reportPotentialTabPortrait() {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v670_musician_potientialtab_potrait");
    }

    /**
     * 飙升榜tab
     */
    public static void reportSoaringRankTab() {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v672_musicianrank_soaringranktab");
    }

    /**
     * 应援榜月tab
     */
    public static void reportSupportRankTabMonth() {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v672_musicianrank_supportranktab_month");
    }

    /**
     * 历史榜单
     * @param type
     */
    public static void reportMusicianRankHistory(int type) {
        // type is sent as the event's int value without any range check.
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v672_musicianrank_history", type);
    }

    /**
     * 歌星团-应援tab
     */
    public static void reportStarGroupSupportClick(){
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v670_stargroup_support_click");
    }

    /**
     * 歌星团-潜力tab
     */
    public static void reportStarGroupPotentialClick(){
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v670_stargroup_potential_click");
    }

    /**
     * 粉丝榜-飙升榜
     */
    public static void reportFansGroupSoaringRank(){
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v672_fansgroup_soaringrank");
    }

    /**
     * 粉丝榜-热度榜
     */
    public static void reportFansGroupHot(){
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v672_fansgroup_hot");
    }

    /**
     * 飙升榜头像
     */
    public static void reportSoaringRankTabPortrait() {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v672_musicianrank_soaringranktab_portrait");
    }

    /**
     * 最新榜单
     */
    public static void reportNewListTab(String type) {
        // type is a String here, so this uses the onEvent overload with a string value rather than
        // the int-valued one used above.
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v673_musician_newlisttab",type);
    }

    /**
     * 最新榜单-应援
     */
    public static void reportNewListTabSupport(String type) {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v673_musician_newlisttab_support",type);
    }

}
