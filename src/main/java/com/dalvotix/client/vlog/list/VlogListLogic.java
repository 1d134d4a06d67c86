/*
 * Requests a page of vlog entries through the VlogApi singleton and parses the JSON array that
 * comes back into VlogEntity objects for the list template.
 */
package com.dalvotix.client.vlog.list;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.dalvotix.client.vlog.VlogApi;
import com.dalvotix.client.vlog.VlogEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class VlogListLogic extends ListLogic<VlogEntity> {

    public VlogListLogic(String tag, BaseLogic.LogicCallback callback) {
        super(tag, callback);
    }

    @Override
    protected ArrayList<VlogEntity> parseList(String json, LogicResult logicResult) throws JSONException {
        JSONArray array = new JSONArray(json);
        return parseArray(array,VlogEntity.class);
    }

    public void requestVlogList(Object... params) {
        // The first two arguments must be Integers. Fewer arguments, or other types, throw at
        // these casts before any request is made.
        VlogApi.getInstance().getCollectList( (Integer)  params[0], (Integer)  params[1], 325100, tag, this);
    }
}
