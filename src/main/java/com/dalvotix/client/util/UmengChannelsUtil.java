/*
 * Works out the analytics channel and starts Umeng with it. getChannelID takes the channel from
 * the name of a META-INF/Channel entry inside the installed APK, or otherwise from the
 * UMENG_CHANNEL manifest metadata. setUmengChannelInfo appends "m" to that value and saves it in
 * preferences. It then puts the saved channel into ApiHeaders and passes it to UMConfigure.init.
 */
package com.dalvotix.client.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.jalratia.wsing.http.ApiHeaders;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.app.AppPreferences;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class UmengChannelsUtil {

    public final static String UmengAppKey = "YOUR_UMENG_APP_KEY";
	public static final String UmengChannelPrefix = "m";
	public final static String CHANNEL_NAME = "channel_name";

    public static void setUmengChannelInfo(){
		//		umeng统计
		UMConfigure.setLogEnabled(false);//是否打印日志

		String defaultCha = getChannelID(MyApplication.getContext());
		// A null or empty channel becomes "404", which gives "404m" after the prefix is appended.
		if (TextUtils.isEmpty(defaultCha)){
			defaultCha = "404";
		}
		defaultCha = defaultCha + UmengChannelPrefix;

		String channel = AppPreferences.getInstance().getString(CHANNEL_NAME, "");
		// A saved channel is kept across launches. It is replaced only when it is empty or
		// contains "404", so a fallback value is recomputed on each start.
		if (TextUtils.isEmpty(channel) || channel.indexOf("404") != -1){
			AppPreferences.getInstance().putString(CHANNEL_NAME, defaultCha);
			channel = defaultCha;
		}
        // The API headers and Umeng both receive the same channel string.
        ApiHeaders.channel = channel;
		UMConfigure.init(MyApplication.getContext(), UmengAppKey, channel, UMConfigure.DEVICE_TYPE_PHONE, null);

		// Turns off Umeng's automatic per-activity duration tracking.
		MobclickAgent.openActivityDurationTrack(false);
	}

	/** Umeng's test-device info (device id, mac) for its integration test. */
	public static String[] getTestDeviceInfo(Context context) {
		return UMConfigure.getTestDeviceInfo(context);
	}

	/**
	 * 从安装包中 META-INF/Channel 开头的文件名读取渠道号
	 * @param context
	 * @return 渠道号
	 */
	public static String getChannelID(Context context) {
		String result = null;
		ZipFile zipfile = null;
		try {
			String sourceDir = context.getApplicationInfo().sourceDir;
			zipfile = new ZipFile(sourceDir);
			Enumeration entries = zipfile.entries();
			while (entries.hasMoreElements()) {
				String entryName = ((ZipEntry) entries.nextElement()).getName();
				// The first matching entry in the zip's own order wins.
				if (entryName.startsWith("META-INF/Channel")) {
					result = entryName;
					break;
				}
			}
		} catch (IOException e) {
			// On an open or read failure, result stays null and the metadata fallback is used.
			Log.e("getUmengChannelId", "open zip file failed e=" + e);
		} finally {
			if (null != zipfile) {
				try {
					zipfile.close();
				} catch (IOException e) {
					Log.e("getUmengChannelId", "close zip file failed e=" + e);
				}
			}
		}

		String[] split = null;
		if (result != null) {
			split = result.split("_");
		}

		String channel;
		// Example: "META-INF/Channel_abc_1" splits into three parts, and everything after the
		// first underscore gives "abc_1". A name with no underscore takes the fallback branch.
		if (split != null && split.length >= 2) {
			// 取第一个"_"之后的部分
			channel = result.substring(split[0].length() + 1);
		} else {
			// 没有渠道文件时读取 UMENG_CHANNEL 配置
			channel = "800m";
			// "800m" survives only if the metadata lookup throws. A missing key makes getString
			// return null, which setUmengChannelInfo treats as empty.
			try {
				ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
				channel = info.metaData.getString("UMENG_CHANNEL");
			} catch (Exception e) {
			}
		}

		Log.d("getUmengChannelId","result ="+channel);
		return channel;
	}
}
