/*
 * Requests the ranking set list with request type 1 and reports it through the callback. On
 * success, the "data" array is parsed into RankConfig objects and sorted by their natural order. A
 * non-empty list goes out as code 1, and a successful but empty reply as code 2. A failure goes
 * out as code 3: a server-reported failure carries arg1 5, and a network error carries the type
 * from getCommonErrorType.
 */
package com.dalvotix.client.doki.logic;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.jalratia.wsing.json.ResponseParser;
import com.dalvotix.client.doki.entity.RankConfig;
import com.dalvotix.client.util.GsonUtil;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取排行版列表(接口getRankingSet)
 *
 */
public class RankConfigList extends BaseLogic implements JsonResponseListener2 {
	
	public RankConfigList(String tag, LogicCallback callback) {
		super(tag, callback);
	}

	public void loadRankConfigs(){
		RankApi.getInstance().loadRankingSet(this, 1, tag);
	}

	@Override
	public void onResponseJson(JSONObject jsonObject, int requestType) {
		LogicResult result = ResponseParser.getInstance().parseStandard(jsonObject);
		if(requestType==1 ){
			if(result.isSuccess()){
				ArrayList<RankConfig> configs = new ArrayList<RankConfig>();
				JSONArray jsonArray = jsonObject.optJSONArray("data");
				// The loop condition re-checks for null, so a missing array yields an empty list
				// and code 2.
				for(int i=0;jsonArray!=null && i<jsonArray.length();i++){
					RankConfig rankConfig= GsonUtil.getInstall().fromJson(jsonArray.optString(i), RankConfig.class);
					configs.add(rankConfig);
				}
				// Collections.sort requires RankConfig to be Comparable. Its compareTo defines the
				// order delivered to the callback.
				Collections.sort(configs);
				if(configs.size()>0){
					result.setReturnObject(configs);
					logicCallback(result, 1);
				}else{
					logicCallback(result, 2);
				}
			}else{
				result.setArg1(5);
				logicCallback(result, 3);
			}
		}
	}
	@Override
	public void onErrorResponse(VolleyError volleyError, int requestType) {
		if(requestType==1 ){
			LogicResult result = new LogicResult();
			result.setMessage(getCommonErrString(volleyError));
			result.setSuccess(false);
			result.setArg1(getCommonErrorType(volleyError));
			logicCallback(result, 3);
		}
	}

}
