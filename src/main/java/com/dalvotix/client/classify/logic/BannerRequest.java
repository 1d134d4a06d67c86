/*
 * Issues list requests for a classify screen and turns the replies into logic callbacks.
 * load(Object...) asks ClassifyApi for songs of the style in datas[0], with the request code
 * 325100, and parseResponse maps those songs for the ListLogic base. load(int) asks for adverts at
 * a position with the request code 1. onResponseJson acts only on code 1: a successful reply whose
 * data array yields banners goes to the callback with code 1 and the list, and any other outcome
 * reports code 2.
 */
package com.dalvotix.client.classify.logic;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.json.ResponseParser;
import com.jalratia.wsing.template.list.ListLogic;
import com.dalvotix.client.classify.api.ClassifyApi;
import com.dalvotix.client.exception.TaggedException;
import com.dalvotix.client.farm.model.Banner;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.model.User;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 列表页请求逻辑
 */
public class BannerRequest extends ListLogic<Song> {

	public BannerRequest(String tag, BaseLogic.LogicCallback logicCallback) {
		super(tag, logicCallback);
	}

	public void load(Object... datas) {
		// datas[0] must be a String; the next two arguments are fixed at 1 and 325100.
		ClassifyApi.getInstance().fetchSongsByStyle(this, (String) datas[0], 1, 325100, tag);
	}

	public void load(int position) {
		ClassifyApi.getInstance().fetchAdvert(this, position, 1, tag);
	}

	@Override
	public void onResponseJson(JSONObject response, int requestCode) {
		// The base handler runs first, for every request code, before the advert branch below.
		super.onResponseJson(response, requestCode);
		LogicResult logicResult = ResponseParser.getInstance().parseStandard(response);
		if (requestCode == 1) {
			if (logicResult.isSuccess()) {
				try {
					String data = response.optString("data");
					ArrayList<Banner> banners = parseBanners(data);
					if(banners.size() == 0){
						logicCallback(logicResult, 2);
					}else {
						logicResult.setReturnObject(banners);
						logicCallback(logicResult, 1);
					}
				} catch (TaggedException e) {
					e.printStackTrace();
					logicCallback(logicResult, 2);
				}
			} else {
				logicCallback(logicResult, 2);
			}
		}
	}

	@Override
	protected ArrayList<Song> parseResponse(String data, LogicResult logicResult) throws JSONException {
		// data must be a JSON array string; anything else throws JSONException to the caller.
		JSONArray jsonArray = new JSONArray(data);
		ArrayList<Song> songs = new ArrayList<>();
		int size = jsonArray.length();
		for (int i = 0; i < size; i++) {
			JSONObject jsonObject = jsonArray.optJSONObject(i);
			Song song = new Song();
			song.setId(jsonObject.optInt("songId"));
			song.setName(jsonObject.optString("songName"));
			song.setType(jsonObject.optString("songKind"));
			// Missing fields take the opt defaults, 0 for numbers and an empty string for text.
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

	private ArrayList<Banner> parseBanners(String jsonStr) throws TaggedException{
		ArrayList<Banner> list = new ArrayList<>();
		// A null or empty string skips parsing and falls through to the empty-list check below.
		if (jsonStr != null && jsonStr.length() > 0) {
			try {
				JSONArray arr = new JSONArray(jsonStr);
				int size = arr.length();
				for (int i = 0; i < size; i++) {
					JSONObject obj = arr.getJSONObject(i);
					Banner header = new Banner();
					// Each field is set only when present and non-null; for example,
					// {"id":"7","title":null} gives a banner with id "7" and no title.
					if (!obj.isNull("id"))
						header.setId(obj.getString("id"));
					if (!obj.isNull("title"))
						header.setTitle(obj.getString("title"));
					if (!obj.isNull("thumb"))
						header.setImgUrl(obj.getString("thumb"));
					if (!obj.isNull("url"))
						header.setLinkUrl(obj.getString("url"));
					if (!obj.isNull("url_type"))
						header.setBehaviorType(obj.getString("url_type"));
					list.add(header);
				}
			} catch (JSONException e) {
				throw new TaggedException("Json解析异常");
			}
		}
		// The caller never receives an empty list; empty data surfaces as a TaggedException.
		if (list.size() == 0) {
			throw new TaggedException("data数据为空");
		}
		return list;
	}
}
