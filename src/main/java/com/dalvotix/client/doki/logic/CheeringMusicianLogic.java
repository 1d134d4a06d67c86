/*
 * Loads a paged list of cheering musicians through RankApi and turns the reply, a JSON array, into
 * CheeringMusician objects using the shared Gson helper. parseList overrides the ListLogic hook
 * that receives the response body, and any JSONException it throws propagates back to that caller.
 */
package com.dalvotix.client.doki.logic;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.dalvotix.client.doki.entity.CheeringMusician;
import com.dalvotix.client.util.GsonUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class CheeringMusicianLogic extends ListLogic<CheeringMusician> {
    public CheeringMusicianLogic(String logicTag, BaseLogic.LogicCallback logicCallback) {
        super(logicTag, logicCallback);
    }

    /**
     * 加载应援歌手列表
     */
    public void loadCheeringMusicians(Object... args) {
        // Callers must pass at least two int values: args[0] and args[1] are unboxed by cast, so a
        // missing or non-Integer argument throws before any request is sent.
        RankApi.getInstance().loadFollowList(this, 325100, (int) args[0], (int) args[1], tag);
    }

    @Override
    protected ArrayList<CheeringMusician> parseList(String data, LogicResult logicResult) throws JSONException {
        ArrayList<CheeringMusician> list = new ArrayList<>();
        JSONArray array = new JSONArray(data);
        // An empty array skips the loop and returns an empty list rather than null.
        if (array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                // optString(i) returns each element's JSON text, which Gson then maps into one
                // CheeringMusician per element.
                CheeringMusician entity = GsonUtil.getInstall().fromJson(array.optString(i), CheeringMusician.class);
                list.add(entity);
            }
        }
        return list;
    }
}
