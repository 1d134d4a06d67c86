/*
 * Static helpers that each send one fixed analytics event key with the application context, some
 * with a single string value. A caller just invokes the method matching the user action. Only
 * reportBack touches shared state: it also resets the application's count of musicians looked at.
 */
package com.dalvotix.client.musician;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.util.UmengDataReportUtil;
import com.dalvotix.client.util.UmentStatisticsUtils;

/**
 * Adds only static methods to the parent utility class, so nothing here needs an instance.
 */
public class MusicianStatistics extends UmentStatisticsUtils{

	public static void reportRecommend(){
		UmengDataReportUtil.onEvent(MyApplication.getContext(), "V669_recommend_musicianreview");
	}
	public static void reportMyHome(){
		UmengDataReportUtil.onEvent(MyApplication.getContext(), "V669_myhome_musicianreview_click");
	}

	//点击开始点评按钮
	public static void reportReview(){
		UmengDataReportUtil.onEvent(MyApplication.getContext(), "V669_musicianreview");
	}
	//从开始页面进入
	public static void reportStart(){
		UmengDataReportUtil.onEvent(MyApplication.getContext(), "V669_musicianreview_start");
	}
	//投票-通过
	public static void reportPass(){
		UmengDataReportUtil.onEvent(MyApplication.getContext(), "V669_musicianreview_pass");
	}
	//投票-不通过
	public static void reportFail(){
		UmengDataReportUtil.onEvent(MyApplication.getContext(), "V669_musicianreview_fail");
	}
	//下一首
	public static void reportNext(){
		UmengDataReportUtil.onEvent(MyApplication.getContext(), "V669_musicianreview_next");
	}
	//投票-选择拒绝理由
	public static void reportFailReason(String reason){
		// The chosen reason is sent as the event's value, so a single key covers every rejection
		// reason.
		UmengDataReportUtil.onEvent(MyApplication.getContext(), "V669_musicianreview_fail_reason",reason);
	}
	//点击更多
	public static void reportMore(){
		UmengDataReportUtil.onEvent(MyApplication.getContext(), "V669_musicianreview_more");
	}
	//退出
	public static void reportExit(){
		UmengDataReportUtil.onEvent(MyApplication.getContext(), "V669_musicianreview_exit");
	}
	//内容页面：点击我的评选喜欢
	public static void reportMyPick(){
		UmengDataReportUtil.onEvent(MyApplication.getContext(), "V669_myhome_news_mypick");
	}
	//内容页面：点击我的评选喜欢的关注
	public static void reportMyPickFollow(){
		UmengDataReportUtil.onEvent(MyApplication.getContext(), "V669_myhome_news_mypickfollow");
	}
	//内容页面：点击喜欢我的
	public static void reportPickMe(){
		UmengDataReportUtil.onEvent(MyApplication.getContext(), "V669_myhome_news_pickme");
	}
	//点击喜欢我的关注按钮
	public static void reportPickMeFollow(){
		UmengDataReportUtil.onEvent(MyApplication.getContext(), "V669_myhome_news_pickme_follow");
	}
	//上报返回，并清零已看音乐人数
	public static void reportBack(int sec){
		// Seconds are sent as a decimal string value, for example 42 becomes "42".
		UmengDataReportUtil.onEvent(MyApplication.getContext(), "V669_musicianreview_back",String.valueOf(sec));
		// The counter is cleared after the report on every call, so counting starts again from
		// zero.
		MyApplication.getInstance().lookedMusician = 0;
	}
}
