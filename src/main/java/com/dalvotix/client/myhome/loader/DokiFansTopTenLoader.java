/*
 * Issues fan-list, follow and doki rank requests and turns their replies into callback results.
 * Requests with code 325100 go to the base ListLogic handling, where parseResponse converts each
 * array element into a User through SongParser. A rank reply tagged REQUEST_FANS is also handled
 * here: the "total" array inside "data" is read with Gson into DokiFansTopTenEntity items. A
 * successful, non-empty top-ten list is delivered with RESULT_FANS_TOP_TEN_SUCCESS; an empty or
 * failed one produces no callback.
 */
package com.dalvotix.client.myhome.loader;

import android.content.Context;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.json.ResponseParser;
import com.jalratia.wsing.template.list.ListLogic;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.doki.api.DokiRankManager;
import com.dalvotix.client.doki.entity.DokiFansTopTenEntity;
import com.dalvotix.client.login.LoginLocalStore;
import com.dalvotix.client.live_audio.net.FollowApi;
import com.dalvotix.client.model.User;
import com.dalvotix.client.myhome.api.FanFollowApi;
import com.dalvotix.client.parser.SongParser;
import com.dalvotix.client.util.GsonUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DokiFansTopTenLoader extends ListLogic {
    private final static int REQUEST_FANS = 2;
    private final static int RESULT_FANS_TOP_TEN_SUCCESS = 131075;

    public DokiFansTopTenLoader(String sign, BaseLogic.LogicCallback callback) {
        super(sign, callback);
    }

    public void loadRank(int uid, int kind, int page, String time) {
        // Uses request code 325100, so the reply is parsed by parseResponse below.
        FanFollowApi.getInstance().getFanFollowList(uid, kind, page, time, 325100, tag, this);
    }

    public void loadTopTen(int fanKudouId) {
        // Reads the stored login sign through LoginLocalStore and calls createFollow for the given
        // id with a fixed argument of 1, with this object as the listener.
        Context context = MyApplication.getContext();
        LoginLocalStore localStore = new LoginLocalStore(context);

        String sign = localStore.getUserSign(context);
        FollowApi.getInstance().createFollow(String
                .valueOf(fanKudouId), sign, 1, tag, this);
    }

    public void loadDokiFans(int id) {
        // REQUEST_FANS is the request code, which makes onResponseJson route the reply to
        // handleTopTen.
        DokiRankManager.getInstance().requestRank(id, REQUEST_FANS, tag, this);
    }

    @Override
    protected ArrayList parseResponse(String response, LogicResult result) throws JSONException {
        ArrayList users = new ArrayList();
        // On failure, the server message is sent with code 325100 and an empty list is returned.
        if (result.isSuccess()) {
            JSONArray da = new JSONArray(response);
            for (int i = 0; i < da.length(); i++) {
                // Each element is turned back into a string and parsed as a JSONObject. If an
                // element is not an object, the JSONException propagates out of parseResponse.
                User u = SongParser.parseUser(new JSONObject(da.get(i).toString()));
                users.add(u);
            }

        } else {
            logicCallback(result.getMessage(), 325100);
        }

        return users;
    }

    @Override
    public void onResponseJson(JSONObject response, int requestCode) {
        super.onResponseJson(response, requestCode);
        switch (requestCode) {
            case REQUEST_FANS:
                handleTopTen(response);
                break;
        }
    }

    /**
     * 取前10位
     */
    private void handleTopTen(JSONObject response) {
        LogicResult result = ResponseParser.getInstance().parseStandard(response);

        if (result.isSuccess()) {
            // A missing or non-object data field ends handling without a callback.
            JSONObject arrayDataObject = response.optJSONObject("data");
            if (arrayDataObject != null) {
                String arrayJson = arrayDataObject.optString("total");
                ArrayList<DokiFansTopTenEntity> list = parseTopTen(arrayJson);
                // A null or empty list ends silently, and the caller gets no callback for this
                // request.
                if (list != null && list.size() > 0) {
                    result.setReturnObject(list);
                    logicCallback(result, RESULT_FANS_TOP_TEN_SUCCESS);
                }
            }

        }

    }

    private ArrayList<DokiFansTopTenEntity> parseTopTen(String jsonArray) {
        ArrayList<DokiFansTopTenEntity> topTenList = new ArrayList<>();
        try {
            // If "total" is missing, optString gives an empty string, for which Gson returns null;
            // handleTopTen checks for that. If Gson throws, the empty list created above is
            // returned.
            topTenList = GsonUtil.getInstall().fromJson(jsonArray,
                    new TypeToken<ArrayList<DokiFansTopTenEntity>>() {
                    }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return topTenList;
    }

    @Override
    public void onErrorResponse(VolleyError error, int requestCode) {
        // Errors get only the base handling, and no extra callback is sent for the rank or follow
        // requests.
        super.onErrorResponse(error, requestCode);

    }

}
