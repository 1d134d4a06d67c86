/*
 * Fetches MV lists through the MvRequest singleton, with this object as the listener for every
 * call. parseListData turns the "list" array of a JSON object string into MVEntity items for the
 * ListLogic base class. onResponseJson and onErrorResponse hand each response and error to the
 * base class first. Only then do they map request type 1 to this class's own result codes; other
 * types get no extra callback here.
 */
package com.dalvotix.client.mv.list;

import com.android.volley.VolleyError;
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

/**
 * Mv取网络数据的操作类
 *
 */
public class MvListRequest2 extends ListLogic<MVEntity> {

    /**
     * Result codes: 2 or 3 for request type 1, 4 for its server or network errors.
     */
    public MvListRequest2(String tag, LogicCallback logicCallback) {
        super(tag, logicCallback);
    }

    /**
     * The int parameter tag hides the field, so the request tag is passed as this.tag.
     */
    public void loadMvList(int categoryId, int orderType,int pageNo, int pageSize, int loadType,int tag) {
     MvRequest.getInstance().listMvsFull(325100,categoryId,orderType,pageNo,pageSize,tag,this.tag,this,loadType);
    }

    public void loadComments(String mvId) {
        // Request type 39 has no case in either switch below, so this class adds no result code
        // for it.
        MvRequest.getInstance().shareMv(mvId, 39,tag, this);
    }

    @Override
    protected ArrayList<MVEntity> parseListData(String str, LogicResult result) {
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
            // Malformed input is only logged, so the caller gets an empty list, the same as for a
            // null or empty "list" array.
            e.printStackTrace();
        }
        return list;
    }

    public void loadMvsOfType(String type, int page) {
         // Answered as request type 1, which onResponseJson maps to 2 or 3.
         MvRequest.getInstance().operateCollectMv(1,type, page,tag,this);
    }


    @Override
    public void onResponseJson(JSONObject jsonObject, int requestType) {
        super.onResponseJson(jsonObject, requestType);
        LogicResult result = parseLogicResult(jsonObject);
        switch (requestType) {
            case 1:
                if (result.isSuccess()) {
                    logicCallback(result, 2);
                } else {
                    logicCallback(result, 3);
                }
                break;
        }
    }

    @Override
    public void onErrorResponse(VolleyError volleyError, int requestType) {
        super.onErrorResponse(volleyError, requestType);
        // Errors for other request types, such as 39 from loadComments, get no result code from
        // this class.
        switch (requestType) {
            case 1:
                reportError(volleyError);
                break;
        }
    }

    private void reportError(VolleyError volleyError) {
        // Every error type reports code 4; types other than SERVER and NETWORK carry their type
        // name in the message.
        switch (volleyError.getType()) {
            case SERVER:
                logicCallback(getContextString(R.string.server_err), 4);
                break;
            case NETWORK:
                logicCallback(getContextString(R.string.other_net_err), 4);
                break;
            default:
                logicCallback("出现了一个错误:类型为:" + volleyError.getType(), 4);
                break;
        }
    }

}
