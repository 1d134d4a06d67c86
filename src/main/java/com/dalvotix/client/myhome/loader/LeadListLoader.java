package com.dalvotix.client.myhome.loader;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.dalvotix.client.myhome.visitor.MyHomeApi;
import com.dalvotix.client.myhome.visitor.entity.LeadEntity;
import com.dalvotix.client.util.GsonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The lead-song sets the signed-in user collected (song/main_song_union_collects), one page at a
 * time, through ListLogic (32500 with the page, 32503 when empty).
 */
public class LeadListLoader extends ListLogic<LeadEntity> {

    public LeadListLoader(String tag, BaseLogic.LogicCallback callback) {
        super(tag, callback);
    }

    /**
     * @param page 1-based page index
     */
    public void loadPage(int page, int pageSize) {
        MyHomeApi.getInstance().getMainSongUnionCollects(this, page, pageSize, 325100, tag);
    }

    /** data is the array of sets, or an object holding it under "list"; each set goes through Gson. */
    @Override
    protected ArrayList<LeadEntity> parseList(String json, LogicResult result) throws JSONException {
        ArrayList<LeadEntity> leads = new ArrayList<>();
        if (json == null || json.length() <= 2) {
            return leads;
        }
        JSONArray array = json.trim().startsWith("[") ? new JSONArray(json) : new JSONObject(json).optJSONArray("list");
        if (array == null) {
            return leads;
        }
        for (int i = 0; i < array.length(); i++) {
            LeadEntity lead = GsonUtil.getInstall().fromJson(array.optString(i), LeadEntity.class);
            if (lead != null) {
                leads.add(lead);
            }
        }
        return leads;
    }
}
