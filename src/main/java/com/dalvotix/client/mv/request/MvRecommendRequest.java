/*
 * Loads recommended or filtered MV lists through MvRequest and turns them into MVEntity items.
 * Responses with id 1 report 2 or 3, and errors with id 1 report 4, as in the collected-list
 * request. parseList reads the items from a list array inside a JSON object, not from a bare
 * array.
 */
package com.dalvotix.client.mv.request;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.dalvotix.client.R;
import com.dalvotix.client.mv.api.MvRequest;
import com.dalvotix.client.mv.entity.MVEntity;
import com.dalvotix.client.util.GsonUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MvRecommendRequest extends ListLogic<MVEntity> {

	public MvRecommendRequest(String tag, BaseLogic.LogicCallback callback) {
		super(tag,callback);
	}

	public void loadMvList(int type,int screen,int page,int top,int from){
		MvRequest.getInstance().listMvsFull(325100, type, screen, page, top, 1, this.tag, this,from);
	}

	public void loadMvsByUser(String userId){
		MvRequest.getInstance().shareMv(userId,39, this.tag, this);
	}

	@Override
	protected ArrayList<MVEntity> parseList(String json, LogicResult result) {
		ArrayList<MVEntity> list = new ArrayList<MVEntity>();
		try {
			JSONObject mJsonObj = new JSONObject(json);
			JSONArray array = mJsonObj.optJSONArray("list");
			if(array != null && array.length() > 0){
				MVEntity mvInfo;
				for (int i = 0; i < array.length(); i++) {
					mvInfo = GsonUtil.getInstall()
							.fromJson(array.optString(i),MVEntity.class);
					list.add(mvInfo);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	public void loadMvsByType(String gid,int from){
		MvRequest.getInstance().operateCollectMv(1,gid, from, this.tag, this);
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
     * the type name appended. Every branch sends 4.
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
