/*
 * Requests the splash-screen list from the server and returns the raw response text, leaving
 * parsing to SplashImageManager; the lazily created singleton holds no other state.
 */
package com.dalvotix.client.splash;

import android.content.Context;

import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.ApiUrls;
import com.dalvotix.client.exception.TaggedException;
import com.dalvotix.client.util.HttpUtil;
import com.dalvotix.client.util.ToolUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 访问闪屏页图片API
 *
 */
public class SplashImageApi {
	
	private static SplashImageApi instance;
	private SplashImageApi(){}
	/**
	 * Creates the single instance on the first call and returns the same one afterwards.
	 */
	public static SplashImageApi getInstance(){
		if(instance==null){
			instance= new SplashImageApi();
		}
		return instance;
	}
	
	public String fetchSplashJson(int screen,boolean needLong,Context context) throws IOException, TaggedException {
		// The endpoint path depends on whether the configured base URL equals one specific value;
		// any other base gets the alternate path.
		String url = ApiUrls.apiBaseUrl + (ApiUrls.apiBaseUrl.equals("https://5sapi.example/")?"other/welcomepic": "other/welcomepic2");

		List<NameValuePair> params = new ArrayList<NameValuePair>();
        KGLog.d("entry","screen:"+String.valueOf(screen));
		params.add(new BasicNameValuePair("screen", String.valueOf(screen)));
		if(needLong){
			// needlong is sent only when true; when false the parameter is left out rather than
			// sent as 0.
			params.add(new BasicNameValuePair("needlong", "1"));
		}
		params.add(new BasicNameValuePair("from", "android"));
		// A failure reading the version name is printed and swallowed, so the request still goes
		// out, just without the version parameter.
		try {
			params.add(new BasicNameValuePair("version",ToolUtils.getVersionName(context)));
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Whatever HttpUtil returns, including null, is passed straight back; SplashImageManager
		// turns null into an IOException.
		String json = HttpUtil.getHttpResponse(url, params, 0);
        KGLog.d("entry","返回:"+json);

		return json;
	}
}
