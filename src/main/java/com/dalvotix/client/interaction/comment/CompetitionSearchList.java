/*
 * Sends requests through ActivityApi with this object as handler and reports outcomes via
 * logicCallback. search calls getReleaseActivities, whose list responses parseList turns into
 * CompetitionSearchEntity objects. searchKeyword sends flag 3, whose responses and errors are
 * handled here after the base class.
 */
package com.dalvotix.client.interaction.comment;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.http.ResponseParser;
import com.jalratia.wsing.template.list.ListLogic;
import com.dalvotix.client.R;
import com.dalvotix.client.interaction.api.ActivityApi;
import com.dalvotix.client.interaction.entity.CompetitionSearchEntity;
import com.dalvotix.client.util.GsonUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompetitionSearchList extends ListLogic<CompetitionSearchEntity> {
    public CompetitionSearchList(String tag, BaseLogic.LogicCallback callback) {
        super(tag, callback);
    }

    /**
     * param[0] must be a String and param[1], param[2] Integers, or a cast throws.
     */
    public void search(Object... param) {
        ActivityApi.getInstance().getReleaseActivities((String) param[0],(int)param[1],(int)param[2],325100, this.tag, this);
    }

    @Override
    protected ArrayList parseList(String json, com.jalratia.wsing.base.LogicResult result) throws JSONException {
        ArrayList<CompetitionSearchEntity> list = new ArrayList<>();
        JSONObject response = new JSONObject(json);
        if (response != null) {
            JSONArray jsonArray = response.optJSONArray("list");
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    CompetitionSearchEntity entity=GsonUtil.getInstall().fromJson(jsonArray.optString(i),CompetitionSearchEntity.class);
                    list.add(entity);
                }
            }
        }
        return list;
    }

    @Override
    public void onResponseJson(JSONObject res, int flag) {
        super.onResponseJson(res, flag);
        // Only flag 3 is handled here: callback code 1 on success, 2 otherwise.
        switch (flag) {
            case 3:
                LogicResult result = ResponseParser.getInstance().parse(res);
                if (result.isSuccess()) {
                    logicCallback(result, 1);
                } else {
                    logicCallback(result, 2);
                }
                break;
        }
    }

    @Override
    public void onErrorResponse(VolleyError error, int flag) {
        super.onErrorResponse(error, flag);
        // For flag 3, SERVER reports server_err with 32501, NETWORK reports other_net_err with
        // 32502, and any other type a message naming it, with 32501.
        switch (flag) {
            case 3:
                switch (error.getType()) {
                    case SERVER:
                        logicCallback(getContextString(R.string.server_err), 32501);
                        break;
                    case NETWORK:
                        logicCallback(getContextString(R.string.other_net_err), 32502);
                        break;
                    default:
                        logicCallback("出现了一个错误:类型为:" + error.getType(), 32501);
                        break;
                }
                break;
        }
    }

    public void searchKeyword(String keyword) {
        ActivityApi.getInstance().checkUserCanRelease(keyword,3, this.tag, this);
    }
}
