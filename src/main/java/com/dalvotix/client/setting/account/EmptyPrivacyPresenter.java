/*
 * Lets a list screen use the ListLogic machinery with PrivacyEntity items while its parser never
 * produces a list.
 */
package com.dalvotix.client.setting.account;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.dalvotix.client.setting.entity.PrivacyEntity;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * Empty Privacy Presenter
 * Its list parser yields no entries
 */
public class EmptyPrivacyPresenter extends ListLogic<PrivacyEntity> {

    public EmptyPrivacyPresenter(String aTag, BaseLogic.LogicCallback aCallback) {
        super(aTag, aCallback);
    }

    @Override
    protected ArrayList<PrivacyEntity> parseList(String json, LogicResult result) throws JSONException {
        // Returns null rather than an empty list for any input, so whatever consumes this result
        // must handle null.
        return null;
    }
}
