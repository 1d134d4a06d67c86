/*
 * Sends live-room barrage requests to one server address and returns each raw response string
 * unparsed. Each method builds a list of form name/value pairs, starting with an "action" pair,
 * and hands it to HttpUtil.getHttpResponse with mode 0. Protocol and tagged failures are turned
 * into ServerException. The instance is obtained through getInstance and holds no per-request
 * state.
 */
package com.dalvotix.client.live;

import com.dalvotix.client.AppConfig;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.exception.ServerException;
import com.dalvotix.client.exception.TaggedException;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.util.HttpUtil;
import com.dalvotix.client.util.ToolUtils;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;

/**
 * 直播间弹幕消息接口
 * 
 */
public class BarrageApi {

	/**
	 * Created on the first getInstance call and returned to every later caller.
	 */
	private static BarrageApi instance;
	/**
	 * All three requests go to this one address; the "action" pair and the pairs after it are what
	 * set them apart.
	 */
	private static final String barrageUrl = AppConfig.baseUrl + "";

	private BarrageApi() {
	}

	public static BarrageApi getInstance() {
		if (instance == null) {
			instance = new BarrageApi();
		}
		return instance;
	}

	/**
	 * Unlike the other two methods, this adds the login sign and the app version name taken from
	 * the application context. An IOException is not wrapped here; it reaches the caller as it is.
	 */
	public String getTrailer() throws ServerException,IOException{
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("action", "Mobile"));
		pairs.add(new BasicNameValuePair("", "getTrailer"));
		pairs.add(new BasicNameValuePair("sign",UserApi.getLoginSign(MyApplication
				.getContext())));
		pairs.add(new BasicNameValuePair("version", ToolUtils
				.getVersionName(MyApplication.getContext())));

		try {
			return HttpUtil
					.getHttpResponse(barrageUrl, pairs, 0);
		} catch (ClientProtocolException | TaggedException e) {
			// Only the stack trace keeps the cause; the ServerException carries just the fixed
			// text "ClientProtocolException".
			e.printStackTrace();
			throw new ServerException("ClientProtocolException");
		}
	}

	public String addBarrage(int roomId, String data) throws ServerException {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("action", "Barrage"));
		pairs.add(new BasicNameValuePair("", "add"));
		pairs.add(new BasicNameValuePair("roomId", String.valueOf(roomId)));
		// The text is percent-encoded with the one-argument URLEncoder.encode, which uses the
		// platform default charset, before it becomes a pair value.
		pairs.add(new BasicNameValuePair("data", URLEncoder.encode(data)));
		try {
			return HttpUtil
					.getHttpResponse(barrageUrl, pairs, 0);
		} catch (ClientProtocolException | TaggedException e) {
			e.printStackTrace();
			throw new ServerException("ClientProtocolException");
		} catch (IOException e) {
			e.printStackTrace();
			throw new ServerException("IOException");
		}
	}

	/**
	 * Returns the server's list response for the room as raw text; no parsing happens here.
	 */
	public String getBarrageList(int roomId) throws ServerException {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("action", "Barrage"));
		pairs.add(new BasicNameValuePair("", ""));
		pairs.add(new BasicNameValuePair("roomId", String.valueOf(roomId)));
		try {
			return HttpUtil
					.getHttpResponse(barrageUrl, pairs, 0);
		} catch (ClientProtocolException | TaggedException e) {
			e.printStackTrace();
			throw new ServerException("ClientProtocolException");
		} catch (IOException e) {
			e.printStackTrace();
			throw new ServerException("IOException");
		}
	}
}
