/*
 * Fetches the first page of one topic's detail and splits the reply into two callbacks: the parsed
 * SubjectDetail with code 2, then its list of Dynamic items with code 5. The request code carries
 * the sort type from loadTopics back into onResponseJson, where it sets the arg1 flag on the
 * second result. Failures come back as code 3 for an unsuccessful response, or as 32501 or 32502
 * for transport errors.
 */
package com.dalvotix.client.subject.request;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.jalratia.wsing.json.ResponseParser;
import com.dalvotix.client.R;
import com.dalvotix.client.interaction.entity.Dynamic;
import com.dalvotix.client.subject.detail.SubjectDetailApi;
import com.dalvotix.client.subject.entity.SubjectDetail;
import com.dalvotix.client.util.GsonUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubjectListRequest extends BaseLogic implements JsonResponseListener2 {

    public SubjectListRequest(String tag, LogicCallback callback) {
        super(tag, callback);
    }

    public void loadTopics(int sortType, int id) {
        // The request is always page 1 with 10 items; sortType 1 maps to request code 1, and any
        // other value maps to 6.
        SubjectDetailApi.getInstance().requestTopicDetail(1, 10, sortType, id, this,
                sortType == 1 ? 1 : 6, tag);
    }

    @Override
    public void onResponseJson(JSONObject response, int reqCode) {
        LogicResult result = ResponseParser.getInstance().parseStandard(response);
        // Codes other than 1 and 6 fall through the switch and are ignored.
        switch (reqCode) {
            case 1:
            case 6:
                if (result.isSuccess()) {
                    // the topic itself is delivered first, then its dynamics
                    SubjectDetail topicDetail = GsonUtil.getInstall().fromJson(
                            response.optString("Topic"), SubjectDetail.class);

                    result.setReturnObject(topicDetail);
                    logicCallback(result, 2);

                    ArrayList<Dynamic> dynamics = parseDynamics(response.optString("data"), result);

                    LogicResult dynamicResult = new LogicResult();
                    dynamicResult.setReturnObject(dynamics);
                    dynamicResult.setMessage(result.getMessage());
                    dynamicResult.setSuccess(result.isSuccess());
                    // arg1 is 1 only for sortType 1; for example, loadTopics(2, id) sends code 6,
                    // so arg1 becomes 0.
                    dynamicResult.setArg1(reqCode == 1 ?
                            1 :
                            0);
                    logicCallback(dynamicResult, 5);
                } else {
                    logicCallback(result, 3);
                }
                break;
        }
    }

    @Override
    public void onErrorResponse(VolleyError error, int reqCode) {
        switch (reqCode) {
            case 1:
            case 6:
                handleError(error);
                break;
        }
    }

    private void handleError(VolleyError error) {
        switch (error.getType()) {
            case SERVER:
                logicCallback(getContextString(R.string.server_err),
                        32501);
                break;
            case NETWORK:
                logicCallback(getContextString(R.string.other_net_err),
                        32502);
                break;
            default:
                // Any other error type reuses code 32501, with a fixed message followed by the
                // error type.
                logicCallback("出现了一个错误:类型为:" + error.getType(), 32501);
                break;
        }
    }

    /**
     * 解析动态列表
     */
    protected ArrayList<Dynamic> parseDynamics(String dynamicsResponse, LogicResult result) {
        // JSON errors are caught and printed, not passed on. An unparsable string gives an empty
        // list, and a bad element stops the loop but keeps the items already added.
        ArrayList<Dynamic> dynamics = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(dynamicsResponse);
            final int len = array.length();
            for (int i = 0; i < len; i++) {
                JSONObject object = array.getJSONObject(i);
                Dynamic dynamic = Dynamic.fromJson(object);
                dynamics.add(dynamic);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return dynamics;
    }
}
