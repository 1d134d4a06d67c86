/*
 * Loads the list of selectable backgrounds, sets a user's background and uploads a background
 * image, all through MyHomeApi with this object as the response handler. parseList turns the
 * returned JSON array into BackgroundItem rows. onResponseJson and onErrorResponse route each
 * reply by the request tag handed to the API: 1 for the image upload and 10075 for setting the
 * background. Each outcome is forwarded through logicCallback with its own result code, so callers
 * switch on those codes rather than on the request tags.
 */
package com.dalvotix.client.myhome.visitor;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.json.ResponseParser;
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

public class BackgroundListTask extends ListLogic<BackgroundItem> {
	public BackgroundListTask(String tag, BaseLogic.LogicCallback callback) {
		super(tag, callback);
	}

	/**
	 * Expects at least two arguments, both Integer; fewer throw an index error and other types
	 * fail the cast.
	 */
	public void requestSetBackground(Object... params) {
		MyHomeApi.getInstance().getSystemBackgrounds(this, (Integer) params[0],
				(Integer) params[1], 325100, tag);
	}

	/**
	 * Entries are kept only when their id, stored as state, is above 0. A synthetic "custom" entry
	 * with state -1 is then inserted at index 1, so it sits second. If no entry survives
	 * the filter, it is added as the only entry.
	 */
	@Override
	protected ArrayList<BackgroundItem> parseList(String json, LogicResult logicResult)
			throws JSONException {
		ArrayList<BackgroundItem> es = new ArrayList<BackgroundItem>();
		JSONArray ja = new JSONArray(json);
		for (int i = 0; i < ja.length(); i++) {
			JSONObject jo = ja.getJSONObject(i);
			BackgroundItem bi = new BackgroundItem();
			if (!jo.isNull("id")) {
				// optInt yields 0 when the value is not a number, so such an entry fails the state
				// check below and is dropped.
				bi.setState(jo.optInt("id"));
			}
			if (!jo.isNull("name")) {
				bi.setName(jo.optString("name"));
			}
			if(!jo.isNull("picture")){
				bi.setPicUrl(jo.optString("picture"));
			}
			if(!jo.isNull("vip")){
				bi.setVip(jo.optInt("vip",0));
			}
			if(bi.getState()>0){
				es.add(bi);
			}
		}
		BackgroundItem bi = new BackgroundItem();
		bi.setState(-1);
		bi.setName("自定义背景");
		bi.setPicUrl("nopicture");
		bi.setVip(1);
		// With three kept entries the custom one lands at index 1, giving four in all; with none,
		// Math.min picks index 0 so the insert stays in bounds.
		es.add(Math.min(1, es.size()), bi);
		return es;
	}

	public void requestCustomBackground(String customBackground, int id) {
		MyHomeApi.getInstance().setUserBackground(this, customBackground, id, 10075, tag);
	
	}

	@Override
	public void onResponseJson(JSONObject response, int tag) {
		super.onResponseJson(response, tag);

		// Upload replies (tag 1) pass the raw data string as the return object with code 1, or
		// report code 2 on failure. Set-background replies (10075) report 10076 or 10077. Other
		// tags get no callback beyond the superclass call above.
		switch (tag) {
		case 1:
			LogicResult logicResult = ResponseParser.getInstance()
					.parseStandard(response);
			if (logicResult.isSuccess()) {
				// optString gives an empty string when data is absent, so a success never carries
				// a null return object.
				String data = response.optString("data");
				logicResult.setReturnObject(data);
				logicCallback(logicResult,
						1);
			} else {
				logicCallback(logicResult,
						2);
			}

			break;

		case 10075:
			LogicResult logicResult2 = ResponseParser.getInstance()
					.parseStandard(response);

			if (logicResult2.isSuccess()) {
				logicCallback(logicResult2,
						10076);
			} else {
				logicCallback(logicResult2,
						10077);
			}
			break;


		default:
			break;
		}

	}

	@Override
	public void onErrorResponse(VolleyError error, int tag) {
		super.onErrorResponse(error, tag);
		// Both request tags map errors the same way. Server errors report code 10077, and network
		// errors report 10078 with a message chosen by whether any connection exists. Other error
		// types send no callback.
		switch (tag) {

		case 1:
          
			switch (error.getType()) {

			case SERVER:
				logicCallback(getContextString(R.string.server_err),
						10077);
				break;
			case NETWORK:
				if (!ToolUtils.checkNetwork(MyApplication
						.getContext())) {
					logicCallback(
							getContextString(R.string.http_net_unavailable),
							10078);
				} else {
					logicCallback(
							getContextString(R.string.other_net_err),
							10078);
				}
				break;

			default:
				break;
			}

			break;

		case 10075:

			switch (error.getType()) {

			case SERVER:
				logicCallback(getContextString(R.string.server_err),
						10077);
				break;
			case NETWORK:
				if (!ToolUtils.checkNetwork(MyApplication
						.getContext())) {
					logicCallback(
							getContextString(R.string.http_net_unavailable),
							10078);
				} else {
					logicCallback(
							getContextString(R.string.other_net_err),
							10078);
				}
				break;

			default:
				break;
			}
			break;
		}

	}
	public void uploadBackgroundImage(File file){
		try {
			MyHomeApi.getInstance().uploadImage(this,1,file,tag);
		} catch (UnsupportedEncodingException e) {
			// The encoding failure is only printed, so no callback reaches the caller in that
			// case.
			e.printStackTrace();
		}
	}
}
