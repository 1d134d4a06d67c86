/*
 * Fetches two kinds of data through FarmApi: banners (request type 1) and MV categories (request
 * type 4). This object is the listener for both requests. Responses that arrive through onResponse
 * are logged and passed to onResponseJson, which parses the standard result and reports to the
 * callback: 2 with a banner list or 3 when banners fail, 5 with the category list or 6 when
 * categories fail. A transport error on either request goes through reportError, which sends a
 * message string with code 4, so that code alone does not say which request failed.
 */
package com.dalvotix.client.mv.list;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.json.JsonResponseListener;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.jalratia.wsing.json.ResponseParser;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.R;
import com.dalvotix.client.exception.TaggedException;
import com.dalvotix.client.farm.data.FarmApi;
import com.dalvotix.client.farm.model.Banner;
import com.dalvotix.client.farm.model.MVTypes;
import com.dalvotix.client.util.GsonUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取Banner及MV分类数据的操作类
 *
 */
public class MvBannerTypeRequest extends BaseLogic implements JsonResponseListener, JsonResponseListener2 {

    public MvBannerTypeRequest(String tag, LogicCallback logicCallback) {
        super(tag, logicCallback);
    }

    /**
     * Passes this object as both listener arguments and tags the request with the shared tag. The
     * reply comes back as request type 1: code 2 with a non-empty Banner list, code 3 when the
     * server reports failure or the data cannot be turned into any banners.
     */
    public void loadBanners(){
        FarmApi.getInstance().requestAdvert(this,this,42, 1, tag);
    }

    public void loadMvTypes(){
        // MV categories come back as request type 4: 5 with the list, 6 on server failure or unreadable data.
        FarmApi.getInstance().copySongListWithId30(this, 4, tag);
    }
    /**
     * 网络请求成功的回调事件
     *
     * @param jsonObject
     * @param requestType 回调状态
     */
    @Override
    public void onResponseJson(JSONObject jsonObject, int requestType) {
        // The parsed result goes back to the caller even on failure codes, so the caller can read
        // the server's message from it.
        LogicResult result = ResponseParser.getInstance().parseStandard(jsonObject);
        switch (requestType) {
            case 1:
                if (result.isSuccess()) {
                    try {
                        ArrayList<Banner> list = parseBanners(jsonObject.optString("data"));
                        if (list.size() == 0) {
                            logicCallback(result, 3);
                        } else {
                            result.setReturnObject(list);
                            logicCallback(result, 2);
                        }
                    } catch (TaggedException e) {
                        // parseBanners throws for malformed JSON and also for an empty or missing
                        // list. Both cases end here as code 3, still carrying a result that
                        // reports success.
                        e.printStackTrace();
                        logicCallback(result, 3);
                    }
                } else {
                    logicCallback(result, 3);
                }
                break;
            // Each array element is read back as a string and mapped by Gson onto MVTypes. An
            // empty array still yields code 5 with an empty list.
            case 4: {
                if (result.isSuccess()){
                    try {
                        ArrayList<MVTypes> list = new ArrayList<>();
                        // optString gives an empty string when "data" is absent, and new
                        // JSONArray("") throws JSONException. A missing data field therefore lands
                        // in the catch below as code 6.
                        JSONArray array = new JSONArray(jsonObject.optString("data"));
                        for (int i=0;i<array.length();i++){
                            MVTypes types = GsonUtil.getInstall().fromJson(array.optString(i), MVTypes.class);
                            list.add(types);
                        }
                        result.setReturnObject(list);
                        logicCallback(result,5);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        logicCallback(result,6);
                    }
                }else {
                    logicCallback(result,6);
                }
            }
        }
    }

    /**
     * Builds one Banner per array element and copies only the fields that are present and
     * non-null, so absent keys leave the Banner defaults. For example, [{"id":"7","title":null}]
     * gives one banner with id "7" and no title. A null or empty string, or an empty array, throws
     * "data数据为空". Malformed JSON throws "Json解析异常". The method therefore never returns an empty
     * list.
     */
    private ArrayList<Banner> parseBanners(String str) throws TaggedException {
        ArrayList<Banner> data = new ArrayList<Banner>();
        if (str != null && str.length() > 0) {
            try {
                JSONArray list = new JSONArray(str);
                int len = list.length();
                for (int i = 0; i < len; i++) {
                    // getJSONObject throws when an element is not an object. One bad element makes
                    // the whole list fail, not just that entry.
                    JSONObject item = list.getJSONObject(i);
                    Banner banner = new Banner();
                    if (!item.isNull("id"))
                        banner.setId(item.getString("id"));
                    if (!item.isNull("title"))
                        banner.setTitle(item.getString("title"));
                    if (!item.isNull("thumb"))
                        banner.setImgUrl(item.getString("thumb"));
                    if (!item.isNull("url"))
                        banner.setLinkUrl(item.getString("url"));
                    if (!item.isNull("url_type"))
                        banner.setBehaviorType(item.getString("url_type"));
                    data.add(banner);
                }
            } catch (JSONException e) {
                throw new TaggedException("Json解析异常");
            }
        }
        if (data.size() == 0)
            throw new TaggedException("data数据为空");
        return data;
    }

    /**
     * 网络交互错误的回调
     *
     * @param volleyError
     * @param requestType 回调状态
     */
    @Override
    public void onErrorResponse(VolleyError volleyError, int requestType) {
        // Only the two request types this class sends are reported. Any other type is ignored
        // without a callback.
        switch (requestType) {
            case 1:
            case 4:
                reportError(volleyError);
                break;

        }
    }

    /**
     * Maps the Volley error category to a user-facing string. SERVER and NETWORK use resource
     * strings; any other category builds a message that includes the type name. Every case reports
     * code 4.
     */
    private void reportError(VolleyError volleyError) {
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

    @Override
    public void onResponse(JSONObject response, int Url) {
        // Logs every raw response, then passes it on unchanged with the same request type. Type 1
        // gets an extra debug line.
        KGLog.d("johnli", "response:" + response);
        if (Url == 1) {
            KGLog.d("REQ_GET_TOPIC");
        }
        onResponseJson(response, Url);
    }
}
