/*
 * Fetches the challenges a user takes part in and flattens the response into one list: the first
 * official challenge, then every self-released one, recording both array lengths in preferences.
 */
package com.dalvotix.client.interaction.comment;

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

/**
 * 获取创作挑战列表数据
 */
public class CompetitionListLoader extends ListLogic<CompetitionEntity>{

    public CompetitionListLoader(String tag, BaseLogic.LogicCallback logicCallback) {
        super(tag, logicCallback);
    }

    public void requestCompetitions(String userId,int page,int pagesize,String asc){
        ActivityApi.getInstance().getUserPartakeActivities(userId,page,pagesize,asc, 325100,tag,this);
    }

    @Override
    protected ArrayList<CompetitionEntity> parseList(String responseJson, LogicResult returnObj) throws JSONException {
        ArrayList<CompetitionEntity> competions = new ArrayList<>();
        JSONObject obj = new JSONObject(responseJson);
        //官方挑战的部分
        JSONArray officialJson = obj.optJSONArray("officialList");
        if (officialJson != null) {
            // officialcount stores the full length of the official array, though only its first
            // element is added to the list.
            ToolUtils.writePrefValue("inOfficialPref", MyApplication.getContext(),"officialcount",officialJson.length());
            if (officialJson.length() > 0) {
                CompetitionEntity officialComp = GsonUtil.getInstall().fromJson(officialJson.optString(0), CompetitionEntity.class);
                // Index 0 puts it first; the list is still empty here, so this matches a plain
                // add.
                competions.add(0, officialComp);
            }
        }
        //自建挑战的部分
        JSONArray diyjsonArray = obj.optJSONArray("releaseList");
        if (diyjsonArray != null) {
            // selfcount, like officialcount, is written only when its array is present, so an
            // absent key leaves the previous value.
            ToolUtils.writePrefValue("inOfficialPref", MyApplication.getContext(),"selfcount",diyjsonArray.length());
            for (int i = 0; i < diyjsonArray.length(); i++) {
                CompetitionEntity diy = GsonUtil.getInstall().fromJson(diyjsonArray.optString(i), CompetitionEntity.class);
                competions.add(diy);
            }
        }

        // Example: 3 official and 2 self-released items give 3 entries, the first official one
        // followed by both others, with counts 3 and 2 saved.
        return competions;
    }
}
