/*
 * Base for list requests whose JSON reply is turned into a LogicResult by the shared
 * ResponseParser status parse; the URL and callback go unchanged to ListLogic.
 */
package com.jalratia.wsing.template.list;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.json.ResponseParser;

import org.json.JSONObject;

/**
 * 模板请求 -请求json 数据的jsonLoader
 *
 * @param <D> 数据类型
 */
public abstract  class JsonDataLoader<D> extends ListLogic<D> {

    public JsonDataLoader(String url, BaseLogic.LogicCallback callback) {
        super(url, callback);
    }

    @Override
    public LogicResult parseResponse(JSONObject json) {
        return ResponseParser.getInstance().parseStatus(json);
    }
}
