/*
 * Sends fixed analytics event identifiers through UmengDataReportUtil, with one static method per
 * user action on the dynamic square and master-post screens. Each method passes the given Context
 * and a constant event ID along and keeps no state, so the methods can be called in any order.
 */
package com.dalvotix.client.find;

import android.content.Context;

import com.dalvotix.client.util.UmengDataReportUtil;

/**
 * A holder of static methods only, so it never needs an instance.
 */
public class DynamicSquareReport {

	public static void reportSquareRelease(Context context) {
		// The event ID strings are keys on the analytics side, so their exact spelling, case and
		// prefix must stay as they are, or the reports will split into new events.
		UmengDataReportUtil.onEvent(context, "v600_dynamic_square_release");
	}

	public static void reportSquareSupport(Context context) {
		UmengDataReportUtil.onEvent(context, "v600_dynamic_square_suppore");
	}

	public static void reportSquareDetails(Context context) {
		UmengDataReportUtil.onEvent(context, "v600_dynamic_square_details");
	}

	public static void reportMasterRelease(Context context) {
		UmengDataReportUtil.onEvent(context, "v600_dynamic_master_release");
	}

	/**
	 * This ID starts with an uppercase V, unlike the v600 and v654 ones; keep the case exactly as
	 * it is.
	 */
	public static void reportSquareV660(Context context) {
		UmengDataReportUtil.onEvent(context, "V660_dynamic_square");
	}
	
	public static void reportWholeInteractionActivity(Context context) {
		UmengDataReportUtil.onEvent(context, "v661_whole_Interaction_activity");
	}

	public static void reportWholeInteractionLike(Context context) {
		UmengDataReportUtil.onEvent(context, "v661_whole_Interaction_like");
	}
	
	public static void reportSquareLatest(Context context) {
		UmengDataReportUtil.onEvent(context, "V660_dynamic_square_latest");
	}

	public static void reportMasterSupport(Context context) {
		UmengDataReportUtil.onEvent(context, "v600_dynamic_master_suppore");
	}

	public static void reportMasterDetails(Context context) {
		UmengDataReportUtil.onEvent(context, "v600_dynamic_master_details");
	}

	/**
	 * This is the only method with a third argument: the caller's commendCount string is sent with
	 * the event as an extra value, for example "3".
	 */
	public static void reportDetailCommendCount(Context context, String commendCount) {
		UmengDataReportUtil.onEvent(context, "v600_dynamic_detail_numofcommend", commendCount);
	}
	/** 添加歌曲 */
	public static void reportMasterAddMusic(Context context) {
		UmengDataReportUtil.onEvent(context, "v654_dynamic_master_addmusic");
	}
	/** 歌曲搜索 */
	public static void reportMasterAddMusicSearch(Context context) {
		UmengDataReportUtil.onEvent(context, "v654_dynamic_master_addmusic_search");
	}
	/** 添加歌单 */
	public static void reportMasterAddSheet(Context context) {
		UmengDataReportUtil.onEvent(context, "v654_dynamic_master_addsheet");
	}
	/** @用户 */
	public static void reportMasterAtUser(Context context) {
		UmengDataReportUtil.onEvent(context, "v654_dynamic_master_atuser");
	}
	/** @用户搜索 */
	public static void reportMasterAtUserSearch(Context context) {
		UmengDataReportUtil.onEvent(context, "v654_dynamic_master_atuser_serach");
	}
	/** 点击完成 */
	public static void reportMasterFinish(Context context) {
		UmengDataReportUtil.onEvent(context, "v654_dynamic_master_finish");
	}
	/** MV动态点击播放 */
	public static void reportMvPlay(Context context) {
		// This one also uses the uppercase V prefix.
		UmengDataReportUtil.onEvent(context, "V662_MVdynamic_play");
	}
}
