/*
 * Builds parameter maps for two song-list endpoints under ApiUrls.apiBaseUrl and hands them to
 * HttpRequestHelper.request. The caller's listener, action and tag are passed through for the
 * response.
 */
package com.dalvotix.client.parser;

import com.jalratia.wsing.json.HttpRequestHelper;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.dalvotix.client.ApiUrls;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.myhome.UserApi;

import java.net.URLDecoder;
import java.util.LinkedHashMap;

public class SongOwnerApi {

	public static void listOwnedSongs(int pass, String songtype, int pageIndex, int pageSize,
									  JsonResponseListener2 callback, int action, String tag){
		String url = ApiUrls.apiBaseUrl + "song/owner";
		// LinkedHashMap keeps the parameters in insertion order.
		LinkedHashMap<String,String> params = new LinkedHashMap<String,String>();
		// The login sign is URL-decoded with the platform default charset before it is sent.
		params.put("sign", URLDecoder.decode(UserApi.getLoginSign(MyApplication.getContext())));
		params.put("songtype", songtype);
		params.put("pageindex", String.valueOf(pageIndex));
		params.put("pagesize", String.valueOf(pageSize));
		params.put("songfields", "ID,SN,SK,UID,ST,DD,CT,GD,KM5,CK");
		params.put("userfields", "ID,NN,I");
		params.put("pass", String.valueOf(pass));
		HttpRequestHelper.request( callback,url, params, action, tag);
	}

	public static void listSongsByKind(String kind, JsonResponseListener2 callback, int action, String tag){
		String url = ApiUrls.apiBaseUrl + "song/ListSongs";
		LinkedHashMap<String,String> params = new LinkedHashMap<String,String>();
		// Only kind is sent; unlike listOwnedSongs, no login sign is attached.
		params.put("kind", kind);
		HttpRequestHelper.request(callback,url, params, action, tag);

	}

}
