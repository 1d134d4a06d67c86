/*
 * Works like the plain vlog list logic, but requests vlogs through VlogApi.getVlogList, which
 * takes four numeric arguments, and parses the returned JSON array into VlogEntity objects.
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

public class VlogTagListLogic extends ListLogic<VlogEntity> {
    public VlogTagListLogic(String tag, BaseLogic.LogicCallback callback) {
        super(tag, callback);
    }

    @Override
    protected ArrayList<VlogEntity> parseList(String json, LogicResult logicResult) throws JSONException {

        JSONArray array = new JSONArray(json);
        return parseArray(array,VlogEntity.class);
    }

    public void requestVlogTagList(Object... params) {

        // Needs at least four arguments, each an Integer, passed on in order. A missing or wrongly
        // typed argument throws here before any request is made.
        VlogApi.getInstance().getVlogList((Integer)  params[0], (Integer)  params[1], (Integer)  params[2],  (Integer)  params[3], 325100, tag, this);
    }
}
