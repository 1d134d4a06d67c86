/*
 * Loads the current user's privacy settings through MyHomeApi and turns them into two rows: home
 * page visibility and follow and fan list visibility, each with a numeric level. savePrivacy sends
 * one changed setting and reports back. A missing or empty space_privacy falls back to level 2 for
 * both rows. Saving reports callback 2 with the type and value on success, and callback 3 on a
 * failed status or a network error.
 */
package com.dalvotix.client.setting.account;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.jalratia.wsing.json.ResponseParser;
import com.jalratia.wsing.template.list.ListLogic;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.myhome.visitor.MyHomeApi;
import com.dalvotix.client.setting.entity.OtherPrivacyEntity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Privacy Presenter
 * Handles privacy settings operations
 */
public class PrivacyPresenter extends ListLogic<OtherPrivacyEntity> {

    public PrivacyPresenter(String aTag, BaseLogic.LogicCallback aCallback) {
        super(aTag, aCallback);
    }

    public void loadData(Object... aParams) {
        // The current user id is passed as both id arguments, with request code 325100.
        int userId = UserApi.getUserId();
        MyHomeApi.getInstance().getPrivacy(this, userId, userId, 325100, tag);
    }

    /**
     * Save privacy setting
     */
    public void savePrivacy(final int type, final int spacePrivacy) {
        // Request code 1; errors are handled in this listener and never reach the presenter's own
        // error handling.
        MyHomeApi.getInstance().setPrivacy(new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject json, int code) {
                LogicResult result = ResponseParser.getInstance().parseStatus(json);
                if (result.isSuccess()) {
                    // arg1 and arg2 carry what was saved, so the callback can update that row
                    // without reloading.
                    result.setArg1(type);
                    result.setArg2(spacePrivacy);
                    
                    // Extract prompt_msg from data if present
                    JSONObject data = json.optJSONObject("data");
                    if (data != null) {
                        String promptMsg = data.optString("prompt_msg");
                        if (!TextUtils.isEmpty(promptMsg)) {
                            result.setMessage(promptMsg);
                        }
                    }
                    
                    logicCallback(result, 2);
                } else {
                    logicCallback(result, 3);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error, int code) {
                // Network errors are reported straight as callback 3, the same code as a failed
                // status.
                logicCallback(BaseLogic.getCommonErrString(error), 3);
            }
        }, UserApi.getUserId(), type, spacePrivacy, 1, tag);
    }

    @Override
    public LogicResult parseLogicResult(JSONObject json) {
        return ResponseParser.getInstance().parseStatus(json);
    }

    @Override
    public String parseDataString(JSONObject json) {
        String message = super.parseDataString(json);
        // A null or empty data string becomes "", so the empty-input branch of parseList applies.
        return TextUtils.isEmpty(message) ? "" : message;
    }

    @Override
    protected ArrayList<OtherPrivacyEntity> parseList(String json, LogicResult result) throws JSONException {
        ArrayList<OtherPrivacyEntity> list = new ArrayList<>();

        // No data gives both rows with the default level 2.
        if (TextUtils.isEmpty(json)) {
            list.add(OtherPrivacyEntity.create(1, "谁可以看到我的主页", 2));
            list.add(OtherPrivacyEntity.create(2, "谁可以看到我的关注、粉丝列表", 2));
        } else {
            JSONObject object = new JSONObject(json);
            JSONObject space = object.optJSONObject("space_privacy");

            // An empty space_privacy object is treated the same as a missing one.
            if (space == null || space.length() == 0) {
                list.add(OtherPrivacyEntity.create(1, "谁可以看到我的主页", 2));
                list.add(OtherPrivacyEntity.create(2, "谁可以看到我的关注、粉丝列表", 2));
            } else {
                // A partly filled object gets 0 for a missing key, so {"space_privacy":{"hp":1}}
                // yields rows (1, level 1) and (2, level 0).
                list.add(OtherPrivacyEntity.create(1, "谁可以看到我的主页", space.optInt("hp")));
                list.add(OtherPrivacyEntity.create(2, "谁可以看到我的关注、粉丝列表", space.optInt("sf")));
            }
        }
        
        return list;
    }
}
