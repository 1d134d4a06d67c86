/*
 * Fetches one style's songs page by page and, separately, the list of style tags. load sends the
 * style, page and order to fetchBzSongList, and the ListLogic base turns the reply into songs with
 * parseResponse. refresh requests the styles with request code 1, and only that code is handled by
 * onResponseJson and onErrorResponse. A successful status with a non-empty data.list reports the
 * non-empty song_tag strings under code 1; every failure reports code 2 with a message or an empty
 * string. parseLogicResult makes the base judge replies with the same status parser.
 */
package com.dalvotix.client.classify.logic;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.json.ResponseParser;
import com.jalratia.wsing.template.list.ListLogic;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.classify.api.ClassifyApi;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.model.User;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 列表页请求逻辑
 */
public class SongListRequest extends ListLogic<Song> {

	public SongListRequest(String tag, BaseLogic.LogicCallback logicCallback) {
		super(tag, logicCallback);
	}

	/**
	 * datas[0] is the style and is required; datas[1] is the page (default 1) and datas[2] the
	 * order (default empty). For example, load("x", 3) fetches page 3 with no order.
	 */
	public void load(Object... datas) {
		int page = 1;
		String order = "";
		if (datas.length >= 2) {
			// The Integer is unboxed by the cast, so any other type throws ClassCastException.
			page = (int) datas[1];
		}
		if (datas.length >= 3) {
			order = (String) datas[2];
		}
		ClassifyApi.getInstance().fetchBzSongList(this, (String) datas[0], page, order, 325100, tag);
	}

	public void refresh() {
		ClassifyApi.getInstance().fetchBzStyles(this, 1, tag);
	}

	@Override
	public void onResponseJson(JSONObject response, int requestCode) {
		super.onResponseJson(response, requestCode);
		if (requestCode == 1) {
			try {
				LogicResult logicResult = ResponseParser.getInstance().parseStatus(response);
				KGLog.d(tag, response.toString());
				if (logicResult.isSuccess()) {
					JSONObject dataObj = response.getJSONObject("data");
					JSONArray dataArray = dataObj.optJSONArray("list");
					ArrayList<String> tags = new ArrayList<>();
					// A missing or empty list reports code 2 with the status message before any
					// tag is gathered.
					if (dataArray == null || dataArray.length() == 0) {
						logicCallback(logicResult.getMessage(), 2);
						return;
					}
					for (int i = 0; i < dataArray.length(); i++) {
						
						JSONObject item1 = dataArray.optJSONObject(i);
						// Entries that are not JSON objects are skipped.
						if (item1 == null) {
							continue;
						}
						// Entries with a missing or empty song_tag are skipped and duplicates are
						// kept, so an all-untagged list still reports code 1 with an empty list.
						if(!TextUtils.isEmpty(item1.optString("song_tag"))){
							tags.add(item1.optString("song_tag"));
						}
					}
					logicResult.setReturnObject(tags);
					logicCallback(logicResult, 1);
				} else {
					logicCallback(logicResult.getMessage(), 2);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				logicCallback("", 2);
			}
		}
	}

	@Override
	public void onErrorResponse(VolleyError error, int requestCode) {
		super.onErrorResponse(error, requestCode);
		if (requestCode == 1) {
			logicCallback("", 2);
		}
	}

	@Override
	protected ArrayList<Song> parseResponse(String data, LogicResult logicResult) throws JSONException {
		// data must be a JSON object; without a list array an empty song list comes back, and
		// missing song fields take the opt defaults.
		JSONObject json = new JSONObject(data);
		JSONArray jsonArray = json.optJSONArray("list");
		ArrayList<Song> songs = new ArrayList<>();
		if (jsonArray == null) {
			return songs;
		}
		int size = jsonArray.length();
		for (int i = 0; i < size; i++) {
			JSONObject jsonObject = jsonArray.optJSONObject(i);
			Song song = new Song();
			song.setId(jsonObject.optInt("songId"));
			song.setName(jsonObject.optString("songName"));
			song.setType(jsonObject.optString("songKind"));
			song.setPlayCount(jsonObject.optLong("playTotal"));
			song.setComments(jsonObject.optLong("comments"));
			song.setRq(jsonObject.optLong("popularity"));
			User user = new User();
			user.setId(jsonObject.optInt("userId"));
			user.setName(jsonObject.optString("nickname"));
			user.setPhoto(jsonObject.optString("image"));
			song.setUser(user);
			songs.add(song);
		}
		return songs;
	}

	@Override
	public LogicResult parseLogicResult(JSONObject jsonObject) {
		// The base uses the same status parser as onResponseJson, so both judge success the same
		// way.
		return ResponseParser.getInstance().parseStatus(jsonObject);
	}
}
