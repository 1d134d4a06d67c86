/*
 * Fetches and parses the list of home-page backgrounds, and sends set-background and
 * upload-background requests through VisitorApi, passing this object as the handler. Each request
 * carries a method code: 325100 for the list, 10075 for setting and 1 for upload. onResponseJson
 * and onErrorResponse switch on that code and turn it into callback codes for the caller.
 * parseList keeps only server entries with a positive id and adds one custom-background entry
 * whose state is -1.
 */
package com.dalvotix.client.myhome.visitor;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.http.ResponseParser;
import com.jalratia.wsing.template.list.ListLogic;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.util.ToolUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackgroundListRequest extends ListLogic<BackgroundItem> {

	public BackgroundListRequest(String tag, BaseLogic.LogicCallback callback) {
		super(tag, callback);
	}

	public void loadBackgrounds(Object... objs) {
		// objs[0] and objs[1] must both be Integers, because they are cast and unboxed. A missing
		// or non-Integer argument throws before any request is sent.
		VisitorApi.getInstance().getBackgroundList(this, ((Integer)objs[0]).intValue(), ((Integer)objs[1]).intValue(), 325100, tag);
	}
	
	@Override
	protected ArrayList<BackgroundItem> parseList(String jsonstr, LogicResult rtn)
			throws JSONException {
		ArrayList<BackgroundItem> list = new ArrayList<BackgroundItem>();
		// The response must be a top-level JSON array; any other JSON makes this throw
		// JSONException to the caller.
		JSONArray jobjarray = new JSONArray(jsonstr);
		
		for (int i = 0; i < jobjarray.length(); i++) {
			JSONObject tmpobj = jobjarray.getJSONObject(i);
			BackgroundItem item = new BackgroundItem();
			// A field is set only when the key is present and not null, so missing fields keep
			// BackgroundItem's defaults. The server id is stored through setState, and that state
			// decides below whether the entry is kept.
			if (! tmpobj.isNull("id"))
				item.setState(tmpobj.optInt("id"));
			if (! tmpobj.isNull("name"))
				item.setName(tmpobj.optString("name"));
			if (! tmpobj.isNull("picture"))
				item.setPicUrl(tmpobj.optString("picture"));
			if (! tmpobj.isNull("vip"))
				item.setVip(tmpobj.optInt("vip", 0));
			// An entry whose state is 0 or less is dropped, so a server id of 0 or below never
			// reaches the list.
			if(item.getState() > 0){
				list.add(item);
			}
		}

		// 自定义背景入口，插在第二位
		BackgroundItem item = new BackgroundItem();
		item.setState(-1);
		item.setName("自定义背景");
		item.setPicUrl("nopicture");
		// For example, kept entries A, B and C become A, custom, B, C. An empty array yields a
		// list holding only the custom entry.
		item.setVip(1);
		// Inserted at index 1, or at index 0 when no entry is kept.
		list.add(Math.min(1, list.size()), item);

		return list;
	}
	
	/**
	 * 设置背景
	 * @param userId
	 * @param backgroundId
	 */
	public void requestSetBackground(String userId, int backgroundId){
		// 10075 is the code that onResponseJson and onErrorResponse switch on to route this
		// result.
		VisitorApi.getInstance().setBackground(this, userId, backgroundId, 10075, tag);
	}
	
	@Override
	public void onResponseJson(JSONObject json, int method) {
		// The base handler runs first for every code. Only 1 and 10075 are handled further here.
		super.onResponseJson(json, method);
		LogicResult logicResult=null;
		switch (method) {
		// 上传背景图片的返回
		case 1:
			logicResult = ResponseParser.getInstance().parse(json);
			if(logicResult.isSuccess()){
				// On upload success the caller receives the data field as a string; optString
				// gives an empty string when it is absent.
				logicResult.setReturnObject(json.optString("data"));
				logicCallback(logicResult, 1);
			}else{
				logicCallback(logicResult, 2);
			}
			break;
		// 设置背景的返回
		case 10075:
			logicResult = ResponseParser.getInstance().parse(json);
			if(logicResult.isSuccess()){
				// Set success and failure map to 10076 and 10077. Server errors in onErrorResponse
				// also use 10077.
				logicCallback(logicResult, 10076);
			}else{
				logicCallback(logicResult, 10077);
			}
			break;
	
		default:
			break;
		}

	}

	@Override
	public void onErrorResponse(VolleyError error, int method) {
		super.onErrorResponse(error, method);
		switch (method) {
		case 1:
		case 10075:
			// Upload (1) and set (10075) errors share these codes: SERVER gives 10077 and NETWORK
			// gives 10078. Any other error type sends no callback.
			switch (error.getType()) {
			case SERVER:
				logicCallback(getContextString(R.string.server_err), 10077);
				break;

			case NETWORK:
				// checkNetwork chooses the message: a connection that checks as up gets the
				// other-network-error text, otherwise the network-unavailable text.
				if(ToolUtils.checkNetwork(MyApplication.getContext())){
					logicCallback(getContextString(R.string.other_net_err), 10078);
				}else{
					logicCallback(getContextString(R.string.http_net_unavailable), 10078);
				}
				break;
			default:
				break;
			}
			break;

		default:
			break;
		}
	}
	public void uploadBackgroundFile(File file){
		try {
			// Code 1 links this upload to case 1 in onResponseJson. If
			// UnsupportedEncodingException is thrown, the trace is only printed and no callback
			// follows.
			VisitorApi.getInstance().uploadBackground(this, 1, file, tag);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
}
