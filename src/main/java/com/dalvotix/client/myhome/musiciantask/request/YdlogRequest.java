/*
 * Fetches pages of the Ydlog list and splits each reply in two: the rule text goes out through
 * callback code 1, while the data array becomes the page's YdlogEntity list.
 */
package com.dalvotix.client.myhome.musiciantask.request;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.dalvotix.client.myhome.musiciantask.api.MusicianTaskApi;
import com.dalvotix.client.myhome.musiciantask.entity.YdlogEntity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class YdlogRequest extends ListLogic<YdlogEntity> {

    public YdlogRequest(String tag, BaseLogic.LogicCallback logicCallback) {
        super(tag, logicCallback);
    }

    public void requestPage(Object... obj) {
        // obj must hold two Integers, forwarded in order to fetchYdlog.
        MusicianTaskApi.getInstance().fetchYdlog(this, (Integer) obj[0], (Integer) obj[1], 325100, tag);
    }

    @Override
    protected ArrayList<YdlogEntity> parseData(String s, LogicResult logicResult) throws JSONException {
        JSONObject jObject=new JSONObject(s);
        // the rule text is delivered separately through callback 1
        logicResult.setStr1(jObject.optString("rule"));
        // This callback fires during parsing, before ListLogic receives the parsed list.
        logicCallback(logicResult,1);
        return parseArray(jObject.optJSONArray("data"),YdlogEntity.class);
    }
}
