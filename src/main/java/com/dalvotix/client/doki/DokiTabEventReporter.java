/*
 * Sends tab and list-click analytics events for the musician show, guild and fan area screens.
 * Each static method passes the application context and a fixed key to UmsDataReportUtil.onEvent.
 * Four of the methods also forward one caller-supplied value unchanged. No state is kept and call
 * order does not matter.
 */
package com.dalvotix.client.doki;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.util.UmsDataReportUtil;

/**
 * Holds only static methods and no fields, following the same pattern as DokiEventReporter.
 */
public class DokiTabEventReporter {
//    乐迷秀场-点粉丝支持Tab
    public static void reportSupportTab(){
        UmsDataReportUtil.onEvent(MyApplication.getContext(),"5sing_v670_musician_supporttab");
    }
//    乐迷秀场-点新人潜力Tab
    public static void reportPotentialTab(){
        // The key is sent exactly as written. reportPotentialTabPortrait uses the same key stem
        // plus a suffix, so the two should be kept consistent if either is edited.
        UmsDataReportUtil.onEvent(MyApplication.getContext(),"5sing_v670_musician_potientialtab");
    }
//    乐迷秀场-点热门乐迷Tab
    public static void reportHotTab(){
        UmsDataReportUtil.onEvent(MyApplication.getContext(),"5sing_v670_musician_hotltab");

    }
//    乐迷秀场-点粉丝支持列表头像
    public static void reportSupportTabPortrait(int value){
        // value is forwarded unchanged as the event value; nothing here limits its range or
        // meaning.
        UmsDataReportUtil.onEvent(MyApplication.getContext(),"5sing_v670_musician_supporttab_potrait",value);
    }
//    乐迷秀场-点新人潜力列表头像
    public static void reportPotentialTabPortrait(){
        UmsDataReportUtil.onEvent(MyApplication.getContext(),"5sing_v670_musician_potientialtab_potrait");
    }
    //    乐迷秀场-飙升榜tab    5sing_v672_musicianrank_soaringranktab
    public static void reportSoaringRankTab(){
        UmsDataReportUtil.onEvent(MyApplication.getContext(),"5sing_v672_musicianrank_soaringranktab");
    }
    //    乐迷秀场-粉丝支持榜月tab    5sing_v672_musicianrank_supportranktab_month
    public static void reportSupportRankTabMonth(){
        UmsDataReportUtil.onEvent(MyApplication.getContext(),"5sing_v672_musicianrank_supportranktab_month");
    }
    //    乐迷秀场-历史榜点击量    5sing_v672_musicianrank_history
    public static void reportMusicianRankHistory(int arg){
        // arg is forwarded unchanged, with no check on which values are valid.
        UmsDataReportUtil.onEvent(MyApplication.getContext(),"5sing_v672_musicianrank_history",arg);
    }
//    行会-按粉丝支持数点击
    public static void reportStarGroupSupportClick(){
        UmsDataReportUtil.onEvent(MyApplication.getContext(),"5sing_v670_stargroup_support_click");
    }
//    行会-按新人潜力点击
    public static void reportStarGroupPotentialClick(){
        UmsDataReportUtil.onEvent(MyApplication.getContext(),"5sing_v670_stargroup_potential_click");
    }
    //    粉丝专区-飙升榜tab    5sing_v672_fansgroup_soaringrank
    public static void reportFansGroupSoaringRank(){
        UmsDataReportUtil.onEvent(MyApplication.getContext(),"5sing_v672_fansgroup_soaringrank");
    }
    //    粉丝专区-热门乐迷    5sing_v672_fansgroup_hot
    public static void reportFansGroupHot(){
        UmsDataReportUtil.onEvent(MyApplication.getContext(),"5sing_v672_fansgroup_hot");
    }
    //    乐迷秀场-飙升榜tab-列表头像    5sing_v672_musicianrank_soaringranktab_portrait
    public static void reportSoaringRankTabPortrait(){
        UmsDataReportUtil.onEvent(MyApplication.getContext(),"5sing_v672_musicianrank_soaringranktab_portrait");
    }
    //    乐迷秀场/纯乐迷-新人榜tab上半月/下半月    5sing_v673_musician_newlisttab   字段1“上半月”、“下半月”
    public static void reportNewListTab(String s){
        // s is sent as the event's string value. Per the note above, it is the half-month label of
        // the chosen tab; reportNewListTabSupport takes the same kind of label, which lets the two
        // events be compared.
        UmsDataReportUtil.onEvent(MyApplication.getContext(),"5sing_v673_musician_newlisttab",s);
    }
    //    乐迷秀场/纯乐迷-新人榜支持按钮点击    5sing_v673_musician_newlisttab_support  字段1“上半月”、“下半月”
    public static void reportNewListTabSupport(String s){
        UmsDataReportUtil.onEvent(MyApplication.getContext(),"5sing_v673_musician_newlisttab_support",s);
    }

}
