/*
 * Sends rank-screen analytics events: each method with a body reports one fixed event id through
 * MobclickAgent.onEvent, passing the application context. Every method is static, so callers need
 * no instance or Activity, and the ids in the Javadoc match the strings sent.
 */
package com.dalvotix.client.rank;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.util.UmentStatisticsUtils;
import com.umeng.analytics.MobclickAgent;

public class RankStatistics extends UmentStatisticsUtils {
    /**
     * v600_Rank_original_click
     */
    public static void clickOriginal(){
        // The application-wide context is used because a static method has no screen of its own to
        // pass.
        MobclickAgent.onEvent(MyApplication.getContext(),
                "v600_Rank_original_click");
    }

    /**
     * v600_Rank_original_play
     */
    public static void playOriginal(){
        MobclickAgent.onEvent(MyApplication.getContext(),
                "v600_Rank_original_play");
    }

    /**
     * v600_Rank_cover_click
     */
    public static void clickCover(){
        MobclickAgent.onEvent(MyApplication.getContext(),
                "v600_Rank_cover_click");
    }

    /**
     * v600_Rank_cover_play
     */
    public static void playCover(){
        MobclickAgent.onEvent(MyApplication.getContext(),
                "v600_Rank_cover_play");
    }

    /**
     * v600_Rank_new_click
     */
    public static void clickNew(){
        MobclickAgent.onEvent(MyApplication.getContext(),
                "v600_Rank_new_click");
    }

    /**
     * v600_Rank_new_play
     */
    public static void playNew(){
        MobclickAgent.onEvent(MyApplication.getContext(),
                "v600_Rank_new_play");
    }

    /**
     * v600_Rank_popular_click
     */
    public static void clickPopular(){
        MobclickAgent.onEvent(MyApplication.getContext(),
                "v600_Rank_popular_click");
    }

    /**
     * v600_Rank_popular_play
     */
    public static void playPopular(){
        // MusicRankActivity2 calls this for taps on both the play icon and the play name, so one
        // event counts both.
        MobclickAgent.onEvent(MyApplication.getContext(),
                "v600_Rank_popular_play");
    }

    /**多选入口点击*/
    public static void clickMultiSelect() {

    }

    public static void reservedEventC() {
    }

    public static void reservedEventD() {
    }

    public static void reservedEventE() {
    }

    public static void reservedEventF() {
    }

    /**多选-下载*/
    public static void multiSelectDownloadStat() {

    }

    public static void reservedEventI() {
    }

    public static void reservedEventJ() {
    }

    public static void reservedEventK() {
    }

    public static void reservedEventL() {
    }

    /**多选-添加歌单*/
    public static void multiSelectAddDjStat() {

    }

    public static void reservedEventO() {
    }

    public static void reservedEventP() {
    }

    public static void reservedEventQ() {
    }

    public static void reservedEventR() {
    }

    public static void reservedEventU() {
    }

    /**
     * v600_Rank_more_click
     */
    public static void clickMore(){
        // Same pattern as the other populated methods: one fixed id, with no parameters attached.
        MobclickAgent.onEvent(MyApplication.getContext(),
                "v600_Rank_more_click");
    }
}
