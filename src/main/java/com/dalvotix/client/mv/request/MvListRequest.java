/*
 * Loads collected MV lists through MvRequest, with this object as the response listener. parseList
 * turns a JSON array string into CollectMVEntity items through Gson. A response with id 1 reports
 * 2 on success and 3 on failure, and an error with id 1 reports 4; other ids get only the
 * superclass handling.
 */
package com.dalvotix.client.mv.request;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.dalvotix.client.R;
import com.dalvotix.client.mv.api.MvRequest;
import com.dalvotix.client.mv.entity.CollectMVEntity;
import com.dalvotix.client.mv.entity.MVEntity;
import com.dalvotix.client.util.GsonUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MvListRequest extends ListLogic<CollectMVEntity> {

	public MvListRequest(String tag, BaseLogic.LogicCallback callback) {
		super(tag,callback);
	}

	public void loadMvList(int type,int page){
		MvRequest.getInstance().listCollects(325100, type, page, this.tag, this);
	}

	public void loadMvsByUser(String userId){
		MvRequest.getInstance().shareMv(userId,39, this.tag, this);
	}

	public void loadMvsByType(String gid,int from){
		MvRequest.getInstance().operateCollectMv(1,gid, from, this.tag, this);
	}

	@Override
	protected ArrayList<CollectMVEntity> parseList(String json, LogicResult result) throws JSONException{
		ArrayList<CollectMVEntity> list = new ArrayList<>();
		JSONArray jsonArray = new JSONArray(json);
		int length = jsonArray.length();
		CollectMVEntity mvInfo;
		for (int i = 0; i < length; i++) {
			mvInfo = GsonUtil.getInstall()
					.fromJson(jsonArray.optString(i),CollectMVEntity.class);
			list.add(mvInfo);
		}
		return list;
	}


	@Override
	public void onResponseJson(JSONObject json, int id) {
		super.onResponseJson(json, id);
		LogicResult result = parseResponse(json);
		switch (id){
			case 1:
				if(result.isSuccess()){
					logicCallback(result,2);
				}else{
					logicCallback(result,3);
				}
				break;
		}
		
	}

   
	
	@Override
	public void onErrorResponse(VolleyError error, int id) {
		super.onErrorResponse(error, id);
		switch (id){
			case 1:
				handleError(error);
				break;
		}
	}

    /**
     * NETWORK and SERVER errors map to fixed texts, and any other type sends a generic text with
     * the type name appended. All three branches send 4.
     */
    private void handleError(VolleyError error){
        switch (error.getType()){
            case NETWORK:
                logicCallback(getContextString(R.string.other_net_err),4);
                break;
            case SERVER:
                logicCallback(getContextString(R.string.server_err), 4);
                break;
			default:
				logicCallback("出现了一个错误:类型为:" + error.getType(), 4);
        }
    }
	

}
