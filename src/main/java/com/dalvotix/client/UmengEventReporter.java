/*
 * Each method sends one analytics event id through UmengDataReportUtil.onEvent, and some add a
 * details or label string as a third argument. Every method except reportPlay uses the application
 * context from MyApplication.getContext(). reportEvent forwards any id while the rest fix theirs,
 * and reportGlobalPopupClick picks the labelled or unlabelled call depending on whether its label
 * is empty.
 */
package com.dalvotix.client;

import android.content.Context;
import android.text.TextUtils;

import com.dalvotix.client.util.UmengDataReportUtil;
import com.dalvotix.client.util.UmentStatisticsUtils;

public class UmengEventReporter extends UmentStatisticsUtils {

    /** Sends the given event id as is. */
    public static void reportEvent(String eventId) {
        // Uses the application context, so it can be called from code with no Context at hand.
        UmengDataReportUtil.onEvent(MyApplication.getContext(), eventId);
    }

    public static void reportSearchEvent() {
        UmengDataReportUtil.onEvent(MyApplication.getContext(), "v600_Whole_search");
    }

    public static void reportSearchLabelEvent() {
        UmengDataReportUtil.onEvent(MyApplication.getContext(), "v600_Whole_search_label");
    }

    public static void reportPlayPageClick() {
        UmengDataReportUtil.onEvent(MyApplication.getContext(), "v600_Whole_playpage_click");
    }

    /**
     * The caller's context goes straight to onEvent unchecked, so whatever is passed is what the
     * report uses.
     */
    public static void reportPlay(Context context) {
        UmengDataReportUtil.onEvent(context, "v600_Whole_play");
    }

    public static void reportPlaySuccess(Context context) {
        UmengDataReportUtil.onEvent(MyApplication.getContext(), "v600_Whole_play_success");
    }

    /**
     * details is sent as the third onEvent argument, which is the labelled form of the event.
     */
    public static void reportConcern(String details) {
        UmengDataReportUtil.onEvent(MyApplication.getContext(), "v600_Whole_concern", details);
    }

    public static void reportSongSheet() {
        UmengDataReportUtil.onEvent(MyApplication.getContext(), "v600_Whole_songsheet");
    }

    public static void reportPush() {
        UmengDataReportUtil.onEvent(MyApplication.getContext(), "v600_Whole_push");
    }

    public static void reportCollectJoinSheet() {
        UmengDataReportUtil.onEvent(MyApplication.getContext(), "v600_Whole_collect_joininsheet");
    }

    public static void reportAddSheet() {
        UmengDataReportUtil.onEvent(MyApplication.getContext(), "v600_Whole_addsheet");
    }

    /**
     * The three retransmission reporters use v658 ids; only the guest and my-home ones carry a
     * details label.
     */
    public static void reportRetransmissionFollow() {
        UmengDataReportUtil.onEvent(MyApplication.getContext(), "v658_dynamic_retransmission_follow");
    }

    public static void reportGuestRecentRetransmission(String details) {
        UmengDataReportUtil.onEvent(MyApplication.getContext(), "v658_guest_recent_retransmission", details);
    }

    public static void reportMyHomeRecentRetransmission(String details) {
        UmengDataReportUtil.onEvent(MyApplication.getContext(), "v658_myhome_recent_retransmission", details);
    }

    public static void reportMusicComment() {
        UmengDataReportUtil.onEvent(MyApplication.getContext(), "v650_whole_music_comment");
    }

    public static void reportMusicShare(String details) {
        UmengDataReportUtil.onEvent(MyApplication.getContext(), "v650_whole_music_share", details);
    }

    public static void reportMusicSheetShare(String details) {
        UmengDataReportUtil.onEvent(MyApplication.getContext(), "v658_whole_musicsheet_share", details);
    }

    /**
     * Ids go out verbatim, so the capital V here makes this a different string from any lowercase
     * v id.
     */
    public static void reportWorksMvShare() {
        UmengDataReportUtil.onEvent(MyApplication.getContext(), "V664_myhome_works_MVtab_share1");
    }

    public static void reportCollectionMvShare() {
        UmengDataReportUtil.onEvent(MyApplication.getContext(), "V664_myhome_collection_MVtab_share1");
    }

    public static void reportDynamicRetransmission(String details) {
        UmengDataReportUtil.onEvent(MyApplication.getContext(), "V658_whole_dynamic_retransmission", details);
    }


    /**
     * Sends a v650 id with no details, which is a different event from reportMusicSheetShare,
     * which sends a v658 id with a details label.
     */
    public static void reportMusicSheetShareV650() {
        UmengDataReportUtil.onEvent(MyApplication.getContext(), "v650_whole_musicsheet_share");
    }

    public static void reportMusicSheetCollect() {
        UmengDataReportUtil.onEvent(MyApplication.getContext(), "v650_whole_musicsheet_collect");
    }

    public static void reportNextPlay(String details) {
        UmengDataReportUtil.onEvent(MyApplication.getContext(), "v656_nextplay", details);
    }

    public static void reportReport(String details) {
        UmengDataReportUtil.onEvent(MyApplication.getContext(), "V661_whole_report", details);
    }

    public static void reportSort(String details){
        UmengDataReportUtil.onEvent(MyApplication.getContext(), "v657_whole_sort", details);
    };

    public static void reportGlobalPopup() {
        UmengDataReportUtil.onEvent(MyApplication.getContext(), "V668_whole_globalpopup");
    }

    /**
     * A null or empty label takes the two-argument call, so no label is sent.
     * reportGlobalPopupClick("ok") sends the event with the label "ok", while
     * reportGlobalPopupClick(null) sends it bare.
     */
    public static void reportGlobalPopupClick(String label) {
        if (!TextUtils.isEmpty(label)) {
            UmengDataReportUtil.onEvent(MyApplication.getContext(), "V668_whole_globalpopup_click",
                    label);
        } else {
            UmengDataReportUtil.onEvent(MyApplication.getContext(), "V668_whole_globalpopup_click");
        }
    }

    /**
     * Sends the close event with no label, unlike the click reporter above.
     */
    public static void reportGlobalPopupClose() {
        UmengDataReportUtil.onEvent(MyApplication.getContext(), "V668_whole_globalpopup_close");
    }

    // push setting close
    public static void reportPushSettingClose() {
        UmengDataReportUtil.onEvent(MyApplication.getContext(), "V669_pushsetting_close");
    }
}
