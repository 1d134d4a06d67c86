/*
 * A ListLogic for Reward items whose constructor passes null for both arguments. parseData returns
 * null for every input, so it yields no list unless overridden.
 */
package com.dalvotix.client.active.logic;

import com.jalratia.wsing.base.LogicResult;
import com.dalvotix.client.active.entity.Reward;
import com.jalratia.wsing.template.list.ListLogic;

import java.util.ArrayList;

import org.json.JSONException;

public class RewardListBase extends ListLogic<Reward> {
    protected RewardListBase() {
        super(null,null);
    }
    @Override
    protected ArrayList<Reward> parseData(String jsonStr, LogicResult result) throws JSONException {
        return null;
    }
}
