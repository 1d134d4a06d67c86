/*
 * Sends one song feedback report to the server. submit turns a FeedbackInfo into named string
 * parameters and hands them to HttpRequestHelper for the "other/insertappproblem" path under
 * ApiUrls.apiBaseUrl. The response comes back through the given listener, while the declared
 * checked exceptions go to the caller. One shared instance is served by getInstance.
 */
package com.dalvotix.client.play.feedback;

import com.jalratia.wsing.json.HttpRequestHelper;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.dalvotix.client.ApiUrls;
import com.dalvotix.client.exception.TaggedException;

import java.io.IOException;
import java.util.LinkedHashMap;

import org.json.JSONException;

/**
 * 歌曲反馈-提交
 *
 *
 */
public class FeedbackSubmitter
{
	private static FeedbackSubmitter sInstance;

	private FeedbackSubmitter()
	{

	}

	/**
	 * Creates the instance on the first call and returns that same object afterwards.
	 */
	public static FeedbackSubmitter getInstance()
	{
		if (sInstance == null)
			sInstance = new FeedbackSubmitter();
		return sInstance;
	}

	/**
	 * 提交歌曲反馈信息
	 * 
	 * @param listener 请求结果回调
	 * @param info 反馈信息
	 */
	public void submit(JsonResponseListener2 listener, FeedbackInfo info) throws IOException, JSONException, TaggedException
	{
		String url = ApiUrls.apiBaseUrl + "other/insertappproblem";
		// LinkedHashMap keeps the parameters in the order they are put below.
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("platform", String.valueOf(info.getPlatform()));
		params.put("version", info.getClientVersion());
		params.put("mobiletype", info.getMobileType());
		params.put("system", info.getSystemVersion());
		params.put("sid", String.valueOf(info.getSongId()));
		params.put("songtype", String.valueOf(info.getSongType()));
		params.put("songpath", info.getSongPath());
		params.put("songstatus", String.valueOf(info.getSongStatus()));
		params.put("locallyrics", String.valueOf(info.getLocalLyrics()));
		params.put("userid", String.valueOf(info.getUserId()));
		params.put("downpath", info.getDownPath());
		params.put("nettype", String.valueOf(info.getNetType()));
		params.put("operator", String.valueOf(info.getOperator()));
		params.put("dns", info.getDns());
		params.put("city", info.getCity());
		params.put("description", info.getDescription());
		params.put("type", String.valueOf(info.getType()));
		// Declared IOException, JSONException and TaggedException propagate; FeedbackActivity maps
		// the first to a network error and the others to a server error.
		HttpRequestHelper.request(listener, url, params, 1, "TAG");

	}

}
