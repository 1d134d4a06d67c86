/*
 * Loads the user's funding projects page by page and can release a project, reporting to the
 * LogicCallback with numeric codes. requestData takes three ints and fetches a page. parseData
 * reports the "totalnum" count as code 1 before returning the parsed "project" array.
 * releaseProject sends a "release" status change with request id 1. Its response maps to code 2 on
 * success and code 3 on failure, and a network error also gives code 3.
 */
package com.dalvotix.client.active.logic;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.JsonDataLoader;
import com.dalvotix.client.active.entity.NewFunding;
import com.dalvotix.client.util.GsonUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FundingReleaseList extends JsonDataLoader<NewFunding> {
    public FundingReleaseList(String tag, BaseLogic.LogicCallback logicCallback) {
        super(tag, logicCallback);
    }

    public void requestData(Object... params) {
        // Expects three ints in params; another count or type throws before the request is sent.
        FundingApi.getInstance().getMyProjects(this, 325100,
                (int) params[0], (int) params[1], (int) params[2], tag);
    }

    public void releaseProject(int projectId) {
        FundingApi.getInstance().changeProjectStatus(this, 1,
                projectId, "release", tag);
    }

    @Override
    protected ArrayList<NewFunding> parseData(String jsonStr, LogicResult result) throws JSONException {
        ArrayList<NewFunding> results = new ArrayList<>();
        JSONObject jsonObject = new JSONObject(jsonStr);
        // A missing "totalnum" reads as 0. It is reported as arg1 of a fresh LogicResult with code
        // 1 before the items are parsed.
        int totalnum = jsonObject.optInt("totalnum");
        LogicResult logicResult = new LogicResult();
        logicResult.setArg1(totalnum);
        logicCallback(logicResult, 1);
        JSONArray jsonArray = jsonObject.optJSONArray("project");
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                results.add(GsonUtil.getInstall().fromJson(jsonArray.optString(i), NewFunding.class));
            }
        }
        return results;
    }

    @Override
    public void onResponseJson(JSONObject object, int id) {
        super.onResponseJson(object, id);
        LogicResult result = parseResult(object);
        // Only request id 1 is handled; responses for any other id send no callback.
        switch (id) {
            case 1:
                if (result.isSuccess()) {
                    logicCallback(result, 2);
                } else {
                    logicCallback(result, 3);
                }
                break;
        }
    }

    @Override
    public void onErrorResponse(VolleyError error, int id) {
        super.onErrorResponse(error, id);
        switch (id) {
            case 1:
                logicCallback(getCommonErrString(error), 3);
                break;
        }
    }
}
