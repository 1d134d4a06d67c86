/*
 * Subclasses ListLogic and hands the URL and callback straight to its constructor. parseList
 * ignores both the body and the LogicResult and returns null for every response.
 */
package com.dalvotix.client;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;

import java.util.ArrayList;

import org.json.JSONException;

public class TemplateListLoader extends ListLogic {
    public TemplateListLoader(String URL, BaseLogic.LogicCallback callback) {
        super(URL, callback);
    }

    @Override
    protected ArrayList parseList(String strBody, LogicResult logicResult) throws JSONException {
        return null;
    }
}
