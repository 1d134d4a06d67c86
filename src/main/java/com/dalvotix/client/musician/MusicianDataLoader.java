/*
 * Fetches musician lists and rankings through MusicianApi, parses the JSON data into Song objects
 * that each carry a User, and returns a two-slot array. Slot 0 is a Boolean success flag. On
 * success, slot 1 holds the ArrayList<Song>. On failure, slot 1 is an Integer: 1 for an
 * unsuccessful or empty response, a JSON error or a TaggedException. After an AppException it is 0
 * when the network is available and 2 when it is not. Rankings also merge follow states fetched
 * for the whole page in one request when the user is logged in.
 */
package com.dalvotix.client.musician;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.framework.component.base.AppException;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.exception.TaggedException;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.model.User;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.net.JsonResponse;
import com.dalvotix.client.parser.SongParser;
import com.dalvotix.client.util.ToolUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MusicianDataLoader {
	private MusicianApi api;
	private List<Song>[] rankLists;
	
	public MusicianDataLoader() {
		api = new MusicianApi();
	}

	/**
	 * userId -1 omits the user filter, and type picks the list as in MusicianApi.getMusicianList.
	 * The request always runs, because data is null when checked.
	 */
	public Object[] loadMusicians(Context context,int pagesize , int pageindex , int userId,int type) {
		Object[] result = new Object[2];
		result[0] = false;
		try {
			String data = null;
			if (TextUtils.isEmpty(data)) {
				JsonResponse js = api.getMusicianList(userId,pagesize, pageindex, type);
				if (js.isSuccess()) {
					data = js.getData();
				}
			}
			
			if (!TextUtils.isEmpty(data)) {
				int follow = resolveFollowFlag(pageindex, pagesize, null);
				ArrayList<Song> musicians = parseMusicians(data, pageindex,follow);
				if (musicians != null) {
					if (pageindex == 1 && type == 2 && rankLists != null) {
						rankLists[0] = musicians;
					}
					result[0] = true;
					result[1] = musicians;
					return result;
				}
			}
			result[1] = 1;
			KGLog.e("json", "null 1");
		} catch (TaggedException e) {
			result[1] = 1;
			KGLog.e("json", "" + e.getMessage());
			e.printStackTrace();
		} catch (AppException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			KGLog.e("json", "" + e.getMessage());
			result[1] = 1;
			e.printStackTrace();
		}
		// Slot 1 is still null only after an AppException, since every other failure path sets it
		// to 1.
		if (result[1] == null) {
			KGLog.e("json", "null");
			result[1] = ToolUtils.checkNetwork(context) ? 0 : 2;
		}
		return result;
	}
	
	/**
	 * Each item becomes one Song. Its nested "song" or "Song" value is parsed with its user unless
	 * that value's text is "[]"; otherwise an empty Song is used. The item itself is then parsed
	 * as the User and copied onto the song. An empty array returns an empty list, which
	 * loadMusicians reports as success.
	 */
	private ArrayList<Song> parseMusicians(String data,int pageIndex, int follow) throws JSONException {
		JSONArray musicians = new JSONArray(data);
		KGLog.e("json","datas:"+  data);
		int len = musicians.length();
		ArrayList<Song> results = new ArrayList<Song>();
		if (len == 0)
			return results;
		
		for (int i = 0; i < len; i++) {
			Song song = null;
			JSONObject item = musicians.getJSONObject(i);
			// getString returns the nested value's JSON text, which is parsed again into an
			// object; an empty array serializes as "[]" and is skipped.
			if(item.has("song") && !"[]".equals(item.getString("song"))){
				song = SongParser.parseSongWithUser(new JSONObject(item.getString("song")));
			}else if(item.has("Song") && !"[]".equals(item.getString("Song"))){
				song = SongParser.parseSongWithUser(new JSONObject(item.getString("Song")));
			}else{
				song = new Song();
			}
			User user = SongParser.parseUser(item);
			song.setUser(user);
			if(user != null){
				song.setPhoto(user.getPhoto());
				song.setUserName(user.getName());
				song.setUserId(user.getId());
			}
			results.add(song);
		}
		return results;
	}
	
	public Object[] loadRanking( Context context,int type, int pageIndex, int pageSize,int where) {
		Object[] result = new Object[2];
		result[0] = false;
		try {
			String data = null;
			if (TextUtils.isEmpty(data)) {
				JsonResponse js = api.getRankList(type, pageIndex, pageSize);
				if (js.isSuccess()) {
					data = js.getData();
				}
			}
			
			if (!TextUtils.isEmpty(data)) {
				// With no local response passed, the flag is 0 on page 1 and -1 otherwise, so
				// parseRanking's flag != 1 test always passes and follow states are fetched on
				// every page.
				int flag = resolveFollowFlag(pageIndex, pageSize, null);
				ArrayList<Song> musicians = parseRanking(data, pageIndex,flag);
				if (musicians != null) {
					if (pageIndex == 1 && rankLists != null) {
						rankLists[type] = musicians;
					}
					result[0] = true;
					result[1] = musicians;
					return result;
				}
			}
			result[1] = 1;
		} catch (TaggedException e) {
			result[1] = 1;
			e.printStackTrace();
		} catch (AppException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			result[1] = 1;
			e.printStackTrace();
		}
		if (result[1] == null) {
			result[1] = ToolUtils.checkNetwork(context) ? 0 : 2;
		}
		return result;
	}
	
	/**
	 * Unlike parseMusicians, an empty array returns null here, which loadRanking reports as code
	 * 1. Song and User fields are set only when present and non-null, and userIds[i] stays null
	 * for items without a UserId.
	 */
	private ArrayList<Song> parseRanking(String data ,int pageindex , int flag) throws JSONException, TaggedException, AppException {
		JSONArray musicians = new JSONArray(data);
		int len = musicians.length();
		if (len == 0)
			return null;
		
		ArrayList<Song> results = new ArrayList<Song>();
		String[] userIds = new String[len];
		for (int i = 0; i < len; i++) {
			JSONObject item = musicians.getJSONObject(i);
			Song song = new Song();
			if (!item.isNull("Song")) {
				JSONObject jo = item.getJSONObject("Song");
				if (!jo.isNull("SongId"))
					song.setId(jo.getInt("SongId"));
				if (!jo.isNull("SongName"))
					song.setName(jo.getString("SongName"));
				if (!jo.isNull("Uri"))
					song.setFileName(jo.getString("Uri"));
				if (!jo.isNull("SongType"))
					song.setType(jo.getString("SongType"));
			}
			
			
			User user = new User();
			if (!item.isNull("UserId")) {
				user.setId(item.getInt("UserId"));
				userIds[i] = String.valueOf(user.getId());
			}
			if (!item.isNull("NickName"))
				user.setName(item.getString("NickName"));
			if (!item.isNull("Portrait"))
				user.setPhoto(item.getString("Portrait"));
			if (!item.isNull("Rank"))
				user.setRq(item.getLong("Rank"));
			
			song.setUser(user);
			results.add(song);
		}
		
		// follow states are fetched for every listed user in one request
		if (MyApplication.getInstance().isLogin && flag != 1) {
			JSONObject obj = fetchFollowStates(UserApi.getUserId(), userIds);
			// The follow response must have exactly one key per row, or the whole page is rejected
			// with null. For example, 20 rows with a repeated user id give at most 19 keys and
			// fail.
			if (obj != null && obj.length() == len) {
				for (int i = 0; i < len; i++) {
					if (userIds[i] == null)
						continue;
					// A row whose id key is missing from the response makes getJSONObject throw a
					// JSONException, which loadRanking turns into code 1.
					JSONObject fo = obj.getJSONObject(userIds[i]);
					int state = fo.getBoolean("AtnFlag") ? 1 : 0;
					results.get(i).getUser().setFollow(state);
				}
			} else {
				return null;
			}
		}
		return results;
	}
	
	/**
	 * Joins the ids with commas; a null entry becomes the text "null", so {"12", null, "7"} sends
	 * "12,null,7". It reads fuserIds[0], so the array must be non-empty, which parseRanking
	 * guarantees by returning early on zero rows. It returns null for an unsuccessful response or
	 * an empty object.
	 */
	private JSONObject fetchFollowStates(int userId, String[] fuserIds) throws TaggedException, AppException, JSONException {
		String ids = fuserIds[0];
		for (int i = 1; i < fuserIds.length; i++) {
			ids += "," + fuserIds[i];
		}
		
		JsonResponse js = api.getAttentionState(String.valueOf(userId), ids);
		if (js.isSuccess()) {
			KGLog.d("wqYuan", js.getData());
			JSONObject data = new JSONObject(js.getData());
			if (data.length() == 0)
				return null;
			return data;
		}
		
		return null;
	}
	
		/**
		 * Page 1 yields 0 when responseLocal is null and 1 otherwise; any later page yields -1.
		 */
		private int resolveFollowFlag(int pageIndex, int pageSize, String responseLocal) {
			int flag = 0;
			if (pageIndex == 1) {
				if (responseLocal == null)
					flag = 0;
				else
					flag = 1;
			} else {
				flag = -1;
			}
			return flag;
		}
}
