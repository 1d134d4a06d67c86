/*
 * Builds the endpoint URLs and query parameters for ranking, follow and musician lists, then hands
 * them to HttpRequestHelper. Each call also passes the caller's listener, request type and tag.
 * The listener later gets the reply tagged with that request type, which is how the logic classes
 * tell replies apart. The tag is what cancellation by tag matches. Parameters go into a
 * LinkedHashMap, so they keep the order in which they are added. Some endpoints go through
 * HttpRequestHelper.get and others through request.
 */
package com.dalvotix.client.doki.logic;

import com.jalratia.wsing.json.HttpRequestHelper;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.dalvotix.client.ApiUrls;
import com.dalvotix.client.myhome.UserApi;

import java.util.LinkedHashMap;
import java.util.Map;

public class RankApi {
	
	/**
	 * Created eagerly when the class loads. The private constructor keeps this the only instance.
	 */
	private static RankApi instance = new RankApi();
	
	public static RankApi getInstance(){
		return instance;
	}
	
	private RankApi(){};
	
	/**
	 * @param id 查看榜单id
	 */
	public void loadWeekDayList(JsonResponseListener2 logic,int requestType,int id,String tag){
		String url = ApiUrls.apiBaseUrl+"complex/GetSetWeekDayList";
		LinkedHashMap<String, String> linkedHashMap = new LinkedHashMap<String, String>();
		linkedHashMap.put("id",String.valueOf(id));
		HttpRequestHelper.get(logic, url, linkedHashMap, requestType, tag);
	}
	
	public void loadRankingSet(JsonResponseListener2 logic,int requestType,String tag){
		String url = ApiUrls.apiBaseUrl+"complex/GetRankingSet";
		// This endpoint takes no parameters. The null is cast to Map to pick the matching
		// overload.
		HttpRequestHelper.get(logic, url, (Map) null, requestType, tag);
	}
	
	/**
	 * 获取榜单
	 */
	public void loadWeekRankingList(JsonResponseListener2 logic,int requestType,String id,String year,String month,String tag,Integer... extras){
		String url = ApiUrls.apiBaseUrl+"complex/GetSetWeekRankingList";
		LinkedHashMap<String, String> linkedHashMap = new LinkedHashMap<String, String>();
		linkedHashMap.put("id", id);
		// The value passed as month is sent under the key "week".
		linkedHashMap.put("week",month );
		linkedHashMap.put("year", year);
		// Paging is added only with exactly three extras, in the order apiVersion, page, pageSize.
		// For example, (2, 1, 20) sends apiVersion=2, page=1 and pageSize=20. Any other count adds
		// nothing.
		if(extras!=null && extras.length==3){
			linkedHashMap.put("apiVersion", String.valueOf(extras[0]));
			linkedHashMap.put("page", String.valueOf(extras[1]));
			linkedHashMap.put("pageSize", String.valueOf(extras[2]));
		}
		HttpRequestHelper.request(logic, url, linkedHashMap, requestType, tag);
	}
	
	/**
	 * 较长周期(月)的榜单列表
	 * @param cycle
	 * @param year
	 * @param month
	 */
	public void loadMonthRankList(JsonResponseListener2 logic,int requestType,String cycle,String year,String month,String tag){
		String url = ApiUrls.apiBaseUrl+"complex/GetSetMonthRankList";
		LinkedHashMap<String, String> linkedHashMap = new LinkedHashMap<String, String>();
		// The cycle argument is sent under the key "id".
		linkedHashMap.put("id", cycle);
		linkedHashMap.put("month",month );
		linkedHashMap.put("year", year);
		HttpRequestHelper.request(logic, url, linkedHashMap, requestType, tag);
	}
	
	
	public void loadFixedTimeRankList(JsonResponseListener2 logic,int requestType,String id,String tag){
		String url = ApiUrls.apiBaseUrl+"complex/GetFixedTimeRankList";
		LinkedHashMap<String, String> linkedHashMap = new LinkedHashMap<String, String>();
		linkedHashMap.put("id", id);
		HttpRequestHelper.request(logic, url, linkedHashMap, requestType, tag);
	}
	
	/**
	 * 加载"关注用户"列表
	 * @param pageSize
	 * @param page
	 */
	public void loadFollowList(JsonResponseListener2 logic,int requestType,int pageSize,int page,String tag){
		String url=ApiUrls.apiBaseUrl+"Doki/FollowList";
		LinkedHashMap<String, String> linkedHashMap = new LinkedHashMap<String, String>();
		// The page index goes out as "pageIndex", and the size as "pageSize".
		linkedHashMap.put("pageIndex", String.valueOf(page));
		linkedHashMap.put("pageSize", String.valueOf(pageSize));
		HttpRequestHelper.get(logic, url, linkedHashMap, requestType, tag);
	}
	
	/**
	 * 
	 * API:user/listmusician
	 * 获取全部歌手
	 * @param pageSize 请求页面大小
	 * @param page 请求页面索引
	 */
	public void loadMusicianList(JsonResponseListener2 logic,int requestType,int pageSize,int page,String tag){
		String url = ApiUrls.apiBaseUrl+"user/listmusician";
		LinkedHashMap<String, String> linkedHashMap = new LinkedHashMap<String, String>();
		int userid = UserApi.getUserId();
		// The user id is sent only when it is non-zero.
		if (userid!= 0) {
			linkedHashMap.put("userid", String.valueOf(userid));
		}
		linkedHashMap.put("pagesize",  String.valueOf(pageSize));
		linkedHashMap.put("pageindex",  String.valueOf(page));
		linkedHashMap.put("fields","ID,NN,I,M,YCRQ,FCRQ");
		linkedHashMap.put("from","androidPhone");
		linkedHashMap.put("songfields", "ID,SN,SK,UID,ST,DD,CT,GD,KM5,CK");
		linkedHashMap.put("apiVersion",  String.valueOf(1));
		HttpRequestHelper.get(logic, url, linkedHashMap, requestType, tag);
	}
	
}
