/*
 * Static entry points for statistics events from player screens, with no state of their own, so
 * they may be called in any order. Most methods forward to PlayPageStatistics. The others send a
 * fixed umeng event id through MobclickAgent, either with the application context through event or
 * with the caller's context directly.
 */
package com.dalvotix.client.play.stats;

import android.content.Context;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.play.statistics.PlayPageStatistics;
import com.umeng.analytics.MobclickAgent;

/**
 * Player-page statistics under the names the older player panels use. Where the live player's
 * PlayPageStatistics has the same event it is sent through it, so both count one event; the rest
 * are umeng events of their own.
 */
public class PlayStats {

    /**
     * The application context lets callers without a Context of their own report. The id goes to
     * MobclickAgent unchanged.
     */
    private static void event(String id) {
        MobclickAgent.onEvent(MyApplication.getContext(), id);
    }

    public static void reportPlay() {
        PlayPageStatistics.reportPlay();
    }

    /**
     * Showing and clicking play-all are two separate ids, so each is counted on its own.
     */
    public static void reportPlayAllShown() {
        event("v600_Play_play_all_show");
    }

    public static void reportPlayAllClick() {
        event("v600_Play_play_all_click");
    }

    public static void reportCommentClick() {
        PlayPageStatistics.reportComment();
    }

    /**
     * The Context-taking methods pass the caller's context on to PlayPageStatistics unchanged.
     */
    public static void onCollectClick(Context context) {
        PlayPageStatistics.reportCollect(context);
    }

    public static void reportMoreClick(Context context) {
        PlayPageStatistics.reportMoreOperate(context);
    }

    public static void reportDownloadClick(Context context) {
        PlayPageStatistics.reportMoreOperateDownload(context);
    }

    public static void reportShareClick(Context context) {
        PlayPageStatistics.reportMoreOperateShare(context);
    }

    public static void reportPlayModeChange(Context context) {
        PlayPageStatistics.reportPattern(context);
    }

    public static void reportPlayListOpen(Context context) {
        PlayPageStatistics.reportRecentPlay(context);
    }

    public static void reportClearAll(Context context) {
        PlayPageStatistics.reportRecentPlayDelete(context);
    }

    public static void onUserIconClick(Context context) {
        PlayPageStatistics.reportPortrait(context);
    }

    public static void onFollowClick() {
        PlayPageStatistics.reportFollow();
    }

    public static void onSupportClick() {
        PlayPageStatistics.reportSupport();
    }

    public static void onSupportListClick() {
        PlayPageStatistics.reportSupportRanklist();
    }

    public static void onMvClick() {
        PlayPageStatistics.reportMvClick();
    }

    /**
     * Showing and hiding share one PlayPageStatistics method, and the flag tells them apart: true
     * here and false in onHideInspiration.
     */
    public static void onShowInspiration() {
        PlayPageStatistics.reportSetInspireClick(true);
    }

    public static void onHideInspiration() {
        PlayPageStatistics.reportSetInspireClick(false);
    }

    public static void danmakuPraiseClicked() {
        PlayPageStatistics.reportBulletScreenLike();
    }

    public static void danmakuCommentClicked() {
        PlayPageStatistics.reportBulletScreenReply();
    }

    /**
     * The context is not passed on, because the forwarded method takes no argument.
     */
    public static void clickAfflatus(Context context) {
        PlayPageStatistics.reportInspire();
    }

    /**
     * Each checkbox state has its own id: checked sends "v600_Play_net_tips_check" and unchecked
     * sends "v600_Play_net_tips_uncheck".
     */
    public static void onNetTipsCheckClick(boolean checked) {
        event(checked ? "v600_Play_net_tips_check" : "v600_Play_net_tips_uncheck");
    }

    /**
     * From here on, each method hands the caller's context straight to MobclickAgent instead of
     * going through event and the application context.
     */
    public static void onNextClick(Context context) {
        MobclickAgent.onEvent(context, "v600_Play_next_click");
    }

    public static void onPageShow(Context context) {
        MobclickAgent.onEvent(context, "v600_Play_page_show");
    }

    public static void onPageSwitch(Context context) {
        MobclickAgent.onEvent(context, "v600_Play_page_switch");
    }

    public static void onLyricMakeClick(Context context) {
        MobclickAgent.onEvent(context, "v600_Play_lyric_make");
    }

    public static void onLyricDelayAdd(Context context) {
        MobclickAgent.onEvent(context, "v600_Play_lyric_delay_add");
    }

    public static void onLyricDelayReduce(Context context) {
        MobclickAgent.onEvent(context, "v600_Play_lyric_delay_reduce");
    }

    /**
     * The list, history and sync tabs each have their own id, so a switch to each tab is counted
     * separately.
     */
    public static void onPlayListTab(Context context) {
        MobclickAgent.onEvent(context, "v600_Play_list_tab");
    }

    public static void onHistoryTab(Context context) {
        MobclickAgent.onEvent(context, "v600_Play_history_tab");
    }

    public static void onSyncTab(Context context) {
        MobclickAgent.onEvent(context, "v600_Play_sync_tab");
    }

    /**
     * The select click on the list is counted under its own id, apart from the tab events.
     */
    public static void onSelectClick(Context context) {
        MobclickAgent.onEvent(context, "v600_Play_list_select");
    }

    public static void onSongDetailClick(Context context) {
        MobclickAgent.onEvent(context, "v600_Play_song_detail_click");
    }

    public static void onShareDialogShow(Context context) {
        MobclickAgent.onEvent(context, "v600_Play_share_dialog_show");
    }

    public static void onMenuClick(Context context) {
        MobclickAgent.onEvent(context, "v600_Play_menu_click");
    }
}
