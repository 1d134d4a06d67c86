/*
 * Loads album lists through AlbumApi and reports each outcome to the logic callback as an integer
 * code. Paged album requests use request code 325100 and are passed on to the base ListLogic
 * handling. parseResponse turns a JSON array string into AlbumInfo items. A reply tagged
 * REQUEST_SALE_HOME is parsed here into AlbumSaleEntity items. requestSaleCheck uses its own
 * anonymous listener, so its replies never pass through this object's onResponseJson; network and
 * server failures become localized message strings sent with code 20.
 */
package com.dalvotix.client.myhome.loader;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.jalratia.wsing.json.ResponseParser;
import com.jalratia.wsing.template.list.ListLogic;
import com.google.gson.reflect.TypeToken;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.album.b.AlbumInfo;
import com.dalvotix.client.myhome.api.AlbumApi;
import com.dalvotix.client.myhome.entity.AlbumSaleEntity;
import com.dalvotix.client.util.GsonUtil;
import com.dalvotix.client.util.ToolUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlbumSaleListLoader extends ListLogic<AlbumInfo>{
	private final static int REQUEST_CHECK = 1;
	private final static int RESULT_SALES_CHECK = 2;
	private final static int RESULT_SALES_FAILED = 3;
	
	/**
	 * REQUEST_SALE_HOME is the only request code onResponseJson routes itself, and handleSaleList
	 * reports one of the two result codes that follow.
	 */
	private final static int REQUEST_SALE_HOME = 4;
	private final static int RESULT_SALES_SUCCESS = 5;
	private final static int RESULT_SALES_UNAVAILABLE = 6;
	
	
	public AlbumSaleListLoader(String sign, BaseLogic.LogicCallback callback) {
		super(sign, callback);
	}
	
	/**
	 * Uses request code 325100, so the reply and any error come back through this object's
	 * onResponseJson and onErrorResponse.
	 */
	public void loadPage(String userId, int page) {
		AlbumApi.getInstance().getAlbumList(userId, page,
				325100, tag, this);
	}
	
	// 删除，请求
	public void requestSaleCheck(String userId, String albumIds, final int type) {
		// Sends the albumIds string for the user with a fixed argument of 1. The anonymous
		// listener keeps the caller's type so that handleCheckResult can attach it to a successful
		// result.
		AlbumApi.getInstance().deleteAlbum(userId, albumIds, 1, tag, new JsonResponseListener2() {

			@Override
			public void onResponseJson(JSONObject response, int requestCode) {
				handleCheckResult(response, type);
			}

			@Override
			public void onErrorResponse(VolleyError error, int requestCode) {
				
				// Only NETWORK and SERVER errors produce a callback; any other error type reports
				// nothing to the caller.
				switch (error.getType()) {
				case NETWORK:
					logicCallback(getContextString(R.string.http_net_unavailable), 20);
					break;
				case SERVER:
					logicCallback(getContextString(R.string.server_err), 20);
					break;
				}
			}
			
		});
	}
	
	@Override
	public void onResponseJson(JSONObject response, int requestCode) {
		// Base list handling runs first for every response, and the switch below only adds the
		// sale-list parsing for REQUEST_SALE_HOME.
		super.onResponseJson(response, requestCode);
		
		switch (requestCode) {
		case REQUEST_SALE_HOME:
			handleSaleList(response);
			break;
		}
	}
	
	private void handleCheckResult(JSONObject response, final int type) {
		LogicResult result = ResponseParser.getInstance().parseStandard(response);
		
		if (result.isSuccess()) {
			// The caller's type comes back as arg1; for example, type 2 yields a
			// RESULT_SALES_CHECK result whose arg1 is 2.
			result.setArg1(type);
			logicCallback(result, RESULT_SALES_CHECK);
		} else {
			logicCallback(result, RESULT_SALES_FAILED);
		}
	}
	
	//售卖首页
	public void loadSales() {
		// The reply comes back to this object, not to a separate listener.
		AlbumApi.getInstance().getAlbumHot(4, tag, this);
	}
	
	//专辑购买列表
	public void loadSalesFor(String userId, String salesId, int type) {
		// Uses request code 325100, so it shares the error path with loadPage.
		AlbumApi.getInstance().buyAlbum(userId, salesId, type, 325100, tag, this);
	}
	
	public void loadSalesByType(int type) {
		AlbumApi.getInstance().getAlbumListCollection(type, 325100, tag, this);
	}
	
	private void handleSaleList(JSONObject response) {
		LogicResult result = ResponseParser.getInstance().parseStandard(response);
		
		if (result.isSuccess()) {
			try {
				String jsonArray = response.optString("data");
				// Requiring a length above 2 filters out payloads with no items: "[]" has length 2
				// and is reported as RESULT_SALES_UNAVAILABLE without calling Gson.
				if (!TextUtils.isEmpty(jsonArray) && jsonArray.length() > 2) {
					result.setReturnObject((ArrayList<AlbumSaleEntity>)GsonUtil.getInstall().fromJson(jsonArray, new TypeToken<ArrayList<AlbumSaleEntity>>(){}.getType()));
					logicCallback(result, RESULT_SALES_SUCCESS);
				} else {
					logicCallback(result, RESULT_SALES_UNAVAILABLE);
				}
				
				
			} catch (Exception e) {
				e.printStackTrace();
				// A Gson failure is reported the same way as an empty list, and the parsed
				// standard result is still attached.
				logicCallback(result, RESULT_SALES_UNAVAILABLE);
			}
		} else {
			logicCallback(result, RESULT_SALES_UNAVAILABLE);
		}
	}
	
	@Override
	public void onErrorResponse(VolleyError error, int requestCode) {
		super.onErrorResponse(error, requestCode);
		
		// Only REQUEST_CHECK and 325100 get a message. For a NETWORK error, the message is
		// http_net_unavailable when ToolUtils.checkNetwork returns false and other_net_err
		// otherwise.
		switch (requestCode) {
		case REQUEST_CHECK:
		case 325100:
			switch (error.getType()) {
			case NETWORK:
				if (!ToolUtils.checkNetwork(MyApplication.getContext())) {
					logicCallback(getContextString(R.string.http_net_unavailable), 20);
				} else {
					logicCallback(getContextString(R.string.other_net_err), 20);
				}
				break;
			case SERVER:
				logicCallback(getContextString(R.string.server_err), 20);
				break;
			}
			break;
		}
	}

	@Override
	protected ArrayList<AlbumInfo> parseResponse(String response,LogicResult result) throws JSONException {
		// Each array element becomes one AlbumInfo through AlbumInfo.parseJson. Any exception is
		// swallowed and the items parsed so far are returned, so a malformed response gives a
		// partial or empty list instead of a thrown JSONException.
		ArrayList<AlbumInfo> list = new ArrayList<AlbumInfo>();
		try {
			JSONArray ja = new JSONArray(response);
			if(ja.length()>0){
				for (int i = 0; i < ja.length(); i++) {
					list.add(AlbumInfo.parseJson(ja.optString(i)));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

}
