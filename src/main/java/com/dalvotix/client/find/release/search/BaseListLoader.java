package com.dalvotix.client.find.release.search;

import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * A list loader whose subclasses turn the answer's data text into items in parseItems. The
 * type field records which kind of search the loader last sent.
 */
public abstract class BaseListLoader<T> extends ListLogic<T> {

    protected int type;

    public BaseListLoader(String tag, LogicCallback logicCallback) {
        super(tag, logicCallback);
    }

    public abstract ArrayList<T> parseItems(String response) throws JSONException;

    @Override
    protected ArrayList<T> parseDataList(String json, LogicResult result) throws JSONException {
        return parseItems(json);
    }
}
