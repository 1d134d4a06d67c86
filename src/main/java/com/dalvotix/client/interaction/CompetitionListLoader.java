/*
 * Loads the list of competition activities for the user. requestCompetitions sends the query
 * through ActivityApi with request code 325100 and this loader's tag, passing itself as the
 * callback. parseData turns the response body into a list of CompetitionEntity read from its
 * "officialList" array, and stores that array's length in a preference. If the array is missing,
 * the list is empty and the stored count is left as it was.
 */
package com.dalvotix.client.interaction;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.interaction.api.ActivityApi;
import com.dalvotix.client.interaction.entity.CompetitionEntity;
import com.dalvotix.client.util.GsonUtil;
import com.dalvotix.client.util.ToolUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompetitionListLoader extends ListLogic {
    public CompetitionListLoader(String tag, BaseLogic.LogicCallback cb) {
        super(tag, cb);
    }

    public void requestCompetitions(String keyword, int kind, int status, String orderType) {
        int requestCode = 325100;
        ActivityApi.getInstance().getUserPartakeActivities(keyword, kind, status, orderType, requestCode, tag, this);
    }

    @Override
    protected ArrayList parseData(String json, LogicResult result) throws JSONException {
        ArrayList list = new ArrayList();
        JSONObject object = new JSONObject(json);
        if(object != null){
            JSONArray array = object.optJSONArray("officialList");
            if (array != null) {
                // The count is saved before any element is parsed, so it equals the array length
                // even if an element later fails to deserialize.
                ToolUtils.writePrefValue("inOfficialPref", MyApplication.getContext(), "officialcount", array.length());
                for (int i = 0; i < array.length(); i++) {
                    // Each element is read back as a JSON string and mapped by Gson; an element
                    // that is not an object gives an empty string here.
                    list.add(GsonUtil.getInstall().fromJson(array.optString(i), CompetitionEntity.class));
                }
            }
        }
        return list;
    }
}
