/*
 * Loads YdlogEntity records page by page through MusicianTaskApi and, while parsing, also passes
 * on the response's "rule" text.
 */
package com.dalvotix.client.myhome.musiciantask.logic;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.dalvotix.client.myhome.musiciantask.api.MusicianTaskApi;
import com.dalvotix.client.myhome.musiciantask.entity.YdlogEntity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @FileName: com.dalvotix.client.myhome.musiciantask.logic.YdlogLoader.java
 * @Description: 云豆流水
 */
public class YdlogLoader extends ListLogic<YdlogEntity> {
    public YdlogLoader(String tag, BaseLogic.LogicCallback logicCallbackr) {
        super(tag, logicCallbackr);
    }

    public void requestYdlogs(Object... args) {
        // Needs two Integer arguments, unboxed and forwarded in order, as in the other loaders.
        MusicianTaskApi.getInstance().fetchYdlog(this, (int) args[0], (int) args[1], 325100, tag);
    }

    @Override
    protected ArrayList<YdlogEntity> parseList(String str, LogicResult logicResult) throws JSONException {
        JSONObject object = new JSONObject(str);
        // The response is an object rather than a bare array. Its "rule" string, empty when
        // absent, is put into str1 and sent to the callback as type 1 before parseList returns the
        // "data" entries to ListLogic.
        logicResult.setStr1(object.optString("rule"));
        logicCallback(logicResult, 1);
        return parseArray(object.optJSONArray("data"), YdlogEntity.class);
    }
}
