/*
 * Loads competition search results and runs a separate keyword check, both through ActivityApi
 * with this object as listener. parseList turns a JSON body into entities. Responses and errors
 * for request id 3, the keyword check, are mapped here to numbered callback codes.
 */
package com.dalvotix.client.interaction.comment;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.json.ResponseParser;
import com.jalratia.wsing.template.list.ListLogic;
import com.dalvotix.client.R;
import com.dalvotix.client.interaction.api.ActivityApi;
import com.dalvotix.client.interaction.entity.CompetitionSearchEntity;
import com.dalvotix.client.util.GsonUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompetitionSearchRequest extends ListLogic<CompetitionSearchEntity> {

    public CompetitionSearchRequest(String tag, BaseLogic.LogicCallback callback) {
        super(tag, callback);
    }

    @Override
    protected ArrayList parseList(String josn, LogicResult logicResult) throws JSONException {
        JSONObject jsonObject = new JSONObject(josn);
        // A missing or non-array list gives an empty result rather than an exception; each element
        // is handed to Gson in its string form.
        JSONArray result = jsonObject.optJSONArray("list");

        ArrayList<CompetitionSearchEntity> activityObjects = new ArrayList<>();

        if (result != null) {
            for (int i = 0; i < result.length(); i++) {
                String data = result.optString(i);
                CompetitionSearchEntity activityObject = GsonUtil.getInstall().fromJson(data, CompetitionSearchEntity.class);
                activityObjects.add(activityObject);
            }
        }
        return activityObjects;
    }

    @Override
    public void onResponseJson(JSONObject json, int id) {
        super.onResponseJson(json, id);
        // Only id 3, sent by searchKeyword, is handled here: success reports code 1, anything else
        // code 2.
        if (id == 3) {
            LogicResult result = ResponseParser.getInstance().parseStandard(json);
            if (result.isSuccess()) {
                logicCallback(result, 1);
            } else {
                logicCallback(result, 2);
            }
        }
    }

    public void search(Object... args) {
        // args must be a String and two Integers in that order, or the casts throw; 325100 is
        // passed unchanged on every call.
        ActivityApi.getInstance().getReleaseActivities((String) args[0], (Integer) args[1], (Integer)args[2], 325100, tag, this);
    }

    public void searchKeyword(String keyword) {
        ActivityApi.getInstance().checkUserCanRelease(keyword, 3, tag, this);
    }

    @Override
    public void onErrorResponse(VolleyError error, int id) {
        super.onErrorResponse(error, id);
        if (id == 3) {
            // Server errors and unknown types both report 32501, and network errors report 32502;
            // errors for other ids get only the superclass handling.
            switch (error.getType()) {
                case SERVER:
                    logicCallback(getContextString(R.string.server_err), 32501);
                    break;
                case NETWORK:
                    logicCallback(getContextString(R.string.other_net_err), 32502);
                    break;
                default:
                    logicCallback("出现了一个错误:类型为:" + error.getType(), 32501);
            }
        }
    }
}
