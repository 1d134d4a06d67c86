/*
 * Sends ranking-related requests through the CircleRequests singleton and turns each JSON reply
 * into a callback to the owner. The request code passed with a request (325100 for a ranking page,
 * 3 for the tabs, 4 for the rule) is what onResponseJson and onErrorResponse switch on to choose
 * the callback code the result is delivered with. Ranking entries are parsed from "data_list" by
 * parseList. The current user's repute value and position arrive separately in arg1 and arg2.
 * loadUserRank uses its own listener so that the rank and user it was given are attached to the
 * result.
 */
package com.dalvotix.client.community.list;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.jalratia.wsing.template.list.ListLogic;
import com.dalvotix.client.community.circle.CircleRequests;
import com.dalvotix.client.community.entity.BSRule;
import com.dalvotix.client.community.entity.CommunityHotRankEntity;
import com.dalvotix.client.model.User;
import com.dalvotix.client.util.GsonUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommunityHotRankRequest extends ListLogic<CommunityHotRankEntity> {

    public CommunityHotRankRequest(String tag, BaseLogic.LogicCallback logicCallback) {
        super(tag, logicCallback);
    }

    public void loadHotRankPage(Object... params) {
        // params[0] must be a String and params[1] an Integer, or the cast throws; fewer than two
        // params throws on the index. The code 325100 is the one onResponseJson matches to read
        // the current user's info from the same reply.
        CircleRequests.getInstance().getRankingList(this, (String) params[0], (int) params[1], 325100, tag);
    }

    public void loadRankTabs() {
        CircleRequests.getInstance().copySongList(this, 3, tag);
    }

    public void loadRankRule(String userId){
        CircleRequests.getInstance().getUserFansLevel(this, userId, 4, tag);
    }

    @Override
    protected ArrayList<CommunityHotRankEntity> parseList(String jcontent, LogicResult result) throws JSONException {
        JSONObject jdata = new JSONObject(jcontent);
        // optJSONArray returns null when "data_list" is missing, and that null is what parseArray
        // then receives.
        return parseArray(jdata.optJSONArray("data_list"), CommunityHotRankEntity.class);
    }

    @Override
    public void onResponseJson(JSONObject jdata, int requestCode) {
        // The reply is parsed once, and every branch below reads its success flag from this
        // result.
        final LogicResult result = parseResult(jdata);
        switch (requestCode) {
            case 1:
                if (result.isSuccess()) {
                    logicCallback(result, 1);
                } else {
                    // A failure here is reported with 32502, the same code loadUserRank uses for
                    // its failures.
                    logicCallback(result, 32502);
                }
                break;
            case 325100:
                if (result.isSuccess()) {
                    JSONObject data = jdata.optJSONObject("data");
                    // Callback 3 fires only when both "data" and "curr_user_info" are non-empty
                    // objects; otherwise this branch reports nothing. Missing numeric fields
                    // become 0 through optInt.
                    if (data != null && data.length() > 0) {
                        JSONObject userInfo = data.optJSONObject("curr_user_info");
                        if (userInfo != null && userInfo.length() > 0) {
                            result.setArg1(userInfo.optInt("repute_value"));
                            result.setArg2(userInfo.optInt("curr_pos"));
                            logicCallback(result, 3);
                        }
                    }
                }
                break;
            case 3:
                if (result.isSuccess()) {
                    JSONArray copySongs = jdata.optJSONArray("data");
                    if (copySongs != null && copySongs.length() > 0) {
                        // Each tab entry is copied as a string, so a reply of ["a","b"] becomes a
                        // String array of length 2.
                        String[] songs = new String[copySongs.length()];
                        for (int i = 0; i < copySongs.length(); i++) {
                            songs[i] = copySongs.optString(i);
                        }
                        result.setReturnObject(songs);
                        logicCallback(result, 4);
                        // This return skips super.onResponseJson for a non-empty tab list; every
                        // other path falls through to the base call below.
                        return;
                    } else logicCallback(result, 5);
                } else logicCallback(result, 5);
                break;
            case 4:
                if (result.isSuccess()){
                    // The "data" value is read as a string and mapped onto BSRule by Gson; an
                    // unsuccessful reply produces no callback in this branch.
                    result.setReturnObject(GsonUtil.getInstall().fromJson(jdata.optString("data"), BSRule.class));
                    logicCallback(result,6);
                }
                break;
        }
        // The base class receives every reply not returned from above, including the 325100
        // ranking pages that parseList handles.
        super.onResponseJson(jdata, requestCode);
    }

    @Override
    public void onErrorResponse(VolleyError error, int requestCode) {
        switch (requestCode) {
            case 1:
                handleError(error);
                break;
            case 2:
                handleError(error);
                break;
            case 3:
                // A failed tab request uses the same code 5 as an empty or unsuccessful tab reply,
                // so the caller handles all three the same way.
                logicCallback(getCommonErrString(error), 5);
                break;
            default:
                // Codes without their own case, such as 4 and 325100, go to the base handler.
                super.onErrorResponse(error, requestCode);
                break;
        }
    }

    public void loadRankDetail(String screen_name, int userId, String key) {
        CircleRequests.getInstance().operateManager(this, screen_name, userId, 1, key, -1, 1, tag);
    }

    public void loadUserRank(String nickName, final int rank, final User user) {
        // An anonymous listener is used so that the final rank and user are still in reach when
        // the reply arrives. The reply is parsed with the outer class's parseResult.
        CircleRequests.getInstance().operateManager(new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject j, int code) {
                LogicResult result = CommunityHotRankRequest.this.parseResult(j);
                if (result.isSuccess()) {
                    result.setArg1(rank);
                    result.setReturnObject(user);
                    // On success the rank travels in arg1 and the User object as the return
                    // object, delivered with code 2.
                    logicCallback(result, 2);
                } else logicCallback(result, 32502);
            }

            @Override
            public void onErrorResponse(VolleyError error, int code) {
                // Errors go to the outer onErrorResponse with whatever code the request reports,
                // so they follow its switch above.
                CommunityHotRankRequest.this.onErrorResponse(error, code);
            }
        }, nickName, rank, 0, "", user.getId(), 2, tag);
    }
}
