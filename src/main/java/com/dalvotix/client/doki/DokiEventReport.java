/*
 * Reports analytics events for fan medals, login, activities, musician sorting, medals and the
 * share page. Each method passes a fixed event key and the application context from MyApplication
 * to UmsDataReportUtil.onEvent. Most methods send only the key. Some also send an int or string
 * value, and the login-failure and recommendation-collect methods add a one-element label list.
 * Two methods first turn their input into a small integer code. No state is kept, so the methods
 * can be called in any order.
 */
package com.dalvotix.client.doki;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.util.UmsDataReportUtil;

import java.util.ArrayList;

/**
 * Has no fields and only static methods, so each call is independent of every other.
 */
public class DokiEventReport {

    /**
     * 粉丝榜-更多
     */
    public static void reportFansLeaderboardMore(){
        // Sends only the event key, with no extra value; every parameterless method below follows
        // this same one-line pattern.
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v670_fans_leaderboard_more");
    }

    /**
     * 粉丝榜-头像
     */
    public static void reportFansLeaderboardPortrait(){
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v670_fans_leaderboard_portrait");
    }

    /**
     * 我的-我的粉丝勋章
     */
    public static void reportMyFanMedal(){
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v670_my_myfanmedal");
    }

    /**
     * 我的粉丝勋章页面-点击任意一个粉丝勋章进入
     */
    public static void reportFanMedalClick(){
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v670_myfanmedal_click");
    }

    /**
     * 粉丝勋章页面-已拥有粉丝勋章中，点击佩戴/卸下
     */
    public static void reportFanMedalWearClick(){
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v670_myfanmedal_wear_click");
    }

    /**
     * 点击他人主页
     */
    public static void reportMusicianHomepageGuest(){
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "v670_whole_musicianhomepage_guest");
    }

    /**
     * 粉丝勋章规则
     */
    public static void reportFanMedalRule(int click) {
        // The caller's click value is passed through unchanged as the event's int argument, with
        // no range check.
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "v670_whole_fanmedalrule", click);
    }

    /**
     * 我的粉丝勋章
     */
    public static void reportWholeMyFanMedal(){
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "v670_whole_myfanmedal");
    }

    /**
     * MV播放页-应援按钮
     */
    public static void reportMvPlaySupport(){
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v670_mvplaypage_support");
    }

    /**
     * 评论页应援按钮
     */
    public static void reportSongCommentSupport(){
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v670_songcomment_support");
    }

    /**
     * 标签
     */
    public static void reportMusicianLabelClick(int type) {
        // The starting value of 1 never reaches the report, since every case and the default
        // assign click.
        int click = 1;
        // Maps label type codes to report codes: 1001 to 1, 1002 to 2, 0 to 3, 1 to 4, 1003 to 5,
        // and anything else to -1. For example, type 1003 reports click 5, and type 7 reports -1.
        switch (type) {
            case 1001://明日之星
                click = 1;break;
            case 1003:// 最酷玩家
                click = 5;break;
            case 1002:// 翻唱大神
                click = 2;break;
            case 0:// 学霸
                click = 3;break;
            case 1:// 校霸
                click = 4;break;
            default:
                click = -1;break;
        }
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v670_whole_musicianlabel_click", click);
    }


    /**
     * 登陆
     */
    public static void reportLogin(String loginType) {
        // Starts at -1, and the default branch leaves it there, so an unrecognised login type is
        // reported as -1.
        int click = -1;
        // Maps login type names to codes 1 through 7 in case order, matching exactly and
        // case-sensitively; "Wechat" reports 3. A null loginType throws NullPointerException, as
        // any switch on a String does.
        switch (loginType) {
            case "wsLogin":
                click = 1;break;
            case "QQ":
                click = 2;break;
            case "Wechat":
                click = 3;break;
            case "SinaWeibo":
                click = 4;break;
            case "Kugou":
                click = 5;break;
            case "KuGouRing":
                click = 6;break;
            case "tme":
                click = 7;
                break;
            default:
                break;
        }
        // The code goes out as an int value here, while reportLoginFail sends the same code as a
        // string.
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v671_login", click);
    }

    /**
     * 登陆失败
     * @param loginType
     * @param reason
     */
    public static void reportLoginFail(String loginType, int reason) {
        // Uses the same name-to-code table as reportLogin; change both tables together so success
        // and failure events carry matching codes.
        int click = -1;
        switch (loginType) {
            case "wsLogin":
                click = 1;break;
            case "QQ":
                click = 2;break;
            case "Wechat":
                click = 3;break;
            case "SinaWeibo":
                click = 4;break;
            case "Kugou":
                click = 5;break;
            case "KuGouRing":
                click = 6;break;
            case "tme":
                click = 7;
                break;
            default:
                break;
        }
        // The failure reason becomes the single label entry and the login code the string value;
        // for "QQ" with reason 5, this sends value "2" and label ["5"].
        ArrayList<String> label = new ArrayList<>();
        label.add(String.valueOf(reason));
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v671_login_fail", String.valueOf(click), label);
    }


    /**
     * 个性推荐链接收藏统计
     * @param id
     * @param belongId
     */
    public static void reportPersonalRecommendCollect(int id,int belongId) {
        // belongId becomes the only label and id the string value, so id 12 with belongId 3 sends
        // value "12" and label ["3"].
        ArrayList<String> label = new ArrayList<>();
        label.add(String.valueOf(belongId));
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v671_personalrecommend_collect", String.valueOf(id), label);
    }


    /**
     * 首页-活动
     */
    public static void reportHomepageActivity() {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v670_homepage_activity");
    }

    /**
     * 首页-活动-更多
     */
    public static void reportHomepageActivityMore() {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v670_homepage_activity_more");
    }

    /**
     * 首页-参与活动
     */
    public static void reportParticipateActivity() {
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v670_participate_activity");
    }

    /**
     * 搜索-音乐人分类
     */
    public static void reportSearchMusicianSort(){
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v670_search_musiciansort");
    }

    /**
     * 音乐人分类-类型
     */
    public static void reportMusicianSortStyle(String styleName){
        // The "1#" prefix is joined by plain string concatenation, so a null styleName is sent as
        // "1#null".
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v670_musiciansort_style", "1#"+styleName);
    }

    /**
     * 音乐人分类-身份
     */
    public static void reportMusicianSortIdentity(String identity){
        // "2#" marks the singer identity, as "1#" marks the style.
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v670_musiciansort_identity", "2#"+identity);
    }

    /**
     * 音乐人分类-头像
     */
    public static void reportMusicianSortPortrait(){
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v670_musiciansort_portrait");
    }

    /**
     * 我的会员等级-音乐人评级入口
     */
    public static void reportMusicianReviewMyGrade(){
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v670_musicianreview_mygrade");
    }

    /**
     * 我的会员等级-我的专业索引点击查看
     */
    public static void reportMyGradePortrait(){
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v670_mygrade_portrait");
    }

    /**
     * 音乐人分类索引-会员专业等级
     */
    public static void reportMusicianPortrait(){
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v670_musician_portrait");
    }

    /**
     * 获得勋章-展示
     */
    public static void reportMedalGetShow(){
        UmsDataReportUtil.onEvent(MyApplication.getContext(),"5sing_v672_medalget_show");
    }
    /**
     * 勋章晋级-展示
     */
    public static void reportMedalUpgradeShow(){
        UmsDataReportUtil.onEvent(MyApplication.getContext(),"5sing_v672_medalupgrade_show");
    }
    /**
     * 获得勋章-分享
     * @param belongId
     */
    public static void reportMedalGetShare(int belongId){
        // belongId is forwarded unchanged as the int value; reportMedalUpgradeShare below does the
        // same under its own key.
        UmsDataReportUtil.onEvent(MyApplication.getContext(),"5sing_v672_medalget_share",belongId);
    }
    /**
     * 勋章晋级-分享
     * @param belongId
     */
    public static void reportMedalUpgradeShare(int belongId){
        UmsDataReportUtil.onEvent(MyApplication.getContext(),"5sing_v672_medalupgrade_share",belongId);
    }
    /**
     * 爱豆-分享后音乐人人主页-单条动态
     */
    public static void reportMusicianHomepageNoteClick(){
        // ShareDialog calls this when its carry button switches to the share page, just before the
        // page changes.
        UmsDataReportUtil.onEvent(MyApplication.getContext(),"5sing_v672_musicianhomepage_noteclick");
    }
    /**
     * 爱豆-分享页-点击分享
     */
    public static void reportSharePageShare(int type){
        // ShareDialog.reportShareChannel passes in the channel code, which in the shown code is
        // always 1 to 5.
        UmsDataReportUtil.onEvent(MyApplication.getContext(),"5sing_v672_sharepage_share",type);
    }
    /**
     * 分享页-每日首次抽奖-抽奖卡片显示
     */
   public static void reportSharePageLotteryCardShow(){
        // ShareDialog calls this right after showing the reward dialog for a first share.
        UmsDataReportUtil.onEvent(MyApplication.getContext(),"5sing_v672_sharepage_lotterycard_show");
    }
    /**
     * 分享页-每日首次抽奖-点击翻牌
     */
    public static void reportSharePageLotteryCardClick(){
        UmsDataReportUtil.onEvent(MyApplication.getContext(),"5sing_v672_sharepage_lotterycard_click");
    }
    /**
     * 分享页-每日首次抽奖-接受按钮
     */
    public static void reportSharePageAcceptClick(){
        UmsDataReportUtil.onEvent(MyApplication.getContext(),"5sing_v672_sharepage_acceptclick");
    }
}
