/*
 * Static helpers that send named analytics events through UmsDataReportUtil, always with the
 * application context from MyApplication.getContext(). An event carries nothing but its name, a
 * single int, or a map holding two ints as strings under the keys "statistics" and "p0". A few
 * reporters also call AppTaskManager before sending. The remaining methods translate a screen tag
 * string into an int source id by exact string match, and mapTypeToIndex does the same for numeric
 * type codes.
 */
package com.dalvotix.client.community;

import android.text.TextUtils;

import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.AppTaskManager;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.util.UmsDataReportUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds no fields and keeps no state between calls, so its methods can be called in any order.
 */
public class CommunityEventReporter {

    /**
     * Single-value events pass the int unchanged as the third argument to onEvent. The shape of
     * the event is chosen only by which onEvent overload the argument list selects.
     */
    public static void reportPostReplyVoiceChoice(int value) {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v690_post_reply_voicechoice", value);
    }

    public static void reportPostReplySecond(int value) {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v690_post_reply_second", value);
    }

    // p0=值
    public static void reportPostReply(int value, int second) {
        // Both ints are converted with String.valueOf and sent as one map event, with value under
        // "statistics" and second under "p0". For example, (3, 12) sends {statistics=3, p0=12}. A
        // new HashMap is built on every call, so nothing is shared between reports.
        Map<String, String> map = new HashMap<>();
        map.put("statistics", String.valueOf(value));
        map.put("p0", String.valueOf(second));
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v690_post_reply", map);
    }

    /**
     * Events with no argument send only the event name.
     */
    public static void reportBbsOpen() {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v690_bbs_open");
    }

    public static void reportBbsFollow() {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v690_bbs_follow");
    }

    public static void reportBbsCircle() {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v690_bbs_circle");
    }

    public static void reportBbsRecommend() {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v690_bbs_recommend");
    }

    public static void reportCircleSearch(int value) {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v690_circle_search", value);
    }

    public static void reportCircleCreate() {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v690_circle_create");
    }

    public static void reportCircleCreateWithdraw() {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v690_circle_create_withdraw");
    }

    public static void reportCircleCreateNext() {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v690_circle_create_next");
    }

    public static void reportCircleInvite(int value) {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v690_circle_invite", value);
    }

    public static void reportHomepageMyCircle(int value) {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v690_homepage_mycircle", value);
    }

    public static void reportCircleOpen(int value) {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v690_circle_open", value);
    }

    public static void reportPostOpen(int value) {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v690_post_open", value);
    }

    public static void reportPostLike(int value) {
        // AppTaskManager.onLike runs before the event is sent, and reportReplyLike makes the same
        // call, so likes on posts and on replies both reach it.
        AppTaskManager.onLike();
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v690_post_like", value);
    }

    public static void reportReplyLike(int value) {
        AppTaskManager.onLike();
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v690_reply_like", value);
    }

    public static void reportPostShare(int value, int second) {
        // Same two-key map as reportPostReply, sent under a different event name.
        Map<String, String> map = new HashMap<>();
        map.put("statistics", String.valueOf(value));
        map.put("p0", String.valueOf(second));
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v690_post_share", map);
    }

    public static void reportCircleShare(int value) {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v690_circle_share", value);
    }

    public static void reportCircleSign() {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v690_circle_sign");
    }

    public static void reportCircleDetail() {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v690_circle_detail");
    }

    public static void reportCircleWorks(int value) {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v690_circle_works", value);
    }

    public static void reportUserFollow(int value) {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v690_user_follow", value);
    }

    public static void reportCircleFollow(int value) {
        // AppTaskManager.onCircleFollow is notified first, then the follow event is sent with
        // value.
        AppTaskManager.onCircleFollow();
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v690_circle_follow", value);
    }

    public static void reportPostMore(int value) {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v690_post_more", value);
    }

    public static void reportCircleRank(int value) {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v690_circle_rank", value);
    }

    public static void reportCircleDetailApply() {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v690_circle_detail_apply");
    }

    public static void reportCircleDetailBlacklist() {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v690_circle_detail_blacklist");
    }

    public static void reportCircleDetailWall() {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v690_circle_detail_wall");
    }

    public static void reportCircleDetailQuit() {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v690_circle_detail_quit");
    }

    /**
     * Builds the same "statistics"/"p0" map as reportPostReply and reportPostShare.
     */
    public static void reportPostGather(int value, int second) {
        Map<String, String> map = new HashMap<>();
        map.put("statistics", String.valueOf(value));
        map.put("p0", String.valueOf(second));
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v690_post_gather", map);
    }

    public static void reportPostGatherMusicChoice(int value) {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v690_post_gather_musicchoice", value);
    }

    public static void reportPostGatherSound() {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v690_post_gather_sound");
    }

    public static void reportPostGatherDraftbox(int value) {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v690_post_gather_draftbox", value);
    }

    public static void reportPostGatherSoundRec() {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v690_post_gather_sound_rec");
    }

    public static void reportPostGatherSoundPlay() {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v690_post_gather_sound_play");
    }

    public static void reportPostGatherSoundNext() {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v690_post_gather_sound_next");
    }

    public static void reportPostGatherSoundReRec() {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v690_post_gather_sound_re_rec");
    }

    public static void reportPostGatherSoundSave(int value) {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v690_post_gather_sound_save", value);
    }

    public static void reportPostGatherEdit(int value) {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v690_post_gather_edit", value);
    }

    public static void reportPostGatherNickname() {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v690_post_gather_nickname");
    }

    public static void reportPostGatherEditChoice(int value) {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v690_post_gather_editchoice", value);
    }

    public static void reportMusicPlay(int value) {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v690_musicplay", value);
    }

    public static void reportSoundPlay(int value) {
        // This is the only play reporter here that notifies AppTaskManager; reportMusicPlay sends
        // its event alone.
        AppTaskManager.onSoundPlay();
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v690_soundplay", value);
    }

    public static void reportPostGatherSend(int value) {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v690_post_gather_send", value);
    }

    public static void reportGuestAll(int value) {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v690_guest_all", value);
    }

    /**
     * Maps the first six tags to 0–5, the same as getCommonPostLikeSourceId. It differs from that
     * method in two ways: CommunityDetailActivity gives 8 here instead of 7, and
     * CommunityMyPostFragment_1 is not matched. The values 6 and 7 are never returned.
     */
    public static int getPostLikeSourceId(String tag) {
        // The tag is logged before matching, so unmatched tags are logged as well.
        KGLog.d("sing_v690_post_like_TAG    tag :" + tag);
        // -1 is returned when no tag matches. A null tag also yields -1, because TextUtils.equals
        // compares the non-null literal against null as unequal.
        int sourceId = -1;
        if (TextUtils.equals("CommunityFcousFragment", tag)) {
            sourceId = 0;
        } else if (TextUtils.equals("CommunityRecFragment", tag)) {
            sourceId = 1;
        } else if (TextUtils.equals("CommunityInfoListFragment_0", tag)) {
            sourceId = 2;
        } else if (TextUtils.equals("CommunityInfoListFragment_1", tag)) {
            sourceId = 3;
        } else if (TextUtils.equals("CommunityInfoListFragment_2", tag)) {
            sourceId = 4;
        } else if (TextUtils.equals("CommunityMyPostFragment_2", tag)) {
            sourceId = 5;
        }else if (TextUtils.equals("CommunityDetailActivity", tag)) {
            sourceId = 8;
        }
        return sourceId;
    }
    /**
     * Types 102 to 107 map to type minus 100, so 105 becomes 5. Types 101 and 108 both map to 1.
     * Any other type, such as 100 or 109, maps to 0, not to the -1 that the tag lookups use for no
     * match.
     */
    public static int mapTypeToIndex(int type) {
        switch (type) {
            case 101:
            case 108:
                return 1;
            case 102:
                return 2;
            case 103:
                return 3;
            case 104:
                return 4;
            case 105:
                return 5;
            case 106:
                return 6;
            case 107:
                return 7;
            default:
                return 0;
        }

    }

    // 回复点赞的来源标记转换为上报值
    public static int getReplyLikeSourceId(String tag) {
        KGLog.d("sing_v690_reply_like_TAG    tag :" + tag);
        // Recognises only two tags, CommunityDetailActivity as 0 and CmyCommentDetailActivity as
        // 1. Everything else, null included, gives -1.
        int sourceId = -1;
        if (TextUtils.equals("CommunityDetailActivity", tag)) {
            sourceId = 0;
        } else if (TextUtils.equals("CmyCommentDetailActivity", tag)) {
            sourceId = 1;
        }
        return sourceId;
    }
    //圈子关注 圈子点击 来源-圈子搜索结果列表
    public static int getCircleFollowSourceId(String tag) {
        KGLog.d("sing_v690_circle_follow_TAG    tag :" + tag);
        // SearchPlateAdapter is the only tag recognised, so the result is either 1 or -1 and 0 is
        // never produced.
        int sourceId = -1;
        if (TextUtils.equals("SearchPlateAdapter", tag)) {
            sourceId = 1;
        }
        return sourceId;
    }

    /**
     * Uses its own numbering: CommunityRecFragment 0, CommunityInfoListFragment_0 to _2 give 1 to
     * 3, CommunityMyPostFragment_2 gives 4, and CommunityDetailActivity gives 5.
     * CommunityFcousFragment gives -1 here, although it gives 0 in getPostLikeSourceId. Every tag
     * is distinct, so the order of the checks does not change the result.
     */
    public static int getPostLikeSourceIdAlt(String tag) {
        KGLog.d("sing_v690_post_like_TAG    tag :" + tag);
        int sourceId = -1;
        if (TextUtils.equals("CommunityRecFragment", tag)) {
            sourceId = 0;
        } else if (TextUtils.equals("CommunityMyPostFragment_2", tag)) {
            sourceId = 4;
        } else if (TextUtils.equals("CommunityInfoListFragment_0", tag)) {
            sourceId = 1;
        } else if (TextUtils.equals("CommunityInfoListFragment_1", tag)) {
            sourceId = 2;
        } else if (TextUtils.equals("CommunityInfoListFragment_2", tag)) {
            sourceId = 3;
        } else if (TextUtils.equals("CommunityDetailActivity", tag)) {
            sourceId = 5;
        }
        return sourceId;
    }

    public static int getWorksSourceId(String tag) {
        // Two tags are checked first and return 9 and 10, which are outside the 0–8 range of
        // getCommonPostLikeSourceId. Any other tag falls through to that method, so
        // "CommunityRecFragment" returns 1 and an unknown tag returns -1. Only the fallback path
        // writes the debug log line.
        if (TextUtils.equals("CommunityWorksFragment_Record", tag)) {
            return 9;
        } else if (TextUtils.equals("CmyCommentDetailActivity", tag)) {
            return 10;
        } else {
            return getCommonPostLikeSourceId(tag);
        }
    }

    /**
     * getSourceIdForTag, resolveSourceId and lookupSourceId all delegate to
     * getCommonPostLikeSourceId and return identical results for every tag.
     */
    public static int getSourceIdForTag(String tag) {
        return getCommonPostLikeSourceId(tag);
    }

    public static int resolveSourceId(String tag) {
        return getCommonPostLikeSourceId(tag);
    }

    public static int lookupSourceId(String tag) {
        return getCommonPostLikeSourceId(tag);
    }

    /**
     * Shared table behind getWorksSourceId and the three delegating lookups. The first six tags
     * map to 0–5, CommunityDetailActivity maps to 7 and CommunityMyPostFragment_1 maps to 8. The
     * value 6 is never returned, so a change here alters the result of all four callers at once.
     */
    public static int getCommonPostLikeSourceId(String tag) {
        KGLog.d("sing_v690_post_like_TAG    tag :" + tag);
        int sourceId = -1;
        if (TextUtils.equals("CommunityFcousFragment", tag)) {
            sourceId = 0;
        } else if (TextUtils.equals("CommunityRecFragment", tag)) {
            sourceId = 1;
        } else if (TextUtils.equals("CommunityInfoListFragment_0", tag)) {
            sourceId = 2;
        } else if (TextUtils.equals("CommunityInfoListFragment_1", tag)) {
            sourceId = 3;
        } else if (TextUtils.equals("CommunityInfoListFragment_2", tag)) {
            sourceId = 4;
        } else if (TextUtils.equals("CommunityMyPostFragment_2", tag)) {
            sourceId = 5;
        } else if (TextUtils.equals("CommunityDetailActivity", tag)) {
            sourceId = 7;
        } else if (TextUtils.equals("CommunityMyPostFragment_1", tag)) {
            sourceId = 8;
        }
        return sourceId;
    }

    public static int getPostOpenSourceId(String tag) {
        KGLog.d("sing_v690_post_open_TAG    tag :" + tag);
        // Recognised tags give 0, 1 and 3 to 6, and CommunityMyPostFragment_1 gives 12.
        // CommunityDetailActivity is not matched here and returns -1, although most other lookups
        // recognise it.
        int sourceId = -1;
        if (TextUtils.equals("CommunityRecFragment", tag)) {
            sourceId = 1;
        } else if (TextUtils.equals("CommunityFcousFragment", tag)) {
            sourceId = 0;
        } else if (TextUtils.equals("CommunityMyPostFragment_2", tag)) {
            sourceId = 6;
        } else if (TextUtils.equals("CommunityInfoListFragment_0", tag)) {
            sourceId = 3;
        } else if (TextUtils.equals("CommunityInfoListFragment_1", tag)) {
            sourceId = 4;
        } else if (TextUtils.equals("CommunityInfoListFragment_2", tag)) {
            sourceId = 5;
        } else if (TextUtils.equals("CommunityMyPostFragment_1", tag)) {
            sourceId = 12;
        }
        return sourceId;
    }

    public static int getCircleOpenSourceId(String tag) {
        KGLog.d("sing_v690_circle_open_TAG    tag :" + tag);
        // Only five tags are recognised. CommunityFcousFragment gives 4, CommunityRecFragment 5,
        // CommunityDetailActivity 9, CommunityMyPostFragment_2 10 and CommunityMyPostFragment_1
        // 16. No other value apart from -1 can come out.
        int sourceId = -1;
        if (TextUtils.equals("CommunityRecFragment", tag)) {
            sourceId = 5;
        } else if (TextUtils.equals("CommunityFcousFragment", tag)) {
            sourceId = 4;
        } else if (TextUtils.equals("CommunityDetailActivity", tag)) {
            sourceId = 9;
        } else if (TextUtils.equals("CommunityMyPostFragment_2", tag)) {
            sourceId = 10;
        }else if (TextUtils.equals("CommunityMyPostFragment_1", tag)) {
            sourceId = 16;
        }
        return sourceId;
    }


    /**
     * 金曲
     */
    public static void reportKugouMusicChoice(int statics) {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v691_kugoumusic_choice", statics);
    }

    /**
     * 试听
     */
    public static void reportKugouMusicSearchPlay() {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v691_kugoumusicsearch_play");
    }

    /**
     * 选择此歌
     */
    public static void reportKugouMusicSearchCheck() {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v691_kugoumusicsearch_check");
    }

    /**
     * 增加标签
     */
    public static void reportMusicWriteTitleAdd() {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v691_musicwrite_titleadd");
    }

    /**
     * 增加图片
     */
    public static void reportMusicWritePictureAdd() {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v691_musicwrite_pictureadd");
    }

    /**
     * 确定并打榜
     */
    public static void reportMusicWriteCheck() {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v691_musicwrite_check");
    }

    /**
     * 查看详情
     */
    public static void reportMusicWrite2Open() {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v691_musicwrite2_open");
    }

    /**
     * 打榜宣言
     */
    public static void reportMusicWrite2Announce() {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v691_musicwrite2_announce");
    }

    /**
     * 金曲详情
     */
    public static void reportMusicPlayDetail() {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v691_musicplay_detail");
    }

    /**
     * 进入活动
     */
    public static void reportCircleEventEnter(int circleid) {
        // The circle id is sent directly as the single int value of the event.
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v692_circleevent_enter",circleid);
    }

    /**
     * 分享
     */
    public static void reportCircleEventShare(int eventid) {
        // The event id is sent as the single int value.
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v692_circleevent_share",eventid);
    }

    /**
     * 我要加入
     */
    public static void reportCircleEventAdd() {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v692_circleevent_add");
    }


    /**
     * 圈子-后援会-打开入口
     */
    public static void reportFansCircleOpen() {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v692_fanscircle_open");
    }
    /**
     * 圈子-后援会-签到
     */
    public static void reportFansCircleSigan() {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v692_fanscircle_sigan");
    }
    /**
     * 圈子-后援会-赞
     */
    public static void reportFansCirclePraise() {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v692_fanscircle_praise");
    }
    /**
     * 圈子-后援会-评论
     */
    public static void reportFansCircleReply() {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v692_fanscircle_reply");
    }
    /**
     * 圈子-后援会-我要加入
     */
    public static void reportCircleFansApply() {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v692_circle_fansapply");
    }
    /**
     * 圈子-后援会-进入首页
     */
    public static void reportCircleFansHome() {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v692_circle_fanshome");
    }
}
