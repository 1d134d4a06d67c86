/*
 * Collects the analytics hooks for the personal center, visitor page, wealth and home page
 * screens. Each static method fires exactly one event with a fixed id string, and the id is sent
 * as written, so editing it reports under a different event. Most hooks go through
 * UmengDataReportUtil; reportMyCollection and reportFanMedal use UmsDataReportUtil. Methods taking
 * a Context use the caller's, the no-argument ones read the application context, and
 * reportGuestAll uses BaseApplication.getBaseContext() instead. Extra data travels as a plain
 * string, a map of string pairs, or a label map plus a count.
 */
package com.dalvotix.client.myhome.visitor;

import android.content.Context;

import com.zaltatro.framework.component.base.BaseApplication;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.util.UmengDataReportUtil;
import com.dalvotix.client.util.UmentStatisticsUtils;
import com.dalvotix.client.util.UmsDataReportUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Every member is static and none uses inherited members, so callers go through the class name and
 * never need an instance.
 */
public class MyHomeReport extends UmentStatisticsUtils {
    //*******************************************v600******************************************
    //个人中心
    public static void reportSignIn(Context context){
        // Takes the caller's Context, whereas the supplementary sign-in hooks that follow read the
        // application context themselves.
        UmengDataReportUtil.onEvent(context,"v600_myhome_signin");
    }
    //补签
    public static void reportSignInSupply(){
        // With no Context parameter, this and every other no-argument hook here reads
        // MyApplication.getContext(), so it works from code that holds no Context.
        UmengDataReportUtil.onEvent(MyApplication.getContext(),"v654_myhome_signin_supply");
    }
    //补签卡
    public static void reportSignInSupplyCard(){
        UmengDataReportUtil.onEvent(MyApplication.getContext(),"v654_myhome_signin_supplycard");
    }
    //补签赏金
    public static void reportSignInSupplyBean(){
        UmengDataReportUtil.onEvent(MyApplication.getContext(),"v654_myhome_signin_supplybean");
    }
    //补签说明
    public static void reportSignInExplain(){
        UmengDataReportUtil.onEvent(MyApplication.getContext(),"v654_myhome_signin_explain");
    }
    public static void reportMySongSheets(Context context){
        // The id is passed exactly as written, with no prefix or suffix added here, so the string
        // alone decides which event is counted.
        UmengDataReportUtil.onEvent(context,"v600_myhome_mysongsheets");
    }
    public static void reportDownload(Context context){
        UmengDataReportUtil.onEvent(context,"v600_myhome_download");
    }
    public static void reportMyCollection(Context context){
        // Goes through UmsDataReportUtil rather than UmengDataReportUtil; reportFanMedal is the
        // only other hook that does, and both ids follow a different naming pattern.
        UmsDataReportUtil.onEvent(context,"5sing_v6733_whole_mycollection");
    }
    public static void reportBackground(Context context,String value){
        // value is passed as a third, single-string argument, so one event id is reported with a
        // varying string attached.
        UmengDataReportUtil.onEvent(context,"v600_myhome_background",value);
    }
    //下载
    public static void reportDownloadPlay(Context context){
        UmengDataReportUtil.onEvent(context,"v600_myhome_download_play");
    }
    //收藏
    public static void reportCollectionPlay(Context context){
        // Collection playback has its own id, separate from the download playback id above.
        UmengDataReportUtil.onEvent(context,"v600_myhome_collection_play");
    }
    public static void reportCollectionMultiselect(Context context){
        // Three ids share the collection multiselect stem: this plain one and two that append
        // download and joinsong.
        UmengDataReportUtil.onEvent(context,"v600_myhome_collection_multiselect");
    }
    public static void reportCollectionMultiselectDownload(Context context){
        UmengDataReportUtil.onEvent(context,"v600_myhome_collection_multiselect_download");
    }
    public static void reportCollectionMultiselectJoinSong(Context context){
        UmengDataReportUtil.onEvent(context,"v600_myhome_collection_multiselect_joinsong");
    }
    //我的作品
    public static void reportProductions(Context context){
        UmengDataReportUtil.onEvent(context,"v600_myhome_productions");
    }
    public static void reportProductionsHide(Context context){
        UmengDataReportUtil.onEvent(context,"v600_myhome_productions_hide");
    }
    public static void reportProductionsDelete(Context context){
        UmengDataReportUtil.onEvent(context,"v600_myhome_productions_delete");
    }
    public static void reportProductionsUpload(Context context){
        // The four productions ids share one stem and differ by suffix: none, hide, delete and
        // upload.
        UmengDataReportUtil.onEvent(context,"v600_myhome_productions_upload");
    }
    //题词
    public static void reportUploadSubmit(Context context){
        // The upload ids here share the v600_myhome_upload stem, with submit, lyrics and inspire
        // suffixes.
        UmengDataReportUtil.onEvent(context,"v600_myhome_upload_submit");
    }
    public static void reportUploadLyrics(Context context){
        UmengDataReportUtil.onEvent(context,"v600_myhome_upload_lyrics");
    }
    public static void reportUploadInspire(Context context){
        UmengDataReportUtil.onEvent(context,"v600_myhome_upload_inspire");
    }
    //最近
    public static void reportRecent(Context context){
        // Recent, group, concern and visitors each get one id under the v600_myhome stem; news
        // gets two.
        UmengDataReportUtil.onEvent(context,"v600_myhome_recent");
    }
    //动态
    public static void reportNews(Context context){
        UmengDataReportUtil.onEvent(context,"v600_myhome_news");
    }
    public static void reportNewsMessage(Context context){
        // Shares the news stem with reportNews, adding a message suffix.
        UmengDataReportUtil.onEvent(context,"v600_myhome_news_message");
    }
    //小组
    public static void reportGroup(Context context){
        UmengDataReportUtil.onEvent(context,"v600_myhome_group");
    }
    //关注
    public static void reportConcern(Context context){
        UmengDataReportUtil.onEvent(context,"v600_myhome_concern");
    }
    //访问者
    public static void reportVisitors(Context context){
        UmengDataReportUtil.onEvent(context,"v600_myhome_visitors");
    }

    //我的歌单
    //新建
    public static void reportMySongSheetsAdd(Context context){
        // The song sheet hooks here reuse the mysongsheets stem of reportMySongSheets, adding add,
        // multiselect and collection.
        UmengDataReportUtil.onEvent(context,"v600_myhome_mysongsheets_add");
    }
    //批量操作
    public static void reportMySongSheetsMultiselect(Context context){
        UmengDataReportUtil.onEvent(context,"v600_myhome_mysongsheets_multiselect");
    }
    //收藏
    public static void reportMySongSheetsCollection(Context context){
        UmengDataReportUtil.onEvent(context,"v600_myhome_mysongsheets_collection");
    }

    //财富入口点击
    public static void reportWealthClick(Context context){
        // The wealth hooks use a v600_wealth stem with no myhome part.
        UmengDataReportUtil.onEvent(context,"v600_wealth_click");
    }
    //金豆入口点击
    public static void reportGoldBeanClick(Context context){
        UmengDataReportUtil.onEvent(context,"v600_wealth_goldbean_click");
    }
    //赏金入口点击
    public static void reportBeanClick(Context context){
        UmengDataReportUtil.onEvent(context,"v600_wealth_bean_click");
    }
    //近两个月财富管理历史记录
    public static void reportWealthHistory(Context context){
        UmengDataReportUtil.onEvent(context,"v600_wealth_history");
    }
    //赏金兑换金豆入口点击
    public static void reportBeanExchangeClick(Context context){
        UmengDataReportUtil.onEvent(context,"v600_wealth_bean_exchange_click");
    }
    //赏金兑换金豆的比例(个数)
    public static void reportBeanBuyCount(Context context, HashMap<String,String> label, int count){
        // label and count go straight to UmengDataReportUtil.onEventValue; this and
        // reportBeanBuyMusicCount are the only hooks that send a count along with the event.
        UmengDataReportUtil.onEventValue(context,"v600_wealth_bean_buy_count",label,count);
    }
    //赏金兑换买作品的钱的比例(个数)
    public static void reportBeanBuyMusicCount(Context context,HashMap<String,String> label,int count){
        // Same shape as reportBeanBuyCount; only the event id differs.
        UmengDataReportUtil.onEventValue(context,"v600_wealth_bean_buymusic_count",label,count);
    }
    //金豆兑换从支付宝购买
    public static void reportGoldBeanBuyWayAli(Context context){
        // The gold bean payment ids sit under the goldbean_buy_way stem: ali and wx choices, an
        // exit id, then order ids with ali and tx.
        UmengDataReportUtil.onEvent(context,"v600_wealth_goldbean_buy_way_ali");
    }
    //金豆兑换从微信购买
    public static void reportGoldBeanBuyWayWx(Context context){
        UmengDataReportUtil.onEvent(context,"v600_wealth_goldbean_buy_way_wx");
    }
    //金豆兑换点击取消
    public static void reportGoldBeanBuyWayExit(Context context){
        UmengDataReportUtil.onEvent(context,"v600_wealth_goldbean_buy_way_exit");
    }
    //金豆支付宝支付确认
    public static void reportGoldBeanBuyOrderAli(Context context){
        UmengDataReportUtil.onEvent(context,"v600_wealth_goldbean_buy_way_order_ali");
    }
    //金豆微信支付确认
    public static void reportGoldBeanBuyOrderTx(Context context){
        UmengDataReportUtil.onEvent(context,"v600_wealth_goldbean_buy_way_order_tx");
    }
    //赏金兑换买作品的钱从支付宝兑换
    public static void reportBeanBuyMusicWayAli(Context context){
        // The bean_buymusic route ids mirror the gold bean ones but use tx for both the way and
        // the order suffixes.
        UmengDataReportUtil.onEvent(context,"v600_wealth_bean_buymusic_way_ali");
    }
    //赏金兑换买作品的钱从微信兑换
    public static void reportBeanBuyMusicWayTx(Context context){
        UmengDataReportUtil.onEvent(context,"v600_wealth_bean_buymusic_way_tx");
    }
    //赏金兑换买作品的钱点击取消
    public static void reportBeanBuyMusicWayExit(Context context){
        UmengDataReportUtil.onEvent(context,"v600_wealth_bean_buymusic_way_exit");
    }
    //赏金兑换买作品的钱支付宝支付成功
    public static void reportBeanBuyMusicOrderAli(Context context){
        UmengDataReportUtil.onEvent(context,"v600_wealth_bean_buymusic_way_order_ali");
    }
    //赏金兑换买作品的钱微信支付成功
    public static void reportBeanBuyMusicOrderTx(Context context){
        UmengDataReportUtil.onEvent(context,"v600_wealth_bean_buymusic_way_order_tx");
    }
//************************************************游客页******************************************
    //点击管理
    public static void reportGuestProductionMultiselect(Context context){
        // Visitor page ids use a v600_guest stem instead of v600_myhome.
        UmengDataReportUtil.onEvent(context,"v600_guest_production_multiselect");
    }
    //点击消息
    public static void reportGuestMessage(Context context,String key,String value){
        // A new one-entry map is built from the caller's key and value on each call, so the caller
        // chooses the attribute name rather than having it fixed here.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put(key, value);
        // Sent through the map overload of onEvent; the id carries a v654 prefix although it sits
        // with the v600 visitor hooks.
        UmengDataReportUtil.onEvent(context,"v654_guest_messager",map);
    }
    //查看最近支持者
    public static void reportGuestRecentSupport(Context context){
        // The recent support and recent comment ids differ only in the last word.
        UmengDataReportUtil.onEvent(context,"v600_guest_recent_support");
    }
    //查看最近评论
    public static void reportGuestRecentComment(Context context){
        UmengDataReportUtil.onEvent(context,"v600_guest_recent_comment");
    }


    //*******************************************v640******************************************
    //个人中心
    //我的收藏
    public static void reportMyHomeCollection(){
        // The v640 hooks take no Context and read the application context instead.
        UmengDataReportUtil.onEvent(MyApplication.getContext(),"v640_myhome_collection");
    }
    //提交背景
    public static void reportMyHomeBackground(){
        // Like the other v640 hooks, this one carries no extra data.
        UmengDataReportUtil.onEvent(MyApplication.getContext(),"v640_myhome_background");
    }
    //最近播放
    public static void reportMyHomeRecentPlay(){
        UmengDataReportUtil.onEvent(MyApplication.getContext(),"v640_myhome_recentplay");
    }


    //*******************************************v645******************************************
    //点击"个人中心" 游客页“TA的VIP”按钮                              5.在个人中心里统计点击自己VIP的数量,在游客页统计点击TA的VIP的数量                                  v645_myhome_vip
    public static void reportVip(Context context){
        // Takes a Context, unlike most hooks in the later sections, which read the application
        // context.
        UmengDataReportUtil.onEvent(context,"v645_myhome_vip");
    }


    //*******************************************v665******************************************
    //点击"申请歌曲达人"按钮                申请歌曲达人        1.统计点击申请歌曲达人按钮的次数
    public static void reportApplySongTalent(Context context){
        // This id begins with an uppercase V, unlike the v6xx ids above; because ids are plain
        // strings, the exact case is what gets reported.
        UmengDataReportUtil.onEvent(context,"V665_myhome_applysongtalent");
    }
    //申请歌曲达人提交        2.统计提交申请歌曲达人的数量                       V665_myhome_applysongtalent_submit
    public static void reportApplySongTalentSubmit(Context context){
        // Shares the applysongtalent id of reportApplySongTalent with a _submit suffix, keeping
        // the uppercase V.
        UmengDataReportUtil.onEvent(context,"V665_myhome_applysongtalent_submit");
    }

    //*******************************************v656******************************************
    //点击游客页将所有作品设为独家的按钮                                游客页        1.统计点击将所有作品设为独家的按钮          v656_guest_all
    public static void reportGuestAll(String label){
        // The only hook that reads BaseApplication.getBaseContext() instead of
        // MyApplication.getContext(); label is attached as the event's string argument.
        UmengDataReportUtil.onEvent(BaseApplication.getBaseContext(), "v656_guest_all", label);
    }

    //*******************************************v648******************************************
    //提现
    public static void reportWithdrawals(){
        // The id keeps the capital W in Withdrawals and is sent exactly as written.
        UmengDataReportUtil.onEvent(MyApplication.getContext(),"v648_wealth_Withdrawals");
    }




    //*******************************************v655******************************************
    //在个人中心里统计点击自己礼物的数量,在游客页统计点击TA的礼物数量
    public static void reportGuestGiftNumber(){
        // One id serves both screens, so this event alone cannot separate own-page taps from
        // visitor-page taps.
        UmengDataReportUtil.onEvent(MyApplication.getContext(),"v655_whole_guest_giftnumber");
    }

    //送礼物弹窗的统计
    public static void reportGuestGiftWall(){
        // The v655 gift ids share the v655_guest_giftwall stem, which the next hooks extend with
        // gift_click, gift_give and gift_rank.
        UmengDataReportUtil.onEvent(MyApplication.getContext(),"v655_guest_giftwall");
    }

    //点击作品出现送礼物的按钮时，2.统计点击"送礼物"的礼物图标点击数
    public static void reportGuestGiftClick(){
        UmengDataReportUtil.onEvent(MyApplication.getContext(),"v655_guest_giftwall_gift_click");
    }

    //点击"送礼物"按钮
    public static void reportGuestGiftGive(){
        UmengDataReportUtil.onEvent(MyApplication.getContext(),"v655_guest_giftwall_gift_give");
    }

    //"送礼物"中"排行榜"点击数
    public static void reportGuestGiftRank(){
        UmengDataReportUtil.onEvent(MyApplication.getContext(),"v655_guest_giftwall_gift_rank");
    }

    //*******************************************v662******************************************
    //1.点击关注的按钮，统计数据
    public static void reportGuestFollow(){
        // From here the v662 ids begin with an uppercase V662 prefix.
        UmengDataReportUtil.onEvent(MyApplication.getContext(),"V662_guest_follow");
    }

    //点击个人中心的"关注"数量入口的时候，1.统计数据
    public static void reportMyHome(){
        UmengDataReportUtil.onEvent(MyApplication.getContext(),"V662_myhome");
    }

    //进入游客页，个人作品点击"发布原创"按钮，1.统计点击该按钮的次数
    public static void reportGuestOriginalPlay(){
        UmengDataReportUtil.onEvent(MyApplication.getContext(),"V662_guest_original_play");
    }

    //进入游客页，个人作品点击"发布翻唱"按钮，1.统计点击该按钮的次数
    public static void reportGuestCoverPlay(){
        // The release button ids for original, cover and accompaniment follow the
        // V662_guest_*_play pattern.
        UmengDataReportUtil.onEvent(MyApplication.getContext(),"V662_guest_cover_play");
    }

    //进入个人中心，作品tab有"原创，翻唱，MV，伴奏"四个按钮，点击"MV"按钮，那么在这里统计
    public static void reportMyHomeMvTabPlay(){
        UmengDataReportUtil.onEvent(MyApplication.getContext(),"V662_myhome_MVtab_play");
    }

    //进入游客页，个人作品点击"发布伴奏"按钮，1.统计点击该按钮的次数
    public static void reportGuestAccompanimentPlay(){
        UmengDataReportUtil.onEvent(MyApplication.getContext(),"V662_guest_accompaniment_play");
    }

    //点击添加歌单按钮和移除歌单按钮
    public static void reportGuestSongSheetClick(){
        UmengDataReportUtil.onEvent(MyApplication.getContext(),"V662_guest_songsheet_click");
    }

    //统计MV版块进入的数量
    public static void reportMyHomeCollectionMvTab(){
        // Collection and works MV ids run in parallel: each has a plain tab id plus play and
        // delete variants.
        UmengDataReportUtil.onEvent(MyApplication.getContext(),"V662_myhome_collection_MVtab");
    }

    //统计我的收藏-MV-点击”播放“数量
    public static void reportMyHomeCollectionMvTabPlay(){
        UmengDataReportUtil.onEvent(MyApplication.getContext(),"V662_myhome_collection_MVtab_play");
    }

    //统计-MV-点击"删除"数量
    public static void reportMyHomeCollectionMvTabDelete(){
        UmengDataReportUtil.onEvent(MyApplication.getContext(),"V662_myhome_collection_MVtab_delete");
    }

    //统计我的作品-MV-进入版块的数量
    public static void reportMyHomeWorksMvTab(){
        UmengDataReportUtil.onEvent(MyApplication.getContext(),"V662_myhome_works_MVtab");
    }

    //统计我的作品-MV-点击"播放"数量
    public static void reportMyHomeWorksMvTabPlay(){
        UmengDataReportUtil.onEvent(MyApplication.getContext(),"V662_myhome_works_MVtab_play");
    }

    //统计我的作品-MV-点击"删除"数量
    public static void reportMyHomeWorksMvTabDelete(){
        UmengDataReportUtil.onEvent(MyApplication.getContext(),"V662_myhome_works_MVtab_delete");
    }

    //*******************************************v667******************************************
    //统计首页作品trueid，进入作品展开页的数量                  作品展开页      1.统计首页进入作品展开页的数量     V667_homepage_wrok
    public static void reportHomepageWork(String ids){
        // ids is attached as the event's string argument, so the work ids travel with each report
        // under this one event id.
        UmengDataReportUtil.onEvent(MyApplication.getContext(),"V667_homepage_wrok",ids);
    }

    //统计首页作品trueid，进入更多作品页的数量              更多作品页      1.统计首页进入更多作品页的数量        V667_homepage_wrok_more
    public static void reportHomepageWorkMore(String ids){
        // Same argument as reportHomepageWork, under the _more id.
        UmengDataReportUtil.onEvent(MyApplication.getContext(),"V667_homepage_wrok_more",ids);
    }

    //统计游客作品历史、对歌作品、合唱作品，每个tab有几个点开数量。                  游客页       1.统计游客作品历史、对歌作品、合唱作品，每个tab有几个点开数量                     V667_otherhomepage_tabclick
    public static void reportOtherHomepageTabClick(String tab){
        // tab is the string argument, so one event id gathers clicks for every tab and the tab
        // string tells them apart.
        UmengDataReportUtil.onEvent(MyApplication.getContext(),"V667_otherhomepage_tabclick",tab);
    }

    //统计游客作品历史、对歌作品、合唱作品，每个tab列表有几个点开数量。                  游客页       1.统计游客作品历史、对歌作品、合唱作品，每个tab列表有几个点开数量                     V667_otherhomepage_tab_listclick
    public static void reportOtherHomepageTabListClick(String tab){
        UmengDataReportUtil.onEvent(MyApplication.getContext(),"V667_otherhomepage_tab_listclick",tab);
    }

    //统计自己页我购买的四个tab各有几个在列表页进行点开试听的数                  已购页       1.统计自己页我购买的四个tab各有几个在列表页进行点开试听的数                     V667_my_purchasedmusic_tabclick
    public static void reportPurchasedMusicTabClick(String tab){
        // Same shape as the other-homepage tab hooks, keyed by tab under a purchasedmusic id.
        UmengDataReportUtil.onEvent(MyApplication.getContext(),"V667_my_purchasedmusic_tabclick",tab);
    }

    //统计自己页我购买的四个tab各有几个在列表页进行点开试听的数                  已购页       1.统计自己页我购买的四个tab各有几个在列表页进行点开试听的数                     V667_my_purchasedmusic_tab_listclick
    public static void reportPurchasedMusicTabListClick(String tab){
        UmengDataReportUtil.onEvent(MyApplication.getContext(),"V667_my_purchasedmusic_tab_listclick",tab);
    }

    //'进入已购页统计                  已购页                  1.（购买点击页）点击“我购买的”之后统计进入已购页的次数                     V667_my_purchasedmusic
    public static void reportPurchasedMusic(){
        // Unlike the tab hooks around it, sends no string argument.
        UmengDataReportUtil.onEvent(MyApplication.getContext(),"V667_my_purchasedmusic");
    }

    //统计自己页我的作品的四个tab各有几个在列表页进行点开试听的数                  个人中心                  1.统计自己页我的作品的四个tab各有几个在列表页进行点开试听的数                     V667_myworks_tabclick
    public static void reportMyWorksTabClick(String tab){
        UmengDataReportUtil.onEvent(MyApplication.getContext(),"V667_myworks_tabclick",tab);
    }

    //统计自己页我的作品的四个tab各有几个在列表页进行点开试听的数                  个人中心                  1.统计自己页我的作品的四个tab各有几个在列表页进行点开试听的数                     V667_myworks_tab_listclick
    public static void reportMyWorksTabListClick(String tab){
        UmengDataReportUtil.onEvent(MyApplication.getContext(),"V667_myworks_tab_listclick",tab);
    }

    public static void reportUploadPage(){
        // Sends a V667 id with no extra data, reading the application context like its neighbours.
        UmengDataReportUtil.onEvent(MyApplication.getContext(),"V667_whole_uploadpage");
    }

    // 首页每日签到
    public static void reportHomepageSignIn(){
        UmengDataReportUtil.onEvent(MyApplication.getContext(),"V669_homepage_signin");
    }

    // 首页分享
    public static void reportHomepageShare(String shareType){
        // A new map holds the caller's value under the fixed key shareType, unlike
        // reportGuestMessage, where the caller picks the key.
        Map<String,String> map = new HashMap<>();
        map.put("shareType",shareType);
        UmengDataReportUtil.onEvent(MyApplication.getContext(),"V669_homepage_share",map);
    }

    // 互动每日签到
    public static void reportInteractiveSignIn(){
        // Same shape as reportHomepageSignIn, with an interactive id instead of a homepage one.
        UmengDataReportUtil.onEvent(MyApplication.getContext(),"V669_interactive_signin");
    }

    // 我的粉丝勋章
    public static void reportFanMedal() {
        // Reports through UmsDataReportUtil like reportMyCollection, but with the application
        // context rather than a passed one.
        UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v670_homepage_myfanmedal");
    }
}
