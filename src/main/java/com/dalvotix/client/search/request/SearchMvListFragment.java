/*
 * List logic for video search results. loadPage sends the search through MvRequest with this
 * object as the response listener, and parseResponse turns the reply's "list" array into
 * SearchMVEntity items for the inherited list handling.
 */
package com.dalvotix.client.search.request;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.dalvotix.client.mv.api.MvRequest;
import com.dalvotix.client.search.entity.SearchMVEntity;
import com.dalvotix.client.util.GsonUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchMvListFragment extends ListLogic<SearchMVEntity> {

    public SearchMvListFragment(String tag, BaseLogic.LogicCallback logicCallback) {
        super(tag, logicCallback);
    }

    public void loadPage(String keyword, int page, int pageSize) {
        //搜索接口
        MvRequest.getInstance().searchVideos(keyword, page, pageSize, 325100,
                this.tag, this);
    }

    @Override
    protected ArrayList parseResponse(String json, LogicResult logicResult) throws JSONException {
        ArrayList<SearchMVEntity> list=new ArrayList<>() ;
        JSONObject object = new JSONObject(json);
        JSONArray array = object.optJSONArray("list");
        // A missing or empty "list" gives an empty result rather than an error.
        if (array != null && array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                // Each element is taken as JSON text and parsed with Gson.
                String arr=array.optString(i);
                list.add(GsonUtil.getInstall().fromJson(arr, SearchMVEntity.class));
            }
        }
        return list;
    }

    @Override
    public void onResponseJson(JSONObject jsonObject, int status) {
        // Both response overrides only delegate to ListLogic.
        super.onResponseJson(jsonObject, status);
    }

    @Override
    public void onErrorResponse(VolleyError volleyError, int httpStatusCode) {
        super.onErrorResponse(volleyError, httpStatusCode);
    }
}
