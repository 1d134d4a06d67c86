/*
 * Pages through a song's extension log with MusicianTaskApi and fetches the exchange detail for
 * one log entry. Page requests use code 325100 and go to the base ListLogic, where parseResponse
 * maps the array into SongExtLog items through parseArray. requestExchange uses REQUEST_EXCHANGE,
 * and its replies and errors are handled here without the base logic. A detail reply reaches the
 * callback with code 1 as an ExchangeLogDetailEntity, and every failed or empty reply reaches it
 * with code 2.
 */
package com.dalvotix.client.myhome.loader;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.dalvotix.client.myhome.entity.SongExtLog;
import com.dalvotix.client.myhome.musiciantask.api.MusicianTaskApi;
import com.dalvotix.client.myhome.musiciantask.entity.ExchangeLogDetailEntity;
import com.dalvotix.client.util.GsonUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SongExtLogListLoader extends ListLogic<SongExtLog>{
	
	private final static int REQUEST_EXCHANGE = 1;
	
	public SongExtLogListLoader(String sign, BaseLogic.LogicCallback callback) {
		super(sign, callback);
	}
	
	public void loadPage(Object... args) {
		// args[0] must be an Integer song id and args[1] an Integer song type. Other types throw
		// ClassCastException, and fewer than two arguments throw ArrayIndexOutOfBoundsException.
		int songId = ((Integer) args[0]).intValue();
		int songType = ((Integer) args[1]).intValue();
		
		MusicianTaskApi.getInstance().fetchMyRecommand(this,
				songId, songType,
				325100, tag);
	}
	
	@Override
	protected ArrayList<SongExtLog> parseResponse(String response,LogicResult result) throws JSONException {
		return parseArray(new JSONArray(response), SongExtLog.class);
	}
	
	@Override
	public void onResponseJson(JSONObject response, int requestCode) {
		// REQUEST_EXCHANGE replies skip the base handling entirely; every other code, including
		// 325100, goes to super.
		switch (requestCode) {
		case REQUEST_EXCHANGE:
			LogicResult result = parseResult(response);
			
			if (result.isSuccess()) {
				JSONObject jo = response.optJSONObject("data");
				// A missing or empty data object counts as failure and is reported with code 2.
				if (jo != null && jo.length() > 0) {
					ExchangeLogDetailEntity entity = GsonUtil.getInstall().fromJson(jo.toString(), ExchangeLogDetailEntity.class);
					// The good id is set to 1 on every parsed entity before it is delivered.
					entity.setGood_id(1);
					result.setReturnObject(entity);
					logicCallback(result, REQUEST_EXCHANGE);
				} else {
					logicCallback(result, 2);
				}
			} else {
				logicCallback(result, 2);
			}
			break;
		default:
			super.onResponseJson(response, requestCode);
			break;
		}
	}
	
	@Override
	public void onErrorResponse(VolleyError error, int requestCode) {
		switch (requestCode) {
		case REQUEST_EXCHANGE:
			LogicResult result = new LogicResult();
			// arg1 carries the error category from getCommonErrorType, so the caller can pick a
			// message.
			result.setArg1(getCommonErrorType(error));
			logicCallback(result, 2);
			
			break;
		default:
			super.onErrorResponse(error, requestCode);
			break;
		}
	}
	
	/**
	 * 内容兑换。
	 */
	public void requestExchange(SongExtLog song) {
		// Sends the entry's song id, type and add time; the reply returns through onResponseJson
		// under REQUEST_EXCHANGE.
		MusicianTaskApi.getInstance().fetchMyRecommandDetail(this,
				song.getSong_id(), song.getSong_type(),
				song.getAdd_time(),
				REQUEST_EXCHANGE, tag);
	}
}
