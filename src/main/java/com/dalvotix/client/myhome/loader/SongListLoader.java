/*
 * Loads pages of songs for a user and sales id, and deletes songs on the server. Page requests use
 * code 325100 and are passed to the base ListLogic, where parseResponse builds each Song and its
 * User from the array. submitSongs sends the list through MyHomeApi with its own listener and
 * reports RESULT_MASTER_DELETE_SUCCESS or RESULT_MASTER_DELETE_ERROR, which are public so that
 * callers can match them.
 */
package com.dalvotix.client.myhome.loader;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.jalratia.wsing.json.ResponseParser;
import com.jalratia.wsing.template.list.ListLogic;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.model.User;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.myhome.api.AlbumApi;
import com.dalvotix.client.myhome.visitor.MyHomeApi;
import com.dalvotix.client.parser.SongParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SongListLoader extends ListLogic<Song> {
	public final static int RESULT_MASTER_DELETE_SUCCESS = 2201;
	public final static int RESULT_MASTER_DELETE_ERROR = 2202;
	
	public SongListLoader(String sign, BaseLogic.LogicCallback callback) {
		super(sign, callback);
	}
	
	public void loadPage(String userId, String salesId, int page) {
		// Uses the same buyAlbum request as AlbumSaleListLoader.loadSalesFor, passing the page
		// number where that method passes its type.
		AlbumApi.getInstance().buyAlbum(userId, salesId, page, 325100, tag, this);
	}

	@Override
	protected ArrayList<Song> parseResponse(String response,LogicResult result) throws JSONException {
		// A null or empty response gives an empty list without any parsing.
		if (TextUtils.isEmpty(response))
			return new ArrayList<Song>();
		
		ArrayList<Song> songs = new ArrayList<>();
		
		try {
			JSONArray jsonSongs = new JSONArray(response);
			int songLen = jsonSongs.length();
			for(int i = 0;i<songLen;i++){
				// If an element is not an object, jo is null and the resulting exception ends the
				// loop; songs parsed before it are still returned.
				JSONObject jo = jsonSongs.optJSONObject(i);
				Song song = new Song();
				song.setId(jo.optInt("songId",0));
				song.setName(jo.optString("songName", ""));
				song.setType(jo.optString("songKind",""));
				
				User u = null;
				if(jo.optJSONObject("user")!=null){
					u = SongParser.parseUser(jo.optJSONObject("user"));
				}else{
					u = new User();
					u.setName(jo.optString("NN",""));
					u.setId(jo.optInt("ID",0));
					u.setPhoto(jo.optString("I",""));
					u.setBigv(jo.optInt("Bigv",-1));
				}
				
				song.setUser(u);
				songs.add(song);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return songs;
	}
	
	/** 作品删除. */
	public void submitSongs(final List<Song> songs) {
		Context context = MyApplication.getContext();
		// The login sign is read before the call and sent with the delete request under request
		// code 2201.
		String signValue = UserApi.getLoginSign(context);
		MyHomeApi.getInstance().deleteSongs(songs, new JsonResponseListener2() {
			@Override
			public void onResponseJson(JSONObject response, int requestCode) {
				LogicResult result = ResponseParser.getInstance().parseStandard(response);
				// Success here means return code 0. The first submitted song is returned as the
				// result object, so the list must not be empty.
				if (result.getReturnCode() == 0) {
					result.setReturnObject(songs.get(0));
					logicCallback(result, RESULT_MASTER_DELETE_SUCCESS);
				} else {
					logicCallback(result.getMessage(), RESULT_MASTER_DELETE_ERROR);
				}
			}

			@Override
			public void onErrorResponse(VolleyError error, int requestCode) {
				// SERVER and UNKNOW both map to server_err and NETWORK maps to other_net_err; any
				// other type sends nothing.
				switch (error.getType()) {
				case SERVER:
					logicCallback(getContextString(R.string.server_err), RESULT_MASTER_DELETE_ERROR);
					break;
				case NETWORK:
					logicCallback(getContextString(R.string.other_net_err), RESULT_MASTER_DELETE_ERROR);
					break;
				case UNKNOW:
					logicCallback(getContextString(R.string.server_err), RESULT_MASTER_DELETE_ERROR);
					break;
				}
			}
		}, signValue, 2201, tag);
	}
	
}
