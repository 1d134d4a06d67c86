/*
 * Fetches one page of the weekly ranking and turns the JSON reply into list items. Each reply can
 * also carry tips and a week list. Before the page is returned, these are sent through
 * logicCallback with codes 1 and 2, which the activity forwards to the adapter.
 */
package com.dalvotix.client.hof.weekrank;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.dalvotix.client.community.active.api.CircleActivityApi;
import com.dalvotix.client.community.entity.CmyInfoListDetailEntity;
import com.dalvotix.client.interaction.entity.WeekHistory;
import com.dalvotix.client.util.GsonUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应援圈周榜
 */

public class HofWeekRankLogic extends ListLogic<CmyInfoListDetailEntity> {

    public HofWeekRankLogic(String TAG, BaseLogic.LogicCallback callback) {
        super(TAG, callback);
    }

    public void requestList(Object... params) {
        // params must be, in order, an int page, an int page size and a String week key. Any other
        // types fail at these casts.
        CircleActivityApi.getInstance().listFamousWeekRank((int) params[0], (int) params[1], (String) params[2], 325100, tag, this);
    }

    @Override
    protected ArrayList<CmyInfoListDetailEntity> parseResponse(String response, LogicResult lr) throws JSONException {
        JSONObject data = new JSONObject(response);

        JSONArray tips = data.optJSONArray("tips");
        // Tips are sent only when the array is present and not empty, so an empty array leaves the
        // adapter's tips as they were.
        if (tips != null && tips.length() > 0) {
            ArrayList<String> r = new ArrayList<>();
            for (int i = 0; i < tips.length(); i++)
                r.add(tips.optString(i));

            LogicResult tmp = new LogicResult();
            tmp.setReturnObject(r);
            logicCallback(tmp, 1);
        }

        JSONArray weeks = data.optJSONArray("weeks");
        if (weeks != null && weeks.length() > 0) {
            ArrayList<WeekHistory> r = new ArrayList<>();
            for (int i = 0; i < weeks.length(); i++)
                r.add(GsonUtil.getInstall().fromJson(weeks.optString(i), WeekHistory.class));

            LogicResult tmp = new LogicResult();
            tmp.setReturnObject(r);
            logicCallback(tmp, 2);
        }
        // The page items come from "list" and are returned only after both side callbacks have
        // fired.
        return parseArray(data.optJSONArray("list"),CmyInfoListDetailEntity.class);
    }
}
