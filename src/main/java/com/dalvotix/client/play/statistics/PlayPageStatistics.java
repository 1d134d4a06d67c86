/*
 * Sends play-page analytics events, one fixed event ID per method. Most go through
 * UmengDataReportUtil.onEvent: the first group passes the caller's Context, and later methods use
 * MyApplication.getContext() instead. The last two send through UmsDataReportUtil. A few methods
 * attach one extra string value. No state is kept between calls, so the methods can run in any
 * order.
 */
package com.dalvotix.client.play.statistics;

import android.content.Context;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.util.UmengDataReportUtil;
import com.dalvotix.client.util.UmentStatisticsUtils;
import com.dalvotix.client.util.UmsDataReportUtil;

/**
 * Only static methods are declared here, so callers use the class name and need no instance.
 */
public class PlayPageStatistics extends UmentStatisticsUtils {


    //点击头像
    public static void reportPortrait(Context ctx){
        // The Context goes through as given. The ID string alone tells this event apart from the
        // others, so keep it unchanged unless the receiving reports change too.
        UmengDataReportUtil.onEvent(ctx, "v600_playpage_portrait");
    }


    //点击收藏
    public static void reportCollect(Context ctx){
        UmengDataReportUtil.onEvent(ctx, "v600_playpage_collect");
    }


    //更多操作
    public static void reportMoreOperate(Context ctx){
        UmengDataReportUtil.onEvent(ctx, "v600_playpage_moreoperate");
    }


    //更多操作下载
    public static void reportMoreOperateDownload(Context ctx){
        UmengDataReportUtil.onEvent(ctx, "v600_playpage_moreoperate_download");
    }


    //分享
    public static void reportMoreOperateShare(Context ctx){
        UmengDataReportUtil.onEvent(ctx, "v600_playpage_moreoperate_share");
    }


    //报错
    public static void reportMoreOperateError(Context ctx){
        UmengDataReportUtil.onEvent(ctx, "v600_playpage_moreoperate_error");
    }

    //最近播放
    public static void reportRecentPlay(Context ctx){
        // The recent-play events share this class, although their IDs carry no playpage part.
        UmengDataReportUtil.onEvent(ctx, "v600_recentplay");
    }

    //删除
    public static void reportRecentPlayDelete(Context ctx){
        UmengDataReportUtil.onEvent(ctx, "v600_recentplay_delete");
    }

    //播放模式
    public static void reportPattern(Context ctx){
        UmengDataReportUtil.onEvent(ctx, "v600_playpage_pattern");
    }

    //移调
    public static void reportMoreOperateTone(Context ctx){
        UmengDataReportUtil.onEvent(ctx, "v600_playpage_moreoperate_tone");
    }

    //定时播放
    public static void reportTimePlay(Context ctx){
        UmengDataReportUtil.onEvent(ctx, "v600_playerpage_timeplay");
    }

    //列表搜索
    public static void reportMoveListSearch(Context ctx){
        // IDs carry a different prefix from here on. Each string is sent exactly as written,
        // spelling and case included.
        UmengDataReportUtil.onEvent(ctx, "v610_playpage_movelist_search");
    }

    //列表点击产品榜
    public static void reportMoveListProductList(Context ctx){
        UmengDataReportUtil.onEvent(ctx, "v610_playpage_movelist_productlist");
    }


    //点击产品榜
    public static void reportProductList(Context ctx){
        UmengDataReportUtil.onEvent(ctx, "v610_playpage_productlist");
    }


    //放慢
    public static void reportSlowdown(Context ctx){
        UmengDataReportUtil.onEvent(ctx, "v610_playpage_slowdown");
    }

    //播放页评论
    public static void reportComment(){
        // From here on the application Context is used, so callers need no Context of their own,
        // for example from a non-UI class.
        UmengDataReportUtil.onEvent(MyApplication.getContext(), "v640_playpage_comment");
    }

    //更多操作类型
    public static void reportMoreOperateType(){
        UmengDataReportUtil.onEvent(MyApplication.getContext(), "v640_playpage_moreoperate_type");
    }

    //更多操作支持
    public static void reportMoreOperateSupport(){
        UmengDataReportUtil.onEvent(MyApplication.getContext(), "v640_playpage_moreoperate_support");
    }

    //推荐
    public static void reportRecommend(String userId){
        // The user id goes out as the event's extra value through the three-argument onEvent.
        UmengDataReportUtil.onEvent(MyApplication.getContext(), "v652_playerpage_recommend",userId);
    }

    //播放页拖动
    public static void reportMove(){
        UmengDataReportUtil.onEvent(MyApplication.getContext(), "v654_palyerpager_move");
    }

    //播放页推荐
    public static void reportRecommendClick(){
        UmengDataReportUtil.onEvent(MyApplication.getContext(), "v654_palyerpager_recomend");
    }

    //播放页邀请
    public static void reportInspire(){
        UmengDataReportUtil.onEvent(MyApplication.getContext(), "v654_palyerpager_inspire");
    }

    //设置邀请
    public static void reportSetInspire(){
        UmengDataReportUtil.onEvent(MyApplication.getContext(), "v654_palyerpager_setinspire");
    }

    //设置邀请点击事件
    public static void reportSetInspireClick(boolean isShow){
        // String.valueOf turns the flag into "true" or "false" for the extra value.
        UmengDataReportUtil.onEvent(MyApplication.getContext(), "v654_palyerpager_setinspire_click",String.valueOf(isShow));
    }

    //播放页歌单来源
    public static void reportSourceSongsheet(){
        UmengDataReportUtil.onEvent(MyApplication.getContext(), "V658_playpage_source_songsheet");
    }

    //播放页邀请 V660
    public static void reportInspireV660(){
        UmengDataReportUtil.onEvent(MyApplication.getContext(), "V660_playpage_inspire");
    }


    //歌词
    public static void reportLyric(){
        UmengDataReportUtil.onEvent(MyApplication.getContext(), "V660_playpage_lyric");
    }

    //歌词复制
    public static void reportLyricCopy(String content){
        // The copied lyric text itself is sent as the extra value, with no length limit applied
        // here.
        UmengDataReportUtil.onEvent(MyApplication.getContext(), "V660_playpage_lyric_copy",content);
    }

    //复制歌词页复制
    public static void reportCopyLyricCopy(String content){
        // Works like reportLyricCopy but under the copy-lyric page's own ID.
        UmengDataReportUtil.onEvent(MyApplication.getContext(), "V660_copylyric_copy",content);
    }

    //follow
    public static void reportFollow(){
        UmengDataReportUtil.onEvent(MyApplication.getContext(), "V660_playpage_follow");
    }

    //支持
    public static void reportSupport(){
        UmengDataReportUtil.onEvent(MyApplication.getContext(), "V660_playpage_support");
    }

    //支持排行榜
    public static void reportSupportRanklist(){
        UmengDataReportUtil.onEvent(MyApplication.getContext(), "V660_playpage_support_ranklist");
    }


    //弹幕开关
    public static void reportBulletScreenSwitch(){
        // Counts the switch press only; the new on or off state is not passed.
        UmengDataReportUtil.onEvent(MyApplication.getContext(), "V660_playpage_bulletscreen_switch");
    }

    //弹幕点击
    public static void reportBulletScreenClick(){
        UmengDataReportUtil.onEvent(MyApplication.getContext(), "V660_playpage_bulletscreen_click");
    }

    //弹幕赞
    public static void reportBulletScreenLike(){
        UmengDataReportUtil.onEvent(MyApplication.getContext(), "V660_playpage_bulletscreen_like");
    }

    //弹幕回复
    public static void reportBulletScreenReply(){
        UmengDataReportUtil.onEvent(MyApplication.getContext(), "V660_playpage_bulletscreen_reply");
    }


    //弹幕发送
    public static void reportBulletScreenSend(){
        UmengDataReportUtil.onEvent(MyApplication.getContext(), "V660_playpage_bulletscreen_send");
    }


    //支持排行榜点击头像
    public static void reportSupportRankPortraitClick(){
        // Reports the click without saying which ranked user was tapped.
        UmengDataReportUtil.onEvent(MyApplication.getContext(), "V660_supportranklist_portraitclick");
    }


    //支持排行榜支持
    public static void reportSupportRankSupport(){
        UmengDataReportUtil.onEvent(MyApplication.getContext(), "V660_supportranklist_support");
    }


    //mv点击 V662
    public static void reportMvClick(){
        UmengDataReportUtil.onEvent(MyApplication.getContext(), "V662_playpage_MVclick");
    }

    //更多mv点击 V662
    public static void reportMoreMvClick(){
        UmengDataReportUtil.onEvent(MyApplication.getContext(), "V662_playpage_more_MVclick");
    }


    //播放页展示
    public static void reportPlayShow(){
        // This method and reportPlay go through UmsDataReportUtil rather than UmengDataReportUtil,
        // so they use a separate reporting path from every other event here.
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v671_playpage_playshow");
    }

    //播放
    public static void reportPlay(){
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v670_playpage_play");
    }

}
