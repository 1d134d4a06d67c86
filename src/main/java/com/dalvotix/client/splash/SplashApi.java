/*
 * Builds the request for the welcome-picture endpoint and returns the server's raw response text,
 * which SplashManager parses. It is a lazily created single instance with no state of its own. The
 * query always carries screen and from, adds needlong only when asked, and adds version when it
 * can be read.
 */
package com.dalvotix.client.splash;

import android.content.Context;

import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.AppConfig;
import com.dalvotix.client.exception.TaggedException;
import com.dalvotix.client.net.ServerException;
import com.dalvotix.client.util.HttpUtil;
import com.dalvotix.client.util.ToolUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;

public class SplashApi {

	private static SplashApi instance;

	private SplashApi() {

	}

	public static SplashApi getInstance() {
		if (instance == null)
			instance = new SplashApi();
		return instance;
	}

	public String fetchWelcomePicJson(int screen, boolean needLongString,Context context)
			throws ClientProtocolException, IOException, ServerException, TaggedException {
		// The endpoint suffix depends on the configured base URL. Only an exact match with the one
		// literal gets the first path, and any other base URL gets the second.
		String url = AppConfig.baseUrl;
		// 正式环境与其他环境使用不同的接口
		url += url.equals("http://mobileapi.musicsite.example/") ? "other/welcomepic"
				: "other/welcomepic2";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		KGLog.d("entry", "screen:"+String.valueOf(screen));
		params.add(new BasicNameValuePair("screen", String.valueOf(screen)));
		if (needLongString)
			params.add(new BasicNameValuePair("needlong", "1"));
		params.add(new BasicNameValuePair("from", "android"));
		// Version is best effort. If getVersionName throws, the request still goes out without a
		// version parameter rather than failing.
		try {
			params.add(new BasicNameValuePair("version",ToolUtils.getVersionName(context)));
		} catch (Exception e) {
			e.printStackTrace();
		}

		String response = HttpUtil.getHttpResponse(url, params, 0);
		KGLog.d("entry", "返回:"+response);
		return response;

	}

}
