/*
 * Loads the competitions a user takes part in and turns the server's JSON reply into list entities
 * for the list template. requestCompetitions sends the query through ActivityApi with this logic
 * passed along with the tag. parseList reads the "officialList" array, stores its length in a
 * preference and converts each element with Gson, in array order.
 */
package com.dalvotix.client.interaction;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.interaction.entity.CompetitionEntity;
import com.dalvotix.client.interaction.api.ActivityApi;
import com.dalvotix.client.util.GsonUtil;
import com.dalvotix.client.util.ToolUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>Description：系统赛列表logic
 */
public class CompetitionListLogic extends ListLogic {
    public CompetitionListLogic(String tag, BaseLogic.LogicCallback callback) {
        super(tag, callback);
    }

    public void requestCompetitions(String userId, int page, int pageSize, String modelType) {
        // The page, page size and model type are forwarded unchanged, and this logic is passed as
        // the receiver of the reply.
        ActivityApi.getInstance().getUserPartakeActivities(userId, page, pageSize, modelType, 325100, tag, this);
    }

    @Override
    protected ArrayList parseList(String result, LogicResult entity) throws JSONException {
        ArrayList list = new ArrayList();
        JSONObject jo = new JSONObject(result);
        JSONArray array = jo.optJSONArray("officialList");
        // A missing or non-array "officialList" gives an empty list, and the stored count keeps
        // its old value instead of being reset to zero.
        if(null!=array) {
            // The count is the raw array length and is written before any element is parsed.
            ToolUtils.writePrefValue("inOfficialPref", MyApplication.getContext(), "officialcount", array.length());
            for (int i = 0; i < array.length(); i++) {
                // optString gives the element as JSON text, which Gson then reads back into a
                // CompetitionEntity.
                String des = array.optString(i);
                CompetitionEntity entity1 = GsonUtil.getInstall().fromJson(des, CompetitionEntity.class);
                list.add(entity1);
            }
        }
        return list;
    }
}
