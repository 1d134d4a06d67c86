/*
 * Loads musicians for a style and lets the user follow or unfollow one. Each User's follow flag is
 * kept in line with the server's answer. parseResponse maps each array element through Gson into a
 * Musician and then into a User. follow and unfollow send the user id and login sign through
 * FollowApi and report only failures through logicCallback, with code 1 for follow and 2 for
 * unfollow so the callback can tell them apart. Neither method touches the flag before the
 * request; it changes only when the response or the error arrives.
 */
package com.dalvotix.client.classify.logic;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.jalratia.wsing.json.ResponseParser;
import com.jalratia.wsing.template.list.ListLogic;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.classify.api.ClassifyApi;
import com.dalvotix.client.classify.model.Musician;
import com.dalvotix.client.live_audio.net.FollowApi;
import com.dalvotix.client.model.User;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.util.GsonUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MusicianList extends ListLogic<User> {
    public MusicianList(String tag, BaseLogic.LogicCallback callback) {
        super(tag, callback);
    }

    public void load(Object... args) {
        // args[1] and args[2] must be Integer objects; a null there throws NullPointerException on
        // unboxing.
        ClassifyApi.getInstance().fetchStyleMusicians(this, (String) args[0], (int) args[1], (int) args[2], 325100, tag);
    }

    // Reports failures with callback code 1 and reverts the follow state.
    public void follow(final User user) {
        FollowApi.getInstance().createFollow(String.valueOf(user.getId()), UserApi.getLoginSign(MyApplication.getContext()), 0, tag, new JsonResponseListener2() {

            @Override
            public void onResponseJson(JSONObject response, int statusCode) {
                LogicResult result = ResponseParser.getInstance().parseStandard(response);
                if (result.isSuccess()) {
                    // Success only updates the flag, and no callback is made, so anything showing
                    // the state has to read it from the User.
                    user.setFollow(1);
                } else {
                    user.setFollow(0);
                    // The parsed LogicResult itself is passed on, so the callback receives the
                    // server's failure details, not a fixed string.
                    logicCallback(result, 1);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error, int statusCode) {
                user.setFollow(0);
                // SERVER and NETWORK errors map to string resources; any other type produces a
                // message that names the error type.
                switch (error.getType()) {
                    case SERVER:
                        logicCallback(BaseLogic.getContextString(R.string.server_err), 1);
                        break;
                    case NETWORK:
                        logicCallback(BaseLogic.getContextString(R.string.other_net_err), 1);
                        break;
                    default:
                        logicCallback("出现了一个错误:" + "类型为:" + error.getType(), 1);
                        break;
                }
            }
        });
    }

    // Reports failures with callback code 2 and reverts the follow state.
    public void unfollow(final User user) {
        FollowApi.getInstance().deleteFollow(String.valueOf(user.getId()), UserApi.getLoginSign(MyApplication.getContext()), 0, tag, new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject response, int statusCode) {
                LogicResult result = ResponseParser.getInstance().parseStandard(response);
                if (result.isSuccess()) {
                    user.setFollow(0);
                } else {
                    user.setFollow(1);
                    // This mirrors follow but restores the flag to 1, since the user is still
                    // followed when the delete fails.
                    logicCallback(result, 2);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error, int statusCode) {
                user.setFollow(1);
                switch (error.getType()) {
                    case SERVER:
                        logicCallback(BaseLogic.getContextString(R.string.server_err), 2);
                        break;
                    case NETWORK:
                        logicCallback(BaseLogic.getContextString(R.string.other_net_err), 2);
                        break;
                    default:
                        logicCallback("出现了一个错误:" + "类型为:" + error.getType(), 2);
                        break;
                }
            }
        });
    }

    @Override
    protected ArrayList<User> parseResponse(String result, LogicResult res) throws JSONException {
        JSONArray more = new JSONArray(result);
        ArrayList<User> items = new ArrayList<>();
        for (int i = 0, count = more.length(); i < count; i++) {
            // optString gives the element's JSON text, which Gson then parses into a Musician; the
            // list stores the User converted from it.
            Musician musician = GsonUtil.getInstall().fromJson(more.optString(i), Musician.class);
            items.add(musician.toUser());
        }
        return items;
    }
}
