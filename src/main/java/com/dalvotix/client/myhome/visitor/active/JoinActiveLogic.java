/*
 * Loads the list of activities a user has joined and turns the server's JSON array into JoinActive
 * objects. fetchActives starts the request through VisitorApi and passes this object and the
 * inherited tag with it. parseDataList builds the list from the response text.
 */
package com.dalvotix.client.myhome.visitor.active;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.dalvotix.client.active.entity.JoinActive;
import com.dalvotix.client.myhome.visitor.VisitorApi;
import com.dalvotix.client.util.GsonUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class JoinActiveLogic extends ListLogic<JoinActive> {



    public JoinActiveLogic(String tag, BaseLogic.LogicCallback callback) {
        super(tag, callback);
    }

    public void fetchActives(Object... params){
        // params[0] is cast to Integer, so a call with no arguments or a non-Integer first
        // argument throws before any request is sent.
        VisitorApi.getInstance().getUserJoinActives(this, (Integer) params[0], 325100, tag);
    }

    @Override
    protected ArrayList<JoinActive> parseDataList(String content, LogicResult result) throws JSONException {
        ArrayList<JoinActive> reslist = new ArrayList<JoinActive>();
        JSONArray array = new JSONArray(content);
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                // optString returns each element's JSON text, and Gson turns that text into one
                // JoinActive, keeping the array's order.
                reslist.add(GsonUtil.getInstall().fromJson(array.optString(i), JoinActive.class));
            }
        }
        return reslist;
    }
}
