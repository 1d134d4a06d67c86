/*
 * Reports song-list and recommended-song-list actions as analytics events. Each reporting method
 * sends one fixed event name through UmengDataReportUtil with the application context, so it needs
 * no Context from the caller and keeps no state. Two of them also pass a value from the caller:
 * reportStyleClick as a one-entry attribute map, and reportSongListShare as a plain string
 * argument.
 */
package com.dalvotix.client.dj;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.util.UmengDataReportUtil;
import com.dalvotix.client.util.UmentStatisticsUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Description :DJ 相关的 umeng 上报工具类
 */

public class DJStatisticsUtils extends UmentStatisticsUtils{

    public static void noopReportV(){

    }

    /**
     * 歌单点击
     */
    public static void reportSongListClick(){
        UmengDataReportUtil.onEvent(MyApplication.getContext(),"v600_Songsheet_click");
    }

    /**
     * 歌单播放
     */
    public static void reportSongListPlay(){
        // Playing a list, reportPlayAll and reportPlayAllClick are three separate event names, and
        // each is counted on its own.
        UmengDataReportUtil.onEvent(MyApplication.getContext(),"v600_Songsheet_play");
    }

    /**
     * 歌单标签、风格点击
     */
    public static void reportStyleClick(String key, String value){
        // A new one-entry map is built on each call, with key naming the attribute and value its
        // content. For example, key "style" with value "rock" reports that single pair under the
        // style-click event.
        Map<String, String> map = new HashMap<>();
        map.put(key,value);
        UmengDataReportUtil.onEvent(MyApplication.getContext(),"v600_Songsheet_style_click",map);
    }

    public static void noopReportC(){

    }

    /**
     * 歌单收藏
     */
    public static void reportSongListCollect(){
        // This is a third collect event, apart from the collect_success and collect_click names
        // further down, so each call site must pick the one it means.
        UmengDataReportUtil.onEvent(MyApplication.getContext(),"v600_Songsheet_collect");
    }

    /**
     * 分享
     */
    public static void reportSongListShare(String value){
        // Here value goes straight to onEvent as a string argument, not inside a map as in
        // reportStyleClick.
        UmengDataReportUtil.onEvent(MyApplication.getContext(),"v600_Songsheet_share",value);
    }

    public static void noopReportD(){

    }

    public static void noopReportE(){

    }

    public static void noopReportF(){

    }

    public static void noopReportH(){

    }

    public static void noopReportI(){

    }

    public static void noopReportJ(){

    }

    public static void noopReportK(){

    }

    public static void noopReportL(){

    }

    public static void reportRecommendPlay(){
        // The Recommend events mirror the song-list ones under their own names, so actions on the
        // two screens are counted apart.
        UmengDataReportUtil.onEvent(MyApplication.getContext(),"v600_Recommend_songsheet_play");
    }

    public static void reportRecommendPlayAll(){
        UmengDataReportUtil.onEvent(MyApplication.getContext(),"v600_Recommend_songsheet_playall");
    }

    public static void reportRecommendMoreOperate(){
        UmengDataReportUtil.onEvent(MyApplication.getContext(),"v600_Recommend_songsheet_moreoprate");
    }

    public static void reportRecommendMultiSelect(){
        UmengDataReportUtil.onEvent(MyApplication.getContext(),"v600_Recommend_songsheet_multiselect");
    }

    public static void reportRecommendMultiSelectJoinSong(){
        UmengDataReportUtil.onEvent(MyApplication.getContext(),"v600_Recommend_songsheet_multiselect_joinsong");
    }

    public static void reportRecommendMultiSelectDownload(){
        UmengDataReportUtil.onEvent(MyApplication.getContext(),"v600_Recommend_songsheet_multiselect_download");
    }

    public static void reportRecommendCollect(){
        UmengDataReportUtil.onEvent(MyApplication.getContext(),"v600_Recommend_songsheet_collect");
    }

    public static void reportRecommendShare(){
        UmengDataReportUtil.onEvent(MyApplication.getContext(),"v600_Recommend_songsheet_share");
    }

    public static void reportRecommendPersonalClick(){
        // This event name uses a different version prefix from its neighbours, so it is counted
        // outside the v600 series.
        UmengDataReportUtil.onEvent(MyApplication.getContext(),"v654_Recommend_personal_click");
    }

    public static void reportAddSong(){
        UmengDataReportUtil.onEvent(MyApplication.getContext(),"v600_Songsheet_add_song");
    }

    /**
     * The success and click variants of collect and share are distinct events, so a click and its
     * later success are each counted once. Callers must fire each at its own moment.
     */
    public static void reportCollect(){
        UmengDataReportUtil.onEvent(MyApplication.getContext(),"v600_Songsheet_collect_success");
    }

    public static void reportCollectClick(){
        UmengDataReportUtil.onEvent(MyApplication.getContext(),"v600_Songsheet_collect_click");
    }

    public static void reportPlayAll(){
        UmengDataReportUtil.onEvent(MyApplication.getContext(),"v600_Songsheet_play_all");
    }

    public static void reportPlayAllClick(){
        UmengDataReportUtil.onEvent(MyApplication.getContext(),"v600_Songsheet_play_all_click");
    }

    public static void reportPlayAllSongs(){
        // play_all_songs is another name beside play_all and play_all_click, and each counts
        // separately.
        UmengDataReportUtil.onEvent(MyApplication.getContext(),"v600_Songsheet_play_all_songs");
    }

    public static void reportPlayClick(){
        UmengDataReportUtil.onEvent(MyApplication.getContext(),"v600_Songsheet_song_play_click");
    }

    public static void reportRecommendSongMoreOperate(){
        UmengDataReportUtil.onEvent(MyApplication.getContext(),"v600_Songsheet_recommend_song_more");
    }

    public static void reportRetransmissionFollow(){
        UmengDataReportUtil.onEvent(MyApplication.getContext(),"v600_Songsheet_retransmission_follow");
    }

    public static void reportShare(){
        UmengDataReportUtil.onEvent(MyApplication.getContext(),"v600_Songsheet_share_success");
    }

    public static void reportShareClick(){
        UmengDataReportUtil.onEvent(MyApplication.getContext(),"v600_Songsheet_share_click");
    }

    public static void reportSongListMoreOperate(){
        UmengDataReportUtil.onEvent(MyApplication.getContext(),"v600_Songsheet_more");
    }

    public static void reportSongListMultiSelect(){
        // The song-list multi-select events spell multi_select, while the Recommend ones spell
        // multiselect, so the same action on the two screens stays in separate counts.
        UmengDataReportUtil.onEvent(MyApplication.getContext(),"v600_Songsheet_multi_select");
    }

    public static void reportSongListMultiSelectDownload(){
        UmengDataReportUtil.onEvent(MyApplication.getContext(),"v600_Songsheet_multi_select_download");
    }

    public static void reportSongListMultiSelectJoinSong(){
        UmengDataReportUtil.onEvent(MyApplication.getContext(),"v600_Songsheet_multi_select_add");
    }

    public static void reportSongListSongMoreOperate(){
        UmengDataReportUtil.onEvent(MyApplication.getContext(),"v600_Songsheet_song_more");
    }
}
