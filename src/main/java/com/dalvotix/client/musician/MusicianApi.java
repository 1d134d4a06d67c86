/*
 * Builds the query parameters for three musician requests and passes each to ApiClient.request,
 * returning its JsonResponse as is. The musician list goes to apiBaseUrl, while the ranking and
 * follow-state queries go to apiGoUrl. LinkedHashMap keeps the parameters in insertion order.
 */
package com.dalvotix.client.musician;

import com.zaltatro.framework.component.base.AppException;
import com.dalvotix.client.ApiUrls;
import com.dalvotix.client.exception.TaggedException;
import com.dalvotix.client.net.ApiClient;
import com.dalvotix.client.net.JsonResponse;

import java.util.LinkedHashMap;

import org.json.JSONException;

public class MusicianApi {

	/**
	 * type 1 selects user/listmusician, 2 the hot list, and any other value the latest list. A
	 * userid of -1 leaves the userid parameter out.
	 */
	public JsonResponse getMusicianList(int userid, int pagesize, int pageindex, int type) throws AppException, JSONException, TaggedException {
		String url = null;
		String baseUrl = ApiUrls.apiBaseUrl;
		
		if (type == 1) {
			url = baseUrl + "user/listmusician";
		} else if (type == 2) {
			url = baseUrl + "musician/hotList";
		} else {
			url = baseUrl + "musician/latestList";
		}
		
		LinkedHashMap<String, Object> paramsMap = new LinkedHashMap<String, Object>();

		if (userid != -1) {
			paramsMap.put("userid", userid);
		}

		paramsMap.put("pagesize", pagesize);
		paramsMap.put("pageindex", pageindex);
		paramsMap.put("fields", "ID,NN,I,M,YCRQ,FCRQ");
		paramsMap.put("from", "androidPhone");
		paramsMap.put("songfields", "ID,SN,SK,UID,ST,DD,CT,GD,KM5,CK");
		paramsMap.put("apiVersion", String.valueOf(1));
		return ApiClient.request(url, paramsMap);
	}
	
	public JsonResponse getRankList(int type, int pageIndex, int pageSize) throws TaggedException, AppException {
		String url = ApiUrls.apiGoUrl + "getRank";
		LinkedHashMap<String, Object> paramsMap = new LinkedHashMap<String, Object>();
		// t is the type XOR 3, so 1 sends 2, 2 sends 1 and 0 sends 3.
		paramsMap.put("t", String.valueOf(type ^ 0x03));
		// o1..o2 is the 1-based range of ranks on the requested page
		paramsMap.put("o1", String.valueOf((pageIndex - 1) * pageSize + 1));
		// Example: pageIndex 2 with pageSize 20 asks for ranks 21 to 40.
		paramsMap.put("o2", String.valueOf(pageIndex * pageSize));
		return ApiClient.request(url, paramsMap);
	}
	
	/**
	 * folowUids is sent as given; MusicianDataLoader passes a comma-joined list of user ids here.
	 */
	public JsonResponse getAttentionState(String uid, String folowUids) throws TaggedException, AppException {
		String url = ApiUrls.apiGoUrl + "getUserAttention";
		LinkedHashMap<String, Object> paramsMap = new LinkedHashMap<String, Object>();
		paramsMap.put("uid", uid);
		paramsMap.put("fuid", folowUids);
		return ApiClient.request(url, paramsMap);
	}
}
