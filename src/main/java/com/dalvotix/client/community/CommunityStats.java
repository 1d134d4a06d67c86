/*
 * Sends analytics events through UmsDataReportUtil.onEvent and turns page tags or type codes into
 * the integer indexes those events carry. Each report method makes one onEvent call with the
 * application context and an event id. Some calls carry only the id, some add an int index, and
 * some add a two-entry string map. Four report methods first call a CircleEventReporter
 * counterpart. The lookup methods are pure apart from debug logging, and the tag lookups return -1
 * for any tag they do not list.
 */
package com.dalvotix.client.community;

import android.text.TextUtils;

import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.util.UmsDataReportUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Every member is static and the class has no fields, so there is no shared state and no call
 * order to keep. Each call reads the context from MyApplication.getContext() at the moment it
 * runs.
 */
public class CommunityStats {
    /*5sing_v690_post_reply_voicechoice*/
    public static void reportPostReplyVoiceChoice(int index) {
        // The index is passed straight through without a range check, so any int is sent as is,
        // including a -1 from one of the tag lookups below.
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v690_post_reply_voicechoice",index);
    }
    /*5sing_v690_post_reply_second*/
    public static void reportPostReplySecond(int index) {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v690_post_reply_second",index);
    }
    /*5sing_v690_post_reply*/
    public static void reportPostReply(int mode,int index) {
        // A fresh map is built on each call, so nothing is shared between calls. "statistics"
        // carries mode and "p0" carries index, both as decimal strings; for example, mode 2 and
        // index 3 give {statistics="2", p0="3"}.
        Map<String, String> map = new HashMap<>();
        map.put("statistics", String.valueOf(mode));
        map.put("p0", String.valueOf(index));
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v690_post_reply",map);
    }
    /*5sing_v690_bbs_open*/
    public static void reportBbsOpen() {
        // Events from no-argument methods carry only the event id and no value or map.
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v690_bbs_open");
    }
    /*5sing_v690_bbs_follow*/
    public static void reportBbsFollow() {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v690_bbs_follow");
    }
    /*5sing_v690_bbs_circle*/
    public static void reportBbsCircle() {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v690_bbs_circle");
    }
    /*5sing_v690_bbs_recommend*/
    public static void reportBbsRecommend() {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v690_bbs_recommend");
    }
    /*5sing_v690_circle_search*/
    public static void reportCircleSearch(int index) {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v690_circle_search",index);
    }
    /*5sing_v690_circle_create*/
    public static void reportCircleCreate() {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v690_circle_create");
    }/*5sing_v690_circle_create_withdraw*/
    public static void reportCircleCreateWithdraw() {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v690_circle_create_withdraw");
    }/*5sing_v690_circle_create_next*/
    public static void reportCircleCreateNext() {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v690_circle_create_next");
    }
    /*5sing_v690_circle_invite*/
    public static void reportCircleInvite(int index) {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v690_circle_invite",index);
    }
    /*5sing_v690_homepage_mycircle*/
    public static void reportHomepageMyCircle(int index) {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v690_homepage_mycircle",index);
    }
    /*5sing_v690_circle_open*/
    public static void reportCircleOpen(int index) {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v690_circle_open",index);
    }
    /*5sing_v690_post_open*/
    public static void reportPostOpen(int index) {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v690_post_open",index);
    }
    /*5sing_v690_post_like*/
    public static void reportPostLike(int index) {
        // A post like is reported in two places. CircleEventReporter.reportCircleLike runs first,
        // so if it throws, the onEvent call after it is skipped.
        com.dalvotix.client.CircleEventReporter.reportCircleLike();
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v690_post_like",index);
    }
    /*5sing_v690_reply_like*/
    public static void reportReplyLike(int index) {
        // Reply likes go to the same reportCircleLike counter as post likes, so that counter
        // cannot tell the two apart. Only the onEvent id differs.
        com.dalvotix.client.CircleEventReporter.reportCircleLike();
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v690_reply_like",index);
    }
    /*5sing_v690_post_share*/
    public static void reportPostShare(int mode,int index) {
        // Uses the same two-key map layout as reportPostReply, with mode under "statistics" and
        // index under "p0".
        Map<String, String> map = new HashMap<>();
        map.put("statistics", String.valueOf(mode));
        map.put("p0", String.valueOf(index));
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v690_post_share",map);
    }
    /*5sing_v690_circle_share*/
    public static void reportCircleShare(int index) {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v690_circle_share",index);
    }
    /*5sing_v690_circle_sign*/
    public static void reportCircleSign() {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v690_circle_sign");
    }
    /*5sing_v690_circle_detail*/
    public static void reportCircleDetail() {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v690_circle_detail");
    }
    /*5sing_v690_circle_works*/
    public static void reportCircleWorks(int index) {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v690_circle_works",index);
    }
    /*5sing_v690_user_follow*/
    public static void reportUserFollow(int index) {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v690_user_follow",index);
    }

    /*5sing_v690_circle_follow*/
    public static void reportCircleFollow(int index) {
        // Circle follows also go to CircleEventReporter.reportCircleFollow before the event is
        // sent. reportUserFollow above does not make this extra call.
        com.dalvotix.client.CircleEventReporter.reportCircleFollow();
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v690_circle_follow",index);
    }
    /*5sing_v690_post_more*/
    public static void reportPostMore(int index) {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v690_post_more",index);
    }
    /*5sing_v690_circle_rank*/
    public static void reportCircleRank(int index) {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v690_circle_rank",index);
    }
    /*5sing_v690_circle_detail_apply*/
    public static void reportCircleDetailApply() {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v690_circle_detail_apply");
    }
    /*5sing_v690_circle_detail_blacklist*/
    public static void reportCircleDetailBlacklist() {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v690_circle_detail_blacklist");
    }
    /*5sing_v690_circle_detail_wall*/
    public static void reportCircleDetailWall() {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v690_circle_detail_wall");
    }
    /*5sing_v690_circle_detail_quit*/
    public static void reportCircleDetailQuit() {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v690_circle_detail_quit");
    }
    /*5sing_v690_post_gather*/
    public static void reportPostGather(int mode,int index) {
        // Uses the same map layout as reportPostReply and reportPostShare, so a consumer can read
        // all three events with one parser.
        Map<String, String> map = new HashMap<>();
        map.put("statistics", String.valueOf(mode));
        map.put("p0", String.valueOf(index));
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v690_post_gather",map);
    }
    /*5sing_v690_post_gather_musicchoice*/
    public static void reportPostGatherMusicChoice(int index) {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v690_post_gather_musicchoice",index);
    }
    /*5sing_v690_post_gather_sound*/
    public static void reportPostGatherSound() {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v690_post_gather_sound");
    }
    /*5sing_v690_post_gather_draftbox*/
    public static void reportPostGatherDraftbox(int index) {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v690_post_gather_draftbox",index);
    }
    /*5sing_v690_post_gather_sound_rec*/
    public static void reportPostGatherSoundRec() {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v690_post_gather_sound_rec");
    }
    /*5sing_v690_post_gather_sound_play*/
    public static void reportPostGatherSoundPlay() {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v690_post_gather_sound_play");
    }
    /*5sing_v690_post_gather_sound_next*/
    public static void reportPostGatherSoundNext() {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v690_post_gather_sound_next");
    }
    /*5sing_v690_post_gather_sound_re_rec*/
    public static void reportPostGatherSoundReRec() {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v690_post_gather_sound_re_rec");
    }
    /*5sing_v690_post_gather_sound_save*/
    public static void reportPostGatherSoundSave(int index) {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v690_post_gather_sound_save",index);
    }
    /*5sing_v690_post_gather_edit*/
    public static void reportPostGatherEdit(int index) {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v690_post_gather_edit",index);
    }
    /*5sing_v690_post_gather_nickname*/
    public static void reportPostGatherNickname() {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v690_post_gather_nickname");
    }
    /*5sing_v690_post_gather_editchoice*/
    public static void reportPostGatherEditChoice(int index) {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v690_post_gather_editchoice",index);
    }
    /*5sing_v690_musicplay*/
    public static void reportMusicPlay(int index) {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v690_musicplay",index);
    }
    /*5sing_v690_soundplay*/
    public static void reportSoundPlay(int index) {
        // Sound plays also go to CircleEventReporter.reportCircleSoundPlay first. reportMusicPlay
        // does not make this extra call.
        com.dalvotix.client.CircleEventReporter.reportCircleSoundPlay();
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v690_soundplay",index);
    }
    /*5sing_v690_post_gather_send*/
    public static void reportPostGatherSend(int index) {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v690_post_gather_send",index);
    }

    /*5sing_v690_guest_all*/
    public static void reportGuestAll(int index) {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v690_guest_all",index);
    }

    /*Maps a page tag to the index reported with 5sing_v690_post_like*/
    public static int getPostLikeIndex(String fragmentTag) {
        // The tag is logged before matching. TextUtils.equals treats a null tag as unequal to
        // every literal here, so null falls through to -1. Indexes 6 and 7 are never returned, and
        // CommunityDetailActivity maps to 8.
        KGLog.d("sing_v690_post_like_TAG    tag :"+fragmentTag);
        if(TextUtils.equals("CommunityFcousFragment",fragmentTag)){
            return 0;
        }else if(TextUtils.equals("CommunityRecFragment",fragmentTag)){
            return 1;
        }else if(TextUtils.equals("CommunityInfoListFragment_0",fragmentTag)){
            return 2;
        }else if(TextUtils.equals("CommunityInfoListFragment_1",fragmentTag)){
            return 3;
        }else if(TextUtils.equals("CommunityInfoListFragment_2",fragmentTag)){
            return 4;
        }else if(TextUtils.equals("CommunityMyPostFragment_2",fragmentTag)){
            return 5;
        }else if(TextUtils.equals("CommunityDetailActivity",fragmentTag)){
            return 8;
        }
        return -1;
    }

    /*Maps a page tag to the index reported with 5sing_v690_reply_like*/
    public static int getReplyLikeIndex(String fragmentTag) {
        KGLog.d("sing_v690_reply_like_TAG    tag :"+fragmentTag);
        // Only two tags are known. The detail page gives 0 and the comment detail page gives 1;
        // anything else, including null, gives -1.
        if(TextUtils.equals("CommunityDetailActivity",fragmentTag)){
            return 0;
        }else if(TextUtils.equals("CmyCommentDetailActivity",fragmentTag)){
            return 1;
        }
        return -1;
    }

    /*Maps a page tag to the index reported with 5sing_v690_circle_follow*/
    public static int getCircleFollowIndex(String fragmentTag){
        KGLog.d("sing_v690_circle_follow_TAG    tag :"+fragmentTag);
        // SearchPlateAdapter is the only tag matched, so the result is either 1 or -1. No input
        // produces 0.
        if(TextUtils.equals("SearchPlateAdapter",fragmentTag)){
            return 1;
        }
        return -1;
    }

    /*Alternative page tag mapping, logged under the 5sing_v690_post_like tag*/
    public static int getPostLikeAltIndex(String fragmentTag) {
        KGLog.d("sing_v690_post_like_TAG    tag :"+fragmentTag);
        // The numbers differ from getPostLikeIndex for the same tag. For example,
        // CommunityRecFragment gives 0 here but 1 there, and CommunityDetailActivity gives 5 here
        // but 8 there. CommunityFcousFragment is not listed, so it returns -1.
        if(TextUtils.equals("CommunityRecFragment",fragmentTag)){
            return 0;
        }else if(TextUtils.equals("CommunityMyPostFragment_2",fragmentTag)){
            return 4;
        }else if(TextUtils.equals("CommunityInfoListFragment_0",fragmentTag)){
            return 1;
        }else if(TextUtils.equals("CommunityInfoListFragment_1",fragmentTag)){
            return 2;
        }else if(TextUtils.equals("CommunityInfoListFragment_2",fragmentTag)){
            return 3;
        }else if(TextUtils.equals("CommunityDetailActivity",fragmentTag)){
            return 5;
        }
        return -1;
    }

    //Comment pages have their own indexes, everything else falls back to the community tab index
    public static int getCommentTabIndex(String fragmentTag) {
        // The concatenation forms the single tag "CommunityWorksFragment_Record". These two checks
        // run before the shared table, and their results, 9 and 10, lie above that table's 0 to 8
        // range, so they cannot clash with it. For example, CmyCommentDetailActivity gives 10 and
        // CommunityRecFragment falls through to 1.
        if(TextUtils.equals("CommunityWorksFragment"+"_Record",fragmentTag)){
            return 9;
        }else if(TextUtils.equals("CmyCommentDetailActivity",fragmentTag)){
            return 10;
        }
        return getCommunityTabIndex(fragmentTag);
    }

    /**
     * Returns exactly what getCommunityTabIndex returns for every tag, so a change to that table
     * changes this result too.
     */
    public static int getPostTabIndex(String fragmentTag) {
        return getCommunityTabIndex(fragmentTag);
    }

    /**
     * Also delegates unchanged to getCommunityTabIndex, so a circle tag lookup gives the same
     * number as a post tag lookup.
     */
    public static int getCircleTabIndex(String fragmentTag) {
        return getCommunityTabIndex(fragmentTag);
    }

    /**
     * Also delegates unchanged to getCommunityTabIndex. Only getCommentTabIndex adds extra tags in
     * front of the shared table.
     */
    public static int getDetailTabIndex(String fragmentTag) {
        return getCommunityTabIndex(fragmentTag);
    }

    /**
     * This is the shared table behind the four wrappers above. Results are -1 or one of 0 to 5, 7
     * or 8, and 6 is never returned. CommunityDetailActivity gives 7 here but 8 in
     * getPostLikeIndex. Every wrapper's call is logged with the same post_like tag text.
     */
    public static int getCommunityTabIndex(String fragmentTag) {
        KGLog.d("sing_v690_post_like_TAG    tag :"+fragmentTag);
        if(TextUtils.equals("CommunityFcousFragment",fragmentTag)){
            return 0;
        }else if(TextUtils.equals("CommunityRecFragment",fragmentTag)){
            return 1;
        }else if(TextUtils.equals("CommunityInfoListFragment_0",fragmentTag)){
            return 2;
        }else if(TextUtils.equals("CommunityInfoListFragment_1",fragmentTag)){
            return 3;
        }else if(TextUtils.equals("CommunityInfoListFragment_2",fragmentTag)){
            return 4;
        }else if(TextUtils.equals("CommunityMyPostFragment_2",fragmentTag)){
            return 5;
        }else if(TextUtils.equals("CommunityDetailActivity",fragmentTag)){
            return 7;
        }else if(TextUtils.equals("CommunityMyPostFragment_1",fragmentTag)){
            return 8;
        }
        return -1;
    }

    /*Maps a page tag to the index reported with 5sing_v690_post_open*/
    public static int getPostOpenIndex(String fragmentTag) {
        // Possible results are 0, 1, 3, 4, 5, 6, 12 or -1. Indexes 2 and 7 to 11 are never
        // returned. CommunityDetailActivity is not listed, so it returns -1 here even though the
        // other tables map it.
        KGLog.d("sing_v690_post_open_TAG    tag :"+fragmentTag);
        if(TextUtils.equals("CommunityRecFragment",fragmentTag)){
            return 1;
        }else if(TextUtils.equals("CommunityFcousFragment",fragmentTag)){//关注
            return 0;
        }else if(TextUtils.equals("CommunityMyPostFragment_2",fragmentTag)){
            return 6;
        }else if(TextUtils.equals("CommunityInfoListFragment_0",fragmentTag)){
            return 3;
        }else if(TextUtils.equals("CommunityInfoListFragment_1",fragmentTag)){
            return 4;
        }else if(TextUtils.equals("CommunityInfoListFragment_2",fragmentTag)){
            return 5;
        }else if(TextUtils.equals("CommunityMyPostFragment_1",fragmentTag)){
            return 12;
        }
        return -1;
    }


    /*Maps a page tag to the index reported with 5sing_v690_circle_open*/
    public static int getCircleOpenIndex(String fragmentTag) {
        // Only five tags are mapped, to 4, 5, 9, 10 and 16. The info list tags are not listed, so
        // they return -1 here.
        KGLog.d("sing_v690_circle_open_TAG    tag :"+fragmentTag);
        if(TextUtils.equals("CommunityRecFragment",fragmentTag)){
            return 5;
        }else if(TextUtils.equals("CommunityFcousFragment",fragmentTag)){
            return 4;
        }else if(TextUtils.equals("CommunityDetailActivity",fragmentTag)){
            return 9;
        }else if(TextUtils.equals("CommunityMyPostFragment_2",fragmentTag)){
            return 10;
        }else if(TextUtils.equals("CommunityMyPostFragment_1",fragmentTag)){
            return 16;
        }
        return -1;
    }

    //5sing_v691_kugoumusic_choice
    public static void reportKugouMusicChoice(int index) {
        // Like the earlier single-index events, the index goes to onEvent unchanged.
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v691_kugoumusic_choice",index);
    }
    //5sing_v691_kugoumusicsearch_play
    public static void reportKugouMusicSearchPlay() {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v691_kugoumusicsearch_play");
    }
    //5sing_v691_kugoumusicsearch_check
    public static void reportKugouMusicSearchCheck() {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v691_kugoumusicsearch_check");
    }
    /*5sing_v691_musicwrite_titleadd*/
    public static void reportMusicWriteTitleAdd() {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v691_musicwrite_titleadd");
    }
    //5sing_v691_musicwrite_pictureadd
    public static void reportMusicWritePictureAdd() {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v691_musicwrite_pictureadd");
    }
    // 5sing_v691_musicwrite_check
    public static void reportMusicWriteCheck() {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v691_musicwrite_check");
    }
    // 5sing_v691_musicwrite2_open
    public static void reportMusicWrite2Open() {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v691_musicwrite2_open");
    }
    // 5sing_v691_musicwrite2_announce
    public static void reportMusicWrite2Announce() {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v691_musicwrite2_announce");
    }

    // 5sing_v691_musicplay_detail
    public static void reportMusicPlayDetail() {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v691_musicplay_detail");
    }
    // Maps a page type code (101-108) to its report index, 0 for any other type
    public static int getPageTypeIndex(int type) {
        // The default of 0 covers every unlisted type, unlike the tag lookups, which use -1. So 0
        // cannot be told apart from "unknown". Types 101 and 108 share index 1, and 102 to 107 map
        // to type minus 100. For example, 105 gives 5, 108 gives 1 and 200 gives 0.
        int index =0;
        switch (type) {
            case 101:
            case 108:
                index = 1;
                break;
            case 102:
                index = 2;
                break;
            case 103:
                index = 3;
                break;
            case 104:
                index = 4;
                break;
            case 105:
                index = 5;
                break;
            case 106:
                index = 6;
                break;
            case 107:
                index = 7;
                break;
        }
        return index;
    }
    /*5sing_v692_circleevent_enter*/
    public static void reportCircleEventEnter(int index) {
        // The index is sent unchanged. Any value from getPageTypeIndex, including its 0 default,
        // passes through as is.
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v692_circleevent_enter",index);
    }

    /*5sing_v692_circleevent_share*/
    public static void reportCircleEventShare(int index) {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v692_circleevent_share",index);
    }

    /*5sing_v692_circleevent_add*/
    public static void reportCircleEventAdd() {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v692_circleevent_add");
    }
    /*5sing_v692_fanscircle_open*/
    public static void reportFansCircleOpen() {
        // Events from this method and the remaining methods carry only their id, with no index or
        // map.
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v692_fanscircle_open");
    }

    /*5sing_v692_circle_fansapply*/
    public static void reportCircleFansApply() {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v692_circle_fansapply");
    }

    /*5sing_v692_circle_fanshome*/
    public static void reportCircleFansHome() {
        // Like the other no-argument reports, this makes a single onEvent call and returns
        // nothing.
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v692_circle_fanshome");
    }
}
