/*
 * Plugs Reward into the ListLogic list template by supplying parseList; the protected constructor
 * passes null for both base arguments.
 */
package com.dalvotix.client.active.api;

import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.dalvotix.client.active.entity.Reward;

import java.util.ArrayList;

import org.json.JSONException;

public class RewardListLoader extends ListLogic<Reward> {

    protected RewardListLoader() {
        super(null, null);
    }

    @Override
    protected ArrayList<Reward> parseList(String json, LogicResult result) throws JSONException {
        return null;
    }
}
