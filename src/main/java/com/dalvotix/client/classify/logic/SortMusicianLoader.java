/*
 * Loads a style's musicians through ClassifyApi and maps each JSON element to a User through Gson
 * and Musician.toUser. It also follows or unfollows a user through LiveAudioApi with the logged-in
 * user's sign. These two requests change the passed User's follow flag in place only after the
 * server answers: the flag takes the requested state on success and the opposite state on any
 * failure. Failures reach the callback with code 1 for follow and code 2 for unfollow, carrying
 * either the parsed LogicResult or a message string.
 */
package com.dalvotix.client.classify.logic;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.http.JsonResponseListener;
import com.jalratia.wsing.http.ResponseParser;
import com.jalratia.wsing.template.list.ListLogic;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.classify.api.ClassifyApi;
import com.dalvotix.client.classify.model.Musician;
import com.dalvotix.client.live_audio.api.LiveAudioApi;
import com.dalvotix.client.model.User;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.util.GsonUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SortMusicianLoader extends ListLogic<User> {

    public SortMusicianLoader(String tag, BaseLogic.LogicCallback logicCallback) {
        super(tag, logicCallback);
    }

    public void loadMusicians(Object... paramters) {
        // Expects a String and then two ints; a wrong type throws ClassCastException, and a null
        // in an int slot throws NullPointerException on unboxing.
        ClassifyApi.getInstance().fetchStyleMusicians(this, (String) paramters[0], (int) paramters[1], (int) paramters[2], 325100, tag);
    }

    public void follow(final User user) {
        LiveAudioApi.getInstance().follow(String.valueOf(user.getId()), UserApi.getLoginSign(MyApplication.getContext()), 0, tag, new JsonResponseListener() {
            @Override
            public void onResponseJson(JSONObject response, int requestCode) {
                LogicResult logicResult = ResponseParser.getInstance().parse(response);
                if (logicResult.isSuccess()) {
                    user.setFollow(1);
                } else {
                    user.setFollow(0);
                    // A reply that parses but is unsuccessful passes on the LogicResult itself,
                    // with the server's own message.
                    logicCallback(logicResult, 1);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error, int requestCode) {
                user.setFollow(0);
                // Chooses a message by Volley error type: SERVER and NETWORK use localized
                // strings, and any other type gets a fixed text with the type name appended.
                switch (error.getType()) {
                    case SERVER:
                        logicCallback(getContextString(R.string.server_err), 1);
                        break;
                    case NETWORK:
                        logicCallback(getContextString(R.string.other_net_err), 1);
                        break;
                    default:
                        logicCallback("出现了一个错误:类型为:" + error.getType(), 1);
                        break;
                }
            }
        });
    }

    /**
     * Works like follow with the flag values swapped (0 on success, 1 on failure), and reports
     * errors with code 2.
     */
    public void unfollow(final User user) {
        LiveAudioApi.getInstance().unfollow(String.valueOf(user.getId()), UserApi.getLoginSign(MyApplication.getContext()), 0, tag, new JsonResponseListener() {
            @Override
            public void onResponseJson(JSONObject response, int requestCode) {
                LogicResult logicResult = ResponseParser.getInstance().parse(response);
                if (logicResult.isSuccess()) {
                    user.setFollow(0);
                } else {
                    user.setFollow(1);
                    logicCallback(logicResult, 2);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error, int requestCode) {
                user.setFollow(1);
                switch (error.getType()) {
                    case SERVER:
                        logicCallback(getContextString(R.string.server_err), 2);
                        break;
                    case NETWORK:
                        logicCallback(getContextString(R.string.other_net_err), 2);
                        break;
                    default:
                        logicCallback("出现了一个错误:类型为:" + error.getType(), 2);
                        break;
                }
            }
        });
    }

    @Override
    protected ArrayList<User> parse(String response, LogicResult result) throws JSONException {
        JSONArray array = new JSONArray(response);
        int size = array.length();
        ArrayList<User> users = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            // Each element is read back as a string and parsed by Gson, so every element must be a
            // JSON object that fits Musician.
            users.add(GsonUtil.getInstall().fromJson(array.optString(i), Musician.class).toUser());
        }
        return users;
    }
}
