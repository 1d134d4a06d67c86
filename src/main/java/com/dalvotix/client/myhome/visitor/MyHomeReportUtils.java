/*
 * Static helpers that each send one fixed analytics event for a home-page, guest-page, wealth,
 * sign-in or upload action; the class holds no state of its own. Most go through
 * UmengDataReportUtil. reportMyCollection and the four helpers at the end go through
 * UmsDataReportUtil instead. Helpers that take a Context use the caller's. The others use
 * MyApplication.getContext(), or BaseApplication.getBaseContext() in reportGuestAll, so they can
 * be called from code that has no Context. Some attach a string, an int or a map of values to the
 * event name.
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

public class MyHomeReportUtils extends UmentStatisticsUtils {

	/**
	 * 个人主页签到
	 * @param ctx
	 */
	public static void reportSignIn(Context ctx){
		// Sends the event name alone, with no extra value, through the Context the caller passes.
		UmengDataReportUtil.onEvent(ctx, "v600_myhome_signin");
	}
	/**
	 * 点击补签次数
	 */
	public static void reportSignInSupply(){
		// Uses the application context, so callers need no Context. The four sign-in supplement
		// helpers that follow share this form.
		UmengDataReportUtil.onEvent(MyApplication.getContext(),"v654_myhome_signin_supply");
	}
	/**
	 * 补签卡购买点击次数
	 */
	public static void reportSignInSupplyCard(){
		UmengDataReportUtil.onEvent(MyApplication.getContext(),"v654_myhome_signin_supplycard");
	}
	/**
	 * 直接补签点击次数
	 */
	public static void reportSignInSupplyBean(){
		UmengDataReportUtil.onEvent(MyApplication.getContext(),"v654_myhome_signin_supplybean");
	}
	/**
	 * 补签规则说明
	 */
	public static void reportSignInExplain(){
		UmengDataReportUtil.onEvent(MyApplication.getContext(),"v654_myhome_signin_explain");
	}
	/**
	 * 查看个人歌单
	 * @param ctx
	 */
	public static void reportMySongSheets(Context ctx){
		// Name-only event through the caller's Context, the same form as the other v600 viewing
		// events in this group.
		UmengDataReportUtil.onEvent(ctx, "v600_myhome_mysongsheets");
	}
	/**
	 * 查看下载页面
	 * @param ctx
	 */
	public static void reportDownload(Context ctx){
		UmengDataReportUtil.onEvent(ctx, "v600_myhome_download");
	}
	/**
	 * 查看我的收藏
	 * @param ctx
	 */
	public static void reportMyCollection(Context ctx){
		// Goes through UmsDataReportUtil rather than UmengDataReportUtil, and its event name
		// follows the naming of the other Ums events at the end of this class.
		UmsDataReportUtil.onEvent(ctx, "5sing_v6733_whole_mycollection");
	}
	/**
	 * 点击主页装扮
	 * @param ctx
	 */
	public static void reportBackground(Context ctx, String id){
		// The id string is passed as the event's extra value alongside the name.
		UmengDataReportUtil.onEvent(ctx, "v600_myhome_background",id);
	}
	/**
	 * 点击下载列表页面播放
	 * @param ctx
	 */
	public static void reportDownloadPlay(Context ctx){
		// Name-only event through the caller's Context; the download and collection play helpers
		// below are the same.
		UmengDataReportUtil.onEvent(ctx, "v600_myhome_download_play");
	}
	/**
	 * 点击收藏页面播放
	 * @param ctx
	 */
	public static void reportCollectionPlay(Context ctx){
		UmengDataReportUtil.onEvent(ctx, "v600_myhome_collection_play");
	}
	/**
	 * 点击多选歌曲
	 * @param ctx
	 */
	public static void reportCollectionMultiselect(Context ctx){
		// The three multi-select helpers here send separate names for opening multi-select,
		// downloading and joining a list, so each action is counted apart.
		UmengDataReportUtil.onEvent(ctx, "v600_myhome_collection_multiselect");
	}
	/**
	 * 点击多选歌曲下载
	 * @param ctx
	 */
	public static void reportCollectionMultiselectDownload(Context ctx){
		UmengDataReportUtil.onEvent(ctx, "v600_myhome_collection_multiselect_download");
	}
	/**
	 * 点击多选歌曲加入列表
	 * @param ctx
	 */
	public static void reportCollectionMultiselectJoinSong(Context ctx){
		UmengDataReportUtil.onEvent(ctx, "v600_myhome_collection_multiselect_joinsong");
	}
	//--------------------个人主页　资料页面--------------------------------------------
	/**
	 * 查看个人主页资料
	 * @param ctx
	 */
	public static void reportProductions(Context ctx){
		// The helpers in this section all send name-only events through the caller's Context.
		UmengDataReportUtil.onEvent(ctx, "v600_myhome_productions");
	}
	/**
	 * 点击作品隐藏
	 * @param ctx
	 */
	public static void reportProductionsHide(Context ctx){
		UmengDataReportUtil.onEvent(ctx, "v600_myhome_productions_hide");
	}
	/**
	 * 点击作品删除
	 * @param ctx
	 */
	public static void reportProductionsDelete(Context ctx){
		UmengDataReportUtil.onEvent(ctx, "v600_myhome_productions_delete");
	}
	/**
	 * 点击作品上传
	 * @param ctx
	 */
	public static void reportProductionsUpload(Context ctx){
		// The upload button click and the submit, lyrics and inspire clicks on the upload page
		// below are separate events, so a count for the page does not include its buttons.
		UmengDataReportUtil.onEvent(ctx, "v600_myhome_productions_upload");
	}
	/**
	 * 上传页面，点击提交
	 * @param ctx
	 */
	public static void reportUploadSubmit(Context ctx){
		UmengDataReportUtil.onEvent(ctx, "v600_myhome_upload_submit");
	}
	/**
	 * 上传页面，点击歌词
	 * @param ctx
	 */
	public static void reportUploadLyrics(Context ctx){
		UmengDataReportUtil.onEvent(ctx, "v600_myhome_upload_lyrics");
	}
	/**
	 * 上传页面，点击激励中心
	 * @param ctx
	 */
	public static void reportUploadInspire(Context ctx){
		UmengDataReportUtil.onEvent(ctx, "v600_myhome_upload_inspire");
	}
	//-----------------------------------------------------------------------------
	/**
	 * 查看最近听过
	 * @param ctx
	 */
	public static void reportRecent(Context ctx){
		// Name-only event through the caller's Context, like the other viewing events in this
		// group.
		UmengDataReportUtil.onEvent(ctx, "v600_myhome_recent");
	}
	/**
	 * 查看我的消息页面
	 * @param ctx
	 */
	public static void reportNews(Context ctx){
		UmengDataReportUtil.onEvent(ctx, "v600_myhome_news");
	}
	/**
	 * 查看我的消息页面，安照标签分类
	 * @param ctx
	 */
	public static void reportNewsMessage(Context ctx){
		UmengDataReportUtil.onEvent(ctx, "v600_myhome_news_message");
	}
	/**
	 * 查看我的小组
	 * @param ctx
	 */
	public static void reportGroup(Context ctx){
		UmengDataReportUtil.onEvent(ctx, "v600_myhome_group");
	}
	/**
	 * 查看我的关注
	 * @param ctx
	 */
	public static void reportConcern(Context ctx){
		UmengDataReportUtil.onEvent(ctx, "v600_myhome_concern");
	}
	/**
	 * 查看我的访客
	 * @param ctx
	 */
	public static void reportVisitors(Context ctx){
		// Name-only event through the caller's Context.
		UmengDataReportUtil.onEvent(ctx, "v600_myhome_visitors");
	}
	/**
	 * 点击歌单增加
	 * @param ctx
	 */
	public static void reportMySongSheetsAdd(Context ctx){
		// The add, multi-select and collection helpers for song sheets each send their own name.
		UmengDataReportUtil.onEvent(ctx, "v600_myhome_mysongsheets_add");
	}
	/**
	 * 点击 歌单多选
	 * @param ctx
	 */
	public static void reportMySongSheetsMultiselect(Context ctx){
		UmengDataReportUtil.onEvent(ctx, "v600_myhome_mysongsheets_multiselect");
	}
	/**
	 * 点击歌单 收藏歌单
	 * @param ctx
	 */
	public static void reportMySongSheetsCollection(Context ctx){
		UmengDataReportUtil.onEvent(ctx, "v600_myhome_mysongsheets_collection");
	}
	/**
	 * 查看财富页面
	 * @param ctx
	 */
	public static void reportWealthClick(Context ctx){
		// The wealth helpers use v600_wealth names, not the myhome prefix, while still taking the
		// caller's Context.
		UmengDataReportUtil.onEvent(ctx, "v600_wealth_click");
	}
	/**
	 * 点击黄金豆兑换
	 * @param ctx
	 */
	public static void reportGoldBeanClick(Context ctx){
		UmengDataReportUtil.onEvent(ctx, "v600_wealth_goldbean_click");
	}
	/**
	 * 点击鱼丸购买歌曲
	 * @param ctx
	 */
	public static void reportBeanClick(Context ctx){
		UmengDataReportUtil.onEvent(ctx, "v600_wealth_bean_click");
	}
	/**
	 * 点击查看财富交易记录
	 * @param ctx
	 */
	public static void reportWealthHistory(Context ctx){
		UmengDataReportUtil.onEvent(ctx, "v600_wealth_history");
	}
	/**
	 * 鱼丸兑换界面 兑换按钮点击次数
	 * @param ctx
	 */
	public static void reportBeanExchangeClick(Context ctx){
		// Name-only event through the caller's Context.
		UmengDataReportUtil.onEvent(ctx, "v600_wealth_bean_exchange_click");
	}
	/**
	 * 黄金豆兑换界面 兑换按钮点击次数
	 * @param ctx
	 */
	public static void reportBeanBuyCount(Context ctx,HashMap<String, String> map,int count){
		// This helper and the next are the only ones here that call onEventValue, passing both an
		// attribute map and an int count. The map is handed on without any check.
		UmengDataReportUtil.onEventValue(ctx, "v600_wealth_bean_buy_count",map, count);
	}
	public static void reportBeanBuyMusicCount(Context ctx,HashMap<String, String> map,int count){
		// Same form as reportBeanBuyCount, with its own event name.
		UmengDataReportUtil.onEventValue(ctx, "v600_wealth_bean_buymusic_count",map, count);
	}
	/**
	 * 黄金豆兑换支付宝点击数
	 *
	 * @param ctx
	 */
	public static void reportGoldBeanBuyWayAli(Context ctx){
		// The payment helpers from here on send one name-only event per button. Each event string
		// is sent exactly as written.
		UmengDataReportUtil.onEvent(ctx,"v600_wealth_goldbean_buy_way_ali");
	}
	/**
	 * 黄金豆兑换微信点击数
	 *
	 * @param ctx
	 */
	public static void reportGoldBeanBuyWayWx(Context ctx){
		UmengDataReportUtil.onEvent(ctx,"v600_wealth_goldbean_buy_way_wx");
	}
	/**
	 * 黄金豆兑换返回点击数
	 * @param ctx
	 */
	public static void reportGoldBeanBuyWayExit(Context ctx){
		UmengDataReportUtil.onEvent(ctx,"v600_wealth_goldbean_buy_way_exit");
	}
	/**
	 * 黄金豆兑换确认点击数
	 * @param ctx
	 */
	public static void reportGoldBeanBuyOrderAli(Context ctx){
		UmengDataReportUtil.onEvent(ctx,"v600_wealth_goldbean_buy_way_order_ali");
	}
	/**
	 * 黄金豆兑换退出按钮点击数
	 * @param ctx
	 */
	public static void reportGoldBeanBuyOrderTx(Context ctx){
		UmengDataReportUtil.onEvent(ctx,"v600_wealth_goldbean_buy_way_order_tx");
	}
	/**
	 * 鱼丸购买歌曲支付宝点击数
	 * @param ctx
	 */
	public static void reportBeanBuyMusicWayAli(Context ctx){
		// Same pattern as the gold bean payment helpers, under bean_buymusic names.
		UmengDataReportUtil.onEvent(ctx,"v600_wealth_bean_buymusic_way_ali");
	}
	/**
	 * 鱼丸购买歌曲微信点击数
	 * @param ctx
	 */
	public static void reportBeanBuyMusicWayTx(Context ctx){
		UmengDataReportUtil.onEvent(ctx,"v600_wealth_bean_buymusic_way_tx");
	}
	/**
	 * 鱼丸购买歌曲退出按钮点击数
	 * @param ctx
	 */
	public static void reportBeanBuyMusicWayExit(Context ctx){
		UmengDataReportUtil.onEvent(ctx,"v600_wealth_bean_buymusic_way_exit");
	}
	/**
	 * 鱼丸购买歌曲确定按钮点击数
	 * @param ctx
	 */
	public static void reportBeanBuyMusicOrderAli(Context ctx){
		UmengDataReportUtil.onEvent(ctx,"v600_wealth_bean_buymusic_way_order_ali");
	}
	/**
	 * 鱼丸购买歌曲退出按钮点击数
	 * @param ctx
	 */
	public static void reportBeanBuyMusicOrderTx(Context ctx){
		UmengDataReportUtil.onEvent(ctx,"v600_wealth_bean_buymusic_way_order_tx");
	}
	/**
	 *	他人主页 页面多选 点击次数统计
	 * @param ctx
	 */
	public static void reportGuestProductionMultiselect(Context ctx){
		// Name-only event through the caller's Context.
		UmengDataReportUtil.onEvent(ctx, "v600_guest_production_multiselect");
	}
	/**
	 * 他人主页-用户卡片-访问留言板
	 * @param ctx
	 */
	public static void reportGuestMessage(Context ctx,String uid,String nick){
		// A new map is built on each call, with a single entry keyed by the uid argument whose
		// value is nick, and it is sent as the event's attributes.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(uid,nick);
		UmengDataReportUtil.onEvent(ctx,"v654_guest_messager",map);
	}
	/**
	 * 他人主页用户卡片-最近支持
	 * @param ctx
	 */
	public static void reportGuestRecentSupport(Context ctx){
		// Name-only event through the caller's Context.
		UmengDataReportUtil.onEvent(ctx,"v600_guest_recent_support");
	}
	/**
	 * 他人主页用户卡片-最近评论
	 * @param ctx
	 */
	public static void reportGuestRecentComment(Context ctx){
		UmengDataReportUtil.onEvent(ctx,"v600_guest_recent_comment");
	}
	/**
	 * No-argument helper that uses the application context; the two helpers after it take the same
	 * form.
	 */
	public static void reportMyHomeCollection(){
		UmengDataReportUtil.onEvent(MyApplication.getContext(),"v640_myhome_collection");
	}
	public static void reportMyHomeBackground(){
		UmengDataReportUtil.onEvent(MyApplication.getContext(),"v640_myhome_background");
	}
	public static void reportMyHomeRecentPlay(){
		UmengDataReportUtil.onEvent(MyApplication.getContext(),"v640_myhome_recentplay");
	}
	/**
	 * 点击个人中心 VIP 次数统计
	 * @param ctx
	 */
	public static void reportVip(Context ctx){
		// Name-only event through the caller's Context.
		UmengDataReportUtil.onEvent(ctx,"v645_myhome_vip");
	}
	/**
	 * 点击进入申请歌手页面
	 */
	public static void reportApplySongTalent(Context ctx){
		// The event string begins with a capital V, like the V662–V670 events below, and is sent
		// exactly as written.
		UmengDataReportUtil.onEvent(ctx,"V665_myhome_applysongtalent");
	}
	/**
	 * 点击申请提交
	 */
	public static void reportApplySongTalentSubmit(Context ctx){
		UmengDataReportUtil.onEvent(ctx,"V665_myhome_applysongtalent_submit");
	}
	public static void reportGuestAll(String userName){
		// The only helper here that takes its context from BaseApplication.getBaseContext().
		// userName is the event's extra value.
		UmengDataReportUtil.onEvent(BaseApplication.getBaseContext(),"v656_guest_all",userName);
	}
	/**
	 * 一键提现点击
	 */
	public static void reportWithdrawals(){
		// No-argument helper that uses the application context.
		UmengDataReportUtil.onEvent(MyApplication.getContext(),"v648_wealth_Withdrawals");
	}
	/**
	 * 查看e币次数统计
	 */
	public static void reportGuestGiftNumber(){
		UmengDataReportUtil.onEvent(MyApplication.getContext(),"v655_whole_guest_giftnumber");
	}

	/**
	 * 点击礼物墙次数统计
	 */
	public static void reportGuestGiftWall(){
		// The giftwall helpers below are no-argument and use the application context; each counts
		// one step on the gift wall page.
		UmengDataReportUtil.onEvent(MyApplication.getContext(),"v655_guest_giftwall");
	}
	/**
	 * 礼物墙页面，进入赠送礼物点击次数统计
	 */
	public static void reportGuestGiftWallGiftClick(){
		UmengDataReportUtil.onEvent(MyApplication.getContext(),"v655_guest_giftwall_gift_click");
	}
	/**
	 * 礼物墙页面，赠送礼物成功次数统计
	 */
	public static void reportGuestGiftWallGiftGive(){
		UmengDataReportUtil.onEvent(MyApplication.getContext(),"v655_guest_giftwall_gift_give");
	}
	/**
	 * 礼物墙页面，排行榜点击次数统计
	 */
	public static void reportGuestGiftWallGiftRank(){
		UmengDataReportUtil.onEvent(MyApplication.getContext(),"v655_guest_giftwall_gift_rank");
	}
	public static void reportGuestFollow(){
		// The V662 helpers below take no arguments and send name-only events through the
		// application context.
		UmengDataReportUtil.onEvent(MyApplication.getContext(),"V662_guest_follow");
	}
	public static void reportMyHomeV662(){
		UmengDataReportUtil.onEvent(MyApplication.getContext(),"V662_myhome");
	}
	public static void reportGuestOriginalPlay(){
		UmengDataReportUtil.onEvent(MyApplication.getContext(),"V662_guest_original_play");
	}
	public static void reportGuestCoverPlay(){
		UmengDataReportUtil.onEvent(MyApplication.getContext(),"V662_guest_cover_play");
	}
	public static void reportMyHomeMvTabPlay(){
		UmengDataReportUtil.onEvent(MyApplication.getContext(),"V662_myhome_MVtab_play");
	}
	public static void reportGuestAccompanimentPlay(){
		UmengDataReportUtil.onEvent(MyApplication.getContext(),"V662_guest_accompaniment_play");
	}
	public static void reportGuestSongSheetClick(){
		UmengDataReportUtil.onEvent(MyApplication.getContext(),"V662_guest_songsheet_click");
	}
	public static void reportMyHomeCollectionMvTab(){
		UmengDataReportUtil.onEvent(MyApplication.getContext(),"V662_myhome_collection_MVtab");
	}
	public static void reportMyHomeCollectionMvTabPlay(){
		UmengDataReportUtil.onEvent(MyApplication.getContext(),"V662_myhome_collection_MVtab_play");
	}
	public static void reportMyHomeCollectionMvTabDelete(){
		UmengDataReportUtil.onEvent(MyApplication.getContext(),"V662_myhome_collection_MVtab_delete");
	}
	public static void reportMyHomeWorksMvTab(){
		UmengDataReportUtil.onEvent(MyApplication.getContext(),"V662_myhome_works_MVtab");
	}
	public static void reportMyHomeWorksMvTabPlay(){
		UmengDataReportUtil.onEvent(MyApplication.getContext(),"V662_myhome_works_MVtab_play");
	}
	public static void reportMyHomeWorksMvTabDelete(){
		UmengDataReportUtil.onEvent(MyApplication.getContext(),"V662_myhome_works_MVtab_delete");
	}
	public static void reportHomepageWork(String userId){
		// userId is passed as the event's extra string. The event string is sent exactly as
		// written.
		UmengDataReportUtil.onEvent(MyApplication.getContext(), "V667_homepage_wrok", userId);
	}
	public static void reportHomepageWorkMore(String userId){
		UmengDataReportUtil.onEvent(MyApplication.getContext(), "V667_homepage_wrok_more", userId);
	}
	public static void reportOtherHomepageTabClick(String userId){
		// userId is the extra value, as in the two homepage work helpers.
		UmengDataReportUtil.onEvent(MyApplication.getContext(), "V667_otherhomepage_tabclick", userId);
	}
	public static void reportOtherHomepageTabListClick(String userId){
		UmengDataReportUtil.onEvent(MyApplication.getContext(), "V667_otherhomepage_tab_listclick", userId);
	}
	public static void reportPurchasedMusicTabClick(String flag){
		// flag is passed through as the extra value. The helpers that follow with a flag argument
		// do the same.
		UmengDataReportUtil.onEvent(MyApplication.getContext(), "V667_my_purchasedmusic_tabclick", flag);
	}
	public static void reportPurchasedMusicTabListClick(String flag){
		UmengDataReportUtil.onEvent(MyApplication.getContext(), "V667_my_purchasedmusic_tab_listclick", flag);
	}
	public static void reportPurchasedMusic(){
		UmengDataReportUtil.onEvent(MyApplication.getContext(), "V667_my_purchasedmusic");
	}
	public static void reportMyWorksTabClick(String flag){
		UmengDataReportUtil.onEvent(MyApplication.getContext(), "V667_myworks_tabclick", flag);
	}
	public static void reportMyWorksTabListClick(String flag){
		UmengDataReportUtil.onEvent(MyApplication.getContext(), "V667_myworks_tab_listclick", flag);
	}
	public static void reportUploadPage(){
		// No-argument helper that uses the application context.
		UmengDataReportUtil.onEvent(MyApplication.getContext(), "V667_whole_uploadpage");
	}
	public static void reportHomepageSignIn() {
		UmengDataReportUtil.onEvent(MyApplication.getContext(), "V669_homepage_signin");
	}

	public static void reportHomepageShare(String type) {
		// A new map holds the share type under the key shareType, so the event carries a named
		// attribute rather than a bare string.
		Map<String, String> eventValue = new HashMap<>();
		eventValue.put("shareType", type);
		UmengDataReportUtil.onEvent(MyApplication.getContext(), "V669_homepage_share", eventValue);
	}
	/**
	 * Name-only event through the application context, written on one line.
	 */
	public static void reportInteractiveSignIn(){UmengDataReportUtil.onEvent(MyApplication.getContext(), "V669_interactive_signin");}
	public static void reportMyFanMedal(){
		// Goes through UmsDataReportUtil like reportMyCollection; the three helpers after it do as
		// well.
		UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v670_homepage_myfanmedal");
	}
	public static void reportSopLeaderboard(){
		UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v670_homepage_sopprotwindow_leaderboard");
	}
	public static void reportSopSupport(int accId){
		// accId is passed as an int extra value on the Ums event.
		UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v670_homepage_sopprotwindow_support",accId);
	}
	public static void reportSopTaskClick(int taskId){
		// taskId is passed the same way as accId in reportSopSupport.
		UmsDataReportUtil.onEvent(MyApplication.getContext(), "5sing_v670_homepage_sopprotwindow_task_click",taskId);
	}
}
