/*
 * Sends analytics events. Each static method passes the application context and a fixed event key
 * to UmsDataReportUtil.onEvent, and some also pass one extra value. Most methods forward their
 * argument unchanged. reportMusicianLabelClick, reportLogin and reportLoginFail first map their
 * input to a numeric code, and the two musician-sort methods add a category prefix. No state is
 * kept, so the methods can be called in any order.
 */
package com.dalvotix.client.doki;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.util.UmsDataReportUtil;

import java.util.ArrayList;

/**
 * Holds only static methods and no fields. Each method fetches the context from MyApplication at
 * call time instead of taking one as a parameter.
 */
public class DokiEventReporter {
    //点赞
    public static void reportLeaderboardSupport(){
         // The key string is sent verbatim as the event name, so editing its text changes the name
         // the event is reported under.
         UmsDataReportUtil.onEvent(MyApplication.getContext(),"5sing_v670_leaderboard_support");
    }

    //     粉丝榜更多
    public static void reportFansLeaderboardMore(){
        UmsDataReportUtil.onEvent(MyApplication.getContext(),"5sing_v670_fans_leaderboard_more");
    }

    //     粉丝榜头像
    public static void reportFansLeaderboardPortrait(){
        UmsDataReportUtil.onEvent(MyApplication.getContext(),"5sing_v670_fans_leaderboard_portrait");
    }

    //     我的粉丝徽章
    public static void reportMyFanMedal(){
        UmsDataReportUtil.onEvent(MyApplication.getContext(),"5sing_v670_my_myfanmedal");
    }

    //     粉丝徽章点击（佩戴徽章）我的徽章列表页中，各页面点击徽章
    public static void reportFanMedalClick(){
        UmsDataReportUtil.onEvent(MyApplication.getContext(),"5sing_v670_myfanmedal_click");
    }

    //     粉丝徽章点击（佩戴、取消佩戴），我的徽章列表页中，各页面点击“佩戴”、“取消佩戴”按钮
    public static void reportFanMedalWearClick(){
        UmsDataReportUtil.onEvent(MyApplication.getContext(),"5sing_v670_myfanmedal_wear_click");
    }

    //     关注乐迷页-游客模式
    public static void reportMusicianHomepageGuest(){
        // Like the keys in reportFanMedalRule and reportMyFanMedalWhole, this key has no 5sing_
        // prefix; keys are passed exactly as written.
        UmsDataReportUtil.onEvent(MyApplication.getContext(),"v670_whole_musicianhomepage_guest");
    }

    //     粉丝徽章规则页点击-【图文详情按钮】、【粉丝贡献值规则按钮】
    public static void reportFanMedalRule(int rule){
        // The rule number is forwarded untouched as the event value. Nothing here checks its
        // range, so the caller decides which number stands for which rule button.
        UmsDataReportUtil.onEvent(MyApplication.getContext(),"v670_whole_fanmedalrule",rule);
    }

    //     乐迷主页守护入口弹出层礼物区域点击
    public static void reportHomepageSopProtWindowGift(){
        UmsDataReportUtil.onEvent(MyApplication.getContext(),"5sing_v670_homepage_sopprotwindow_gift");
    }


    //     我的乐迷守护&我的粉丝徽章页点击
    public static void reportMyFanMedalWhole(){
        UmsDataReportUtil.onEvent(MyApplication.getContext(),"v670_whole_myfanmedal");
    }

    //     MV播放页点赞区域
    public static void reportMvPlaySupport(){
        UmsDataReportUtil.onEvent(MyApplication.getContext(),"5sing_v670_mvplaypage_support");
    }

    //     歌曲评论点赞
    public static void reportSongCommentSupport(){
        UmsDataReportUtil.onEvent(MyApplication.getContext(),"5sing_v670_songcomment_support");
    }

    //     乐迷秀场/主页/认证乐迷——点击徽章
    //（type=1表示清唱榜，type=2表示金曲榜，type=3表示人气榜，type=4表示等级徽章）
    public static void reportMusicianLabelClick(int label){
        // -1 is the code sent when label matches no case; for example, label 2 reports -1.
        int type = -1;
        // Maps the label to a report code: 0→3, 1→4, 1001→1, 1002→2, 1003→5. The default branch
        // sits before case 1003, but Java matches cases by value rather than position, so 1003
        // still yields 5.
        switch (label){
            case 0:
                type = 3;
                break;
            case 1:
                type = 4;
                break;
            case 1001:
                type = 1;
                break;
            case 1002:
                type = 2;
                break;
            default:
                break;
            case 1003:
                type= 5;
                break;
        }
        // The mapped code, not the raw label, is what goes into the event.
        UmsDataReportUtil.onEvent(MyApplication.getContext(),"5sing_v670_whole_musicianlabel_click",type);
    }


    //     登入事件
    public static void reportLogin(String platform){
        // Stays -1 for any platform name not listed, so an unknown name still sends a login event,
        // carrying -1.
        int type = -1;
        // A String switch compares with equals, so matching is case-sensitive ("qq" gives -1). A
        // null platform throws NullPointerException before any event is sent. Example: "Wechat"
        // gives 3. reportLoginFail repeats this same table, so platforms must be added or
        // renumbered in both.
        switch (platform){
            case "wsLogin" :
                type = 1;
                break;
            case "QQ" :
                type = 2;
                break;
            case "Wechat" :
                type = 3;
                break;
            case "SinaWeibo" :
                type = 4;
                break;
            case "Kugou" :
                type = 5;
                break;
            case "KuGouRing" :
                type = 6;
                break;
            case "tme" :
                type = 7;
                break;
        }
        UmsDataReportUtil.onEvent(MyApplication.getContext(),"5sing_v671_login",type);
    }

    //     猜你喜欢收藏按钮点击时
    public static void reportPersonalRecommendCollect(int lable,int id){
        // The id goes out as a one-element list of strings and the label as a string. For example,
        // lable 2 with id 57 sends "2" with ["57"].
        ArrayList<String> ids = new ArrayList<>();
        ids.add(String.valueOf(id));
        UmsDataReportUtil.onEvent(MyApplication.getContext(),"5sing_v671_personalrecommend_collect",String.valueOf(lable),ids);
    }

    /**
     * Uses the same platform-to-code table as reportLogin, but sends the code as a string and
     * wraps the failure reason in a one-element list. Platform "QQ" with reason 3 sends "2" and
     * ["3"]; an unknown platform sends "-1".
     */
    public static void reportLoginFail(String platform,int reason){
        int type = -1;
        switch (platform){
            case "wsLogin" :
                type = 1;
                break;
            case "QQ" :
                type = 2;
                break;
            case "Wechat" :
                type = 3;
                break;
            case "SinaWeibo" :
                type = 4;
                break;
            case "Kugou" :
                type = 5;
                break;
            case "KuGouRing" :
                type = 6;
                break;
            case "tme" :
                type = 7;
                break;
        }

        ArrayList<String> reasons = new ArrayList<>();
        reasons.add(String.valueOf(reason));

        UmsDataReportUtil.onEvent(MyApplication.getContext(),"5sing_v671_login_fail",String.valueOf(type),reasons);

    }


    //     首页-活动板块
    public static void reportHomepageActivity(){
        UmsDataReportUtil.onEvent(MyApplication.getContext(),"5sing_v670_homepage_activity");
    }

    //     首页-活动板块-“更多“点击
    public static void reportHomepageActivityMore(){
        UmsDataReportUtil.onEvent(MyApplication.getContext(),"5sing_v670_homepage_activity_more");
    }



    //     活动参与
    public static void reportParticipateActivity(){
        UmsDataReportUtil.onEvent(MyApplication.getContext(),"5sing_v670_participate_activity");
    }

    //     搜索乐迷排行分类
    public static void reportSearchMusicianSort(){
        UmsDataReportUtil.onEvent(MyApplication.getContext(),"5sing_v670_search_musiciansort");
    }
//     乐迷排行分类搜索结果
//     （1#曲风、2#歌手）
    public static void reportMusicianSortStyle(String value){
        // Adds the "1#" prefix for the first category in the note above. For example, "rock" goes
        // out as "1#rock", and a null value becomes "1#null" through string concatenation.
        UmsDataReportUtil.onEvent(MyApplication.getContext(),"5sing_v670_musiciansort_style","1#" + value);
    }

    /**
     * Counterpart of reportMusicianSortStyle for the second category in that note, sent under its
     * own event key.
     */
    public static void reportMusicianSortIdentity(String value){
        // Prefixes the value with "2#" before sending.
        UmsDataReportUtil.onEvent(MyApplication.getContext(),"5sing_v670_musiciansort_identity","2#" + value);
    }
//     搜索结果页列表头像
    public static void reportMusicianSortPortrait(){
        UmsDataReportUtil.onEvent(MyApplication.getContext(),"5sing_v670_musiciansort_portrait");
    }
//     乐迷资质详情页“我的评分”
    public static void reportMusicianReviewMyGrade(){
        UmsDataReportUtil.onEvent(MyApplication.getContext(),"5sing_v670_musicianreview_mygrade");
    }
//     我去打分点击
    public static void reportMyGradePortrait(){
        UmsDataReportUtil.onEvent(MyApplication.getContext(),"5sing_v670_mygrade_portrait");
    }
//     乐迷列表头像
    public static void reportMusicianPortrait(){
        UmsDataReportUtil.onEvent(MyApplication.getContext(),"5sing_v670_musician_portrait");
    }





    //    获取徽章页面弹出量    5sing_v672_medalget_show
    public static void reportMedalGetShow(){
        UmsDataReportUtil.onEvent(MyApplication.getContext(),"5sing_v672_medalget_show");
    }
    //    升级徽章页面弹出量    5sing_v672_medalupgrade_show
    public static void reportMedalUpgradeShow(){
        UmsDataReportUtil.onEvent(MyApplication.getContext(),"5sing_v672_medalupgrade_show");
    }
    //    获取粉丝徽章分享渠道   按钮参数1代表微信，2代表朋友圈，3代表微博，4代表QQ，5代表QQ空间
    public static void reportMedalGetShare(int arg){
        // arg is forwarded as is. The channel codes 1 to 5 listed above are up to the caller;
        // nothing here checks them.
        UmsDataReportUtil.onEvent(MyApplication.getContext(),"5sing_v672_medalget_share",arg);
    }
    //    升级徽章分享渠道   按钮参数1代表微信，2代表朋友圈，3代表微博，4代表QQ，5代表QQ空间
    public static void reportMedalUpgradeShare(int arg){
        UmsDataReportUtil.onEvent(MyApplication.getContext(),"5sing_v672_medalupgrade_share",arg);
    }
    //    乐迷主页分享按钮点击（游客模式除外）
    public static void reportMusicianHomepageShare(){
        UmsDataReportUtil.onEvent(MyApplication.getContext(),"5sing_v672_musicianhomepage_share");
    }
    //    乐迷主页分享弹窗弹出量（游客模式除外）
    public static void reportMusicianHomepageShareWindow(){
        UmsDataReportUtil.onEvent(MyApplication.getContext(),"5sing_v672_musicianhomepage_sharewindow");
    }
    //    乐迷主页弹幕点击
    public static void reportMusicianHomepageNoteClick(){
        UmsDataReportUtil.onEvent(MyApplication.getContext(),"5sing_v672_musicianhomepage_noteclick");
    }
    //    乐迷分享页-分享点击
    public static void reportSharePageShare(int platform){
        // DokiShareDialog calls this through reportSharePlatform with 1 to 5 for its five share
        // buttons, in the same channel order as the medal share codes above.
        UmsDataReportUtil.onEvent(MyApplication.getContext(),"5sing_v672_sharepage_share",platform);
    }
    //    乐迷分享页-礼物抽卡弹窗出现量
    public static void reportSharePageLotteryCardShow(){
        UmsDataReportUtil.onEvent(MyApplication.getContext(),"5sing_v672_sharepage_lotterycard_show");
    }
    //    乐迷分享页-礼物抽卡弹窗点击
    public static void reportSharePageLotteryCardClick(){
        UmsDataReportUtil.onEvent(MyApplication.getContext(),"5sing_v672_sharepage_lotterycard_click");
    }
    //    乐迷分享页-弹窗-接受按钮点击量
    public static void reportSharePageAcceptClick(){
        UmsDataReportUtil.onEvent(MyApplication.getContext(),"5sing_v672_sharepage_acceptclick");
    }
}
