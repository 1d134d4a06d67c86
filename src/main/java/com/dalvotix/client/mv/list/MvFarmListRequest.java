/*
 * Loads pages of MVs through SongApi. ListLogic handles the response and calls parseListData to
 * turn the page's data string into MVEntity objects. Both listener overrides only delegate to the
 * superclass.
 */
package com.dalvotix.client.mv.list;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.dalvotix.client.farm.data.SongApi;
import com.dalvotix.client.mv.entity.MVEntity;
import com.dalvotix.client.util.GsonUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Mv取网络数据的操作类
 *
 */
public class MvFarmListRequest extends ListLogic<MVEntity> {

    public MvFarmListRequest(String tag, LogicCallback logicCallback) {
        super(tag, logicCallback);
    }

    /**
     * The int tag parameter goes into the request arguments. The inherited this.tag field is the
     * separate queue tag.
     */
    public void loadMvList(int categoryId, int orderType,int pageNo, int pageSize, int tag,int loadType) {
     SongApi.getInstance().requestMvList(325100,categoryId,orderType,pageNo,pageSize,tag,loadType, this.tag,this,null);
    }

    @Override
    protected ArrayList<MVEntity> parseListData(String str, LogicResult result) {
        // Expects an object with a "list" array, and a missing or empty array yields an empty
        // list. A JSONException is logged and the list built so far is returned instead of failing
        // the page.
        ArrayList<MVEntity> list = new ArrayList<>();
        try {
            JSONObject object = new JSONObject(str);
            JSONArray array = object.optJSONArray("list");
            if (array != null && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    MVEntity entity = GsonUtil.getInstall().fromJson(array.optString(i), MVEntity.class);
                    list.add(entity);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    @Override
    public void onResponseJson(JSONObject jsonObject, int requestType) {
        super.onResponseJson(jsonObject, requestType);
    }

    @Override
    public void onErrorResponse(VolleyError volleyError, int requestType) {
        super.onErrorResponse(volleyError, requestType);
    }
}
