package com.dalvotix.client.find.release.request;

import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A list logic over the go/search answer, whose data object holds one array a kind: listType 0
 * "songArray", 1 "songMenu", 2 "user". parseItems gets the text of the array listType names.
 */
public abstract class TypedListLoader<T> extends ListLogic<T> {

    protected int listType;

    public TypedListLoader(String tag, LogicCallback callback) {
        super(tag, callback);
    }

    public abstract ArrayList<T> parseItems(String json) throws JSONException;

    @Override
    protected ArrayList<T> parseList(String json, LogicResult result) throws JSONException {
        String key = listType == 0 ? "songArray" : listType == 1 ? "songMenu" : listType == 2 ? "user" : null;
        if (key == null || json == null || json.length() == 0) {
            return new ArrayList<T>();
        }
        return parseItems(new JSONObject(json).optString(key));
    }
}
