/*
 * List logic for collected MVs that also sends share and collect-operation requests through the
 * MvRequest singleton. Each request passes this object as the callback under its tag. For action
 * 1, a response becomes callback code 2 on success or 3 on failure, and an error becomes code 4
 * with a message. Other actions are left to the base class.
 */
package com.dalvotix.client.mv.list;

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

/**
 * MV收藏列表
 *
 */

public class MvListRequest extends ListLogic<MVEntity> {
    public MvListRequest(String tag, BaseLogic.LogicCallback logicCallback) {
        super(tag, logicCallback);
    }

    /**
     * skip and count pass straight through as the page window; the leading constant is the same on
     * every call.
     */
    public void loadRange(int skip, int count) {
        MvRequest.getInstance().listCollects(325100, skip, count, tag, this);
    }

    public void loadByName(String type) {
        MvRequest.getInstance().shareMv(type, 39, tag, this);
    }

    public void loadByType(String songId, int categoryId) {
        MvRequest.getInstance().operateCollectMv(1, songId, categoryId, tag, this);
    }

    @Override
    protected ArrayList parseResponse(String json, LogicResult lr) throws JSONException {
        ArrayList<CollectMVEntity> list = new ArrayList<>();
        JSONArray array = new JSONArray(json);
        for (int i = 0; i < array.length(); i++) {
            CollectMVEntity entity = GsonUtil.getInstall().fromJson(array.optString(i), CollectMVEntity.class);
            list.add(entity);
        }
        return list;
    }

    @Override
    public void onResponseJson(JSONObject json, int action) {
        super.onResponseJson(json, action);
        LogicResult logicResult = parseLogicResult(json);
        switch (action) {
            case 1:
                if (logicResult.isSuccess()) {
                    logicCallback(logicResult, 2);
                } else {
                    logicCallback(logicResult, 3);
                }
                break;
        }
    }

    @Override
    public void onErrorResponse(VolleyError error, int action) {
        super.onErrorResponse(error, action);
        if (action == 1) {
            handleError(error);
        }
    }

    private void handleError(VolleyError error) {
        // Server and network failures map to string resources, and any other type gives a message
        // with the type name appended; all use code 4.
        switch (error.getType()) {
            case SERVER:
                logicCallback(getContextString(R.string.server_err), 4);
                break;
            case NETWORK:
                logicCallback(getContextString(R.string.other_net_err), 4);
                break;
            default:
                logicCallback("出现了一个错误:类型为:" + error.getType(), 4);
                break;
        }
    }
}
