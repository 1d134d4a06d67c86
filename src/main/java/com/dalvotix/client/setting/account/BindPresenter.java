/*
 * Drives the account-binding settings list. It loads bindings through BindApi and turns the
 * response into fixed rows, and runs the bind, unbind and unbind-email actions. List loading uses
 * request code 325100 with this object as listener. Each action gets its own anonymous listener
 * that forwards success to a handle…Result method and errors to onErrorResponse. Results reach the
 * LogicCallback under code 2 for unbind, 3 for a successful bind and 4 for the unbind email.
 * onErrorResponse maps request codes 2 and 3 to callbacks 2 and 4.
 */
package com.dalvotix.client.setting.account;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.jalratia.wsing.json.ResponseParser;
import com.jalratia.wsing.template.list.ListLogic;
import com.dalvotix.client.R;
import com.dalvotix.client.setting.entity.BindEntity;
import com.dalvotix.client.util.ConfigManager;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bind Presenter
 * Handles account binding related operations
 */
public class BindPresenter extends ListLogic<BindEntity> implements JsonResponseListener2 {

    public BindPresenter(String aTag, BaseLogic.LogicCallback aCallback) {
        super(aTag, aCallback);
    }

    /**
     * aParams[0] must be an Integer; a missing or differently typed value throws before any
     * request is made.
     */
    public void loadData(Object... aParams) {
        int type = (int) aParams[0];
        // Request code 325100 matches neither case in onErrorResponse, so list errors are handled
        // only by the base class.
        BindApi.getInstance().getBindings(type, 325100, tag, this);
    }

    /**
     * Unbind third party account
     */
    public void unbindThirdParty(final int aType, final String type) {
        // aType is sent as the user id and request code 2 is used; type is kept so the result can
        // say which row changed.
        BindApi.getInstance().unbindThirdParty(new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject json, int id) {
                handleUnbindResult(json, type);
            }

            @Override
            public void onErrorResponse(VolleyError error, int id) {
                BindPresenter.this.onErrorResponse(error, id);
            }
        }, 2, aType, type, tag);
    }

    /**
     * Bind third party account
     */
    public void bindThirdParty(final int aType, final String type, String id, String token, final String nickname) {
        // Also request code 2, so a failed bind request reports through callback 2 like an unbind
        // error, while a successful response reports through callback 3.
        BindApi.getInstance().bindThirdParty(new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject json, int code) {
                handleBindResult(json, type, nickname);
            }

            @Override
            public void onErrorResponse(VolleyError error, int code) {
                BindPresenter.this.onErrorResponse(error, code);
            }
        }, 2, aType, type, id, token, nickname, tag);
    }

    /**
     * Bind WeChat
     */
    public void bindWeixin(int aType, String code) {
        // Holds this presenter for the anonymous listener; it is the same object
        // BindPresenter.this would give.
        final BindPresenter presenter = this;

        BindApi.getInstance().bindWeixin(new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject json, int id) {
                // The nickname is read from the response data because the client only holds the
                // WeChat code; it stays empty when json or data is missing.
                String nickname = "";
                if (json != null) {
                    JSONObject data = json.optJSONObject("data");
                    if (data != null) {
                        nickname = data.optString("thd_party_nickname");
                    }
                }
                // "wechat" is the same type key that parseList gives the WeChat row.
                handleBindResult(json, "wechat", nickname);
            }

            @Override
            public void onErrorResponse(VolleyError error, int id) {
                presenter.onErrorResponse(error, id);
            }
        }, aType, code, 2, tag);
    }

    /**
     * Send unbind email
     */
    public void sendUnbindEmail(int aType) {
        // aType is sent as the user id with request code 3, so errors map to callback 4, the same
        // code a response gets in handleUnbindEmailResult.
        BindApi.getInstance().sendUnbindEmail(new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject json, int code) {
                handleUnbindEmailResult(json);
            }

            @Override
            public void onErrorResponse(VolleyError error, int code) {
                BindPresenter.this.onErrorResponse(error, code);
            }
        }, aType, 3, tag);
    }
    
    @Override
    public LogicResult parseLogicResult(JSONObject json) {
        // Status parsing is delegated to the shared ResponseParser.
        return ResponseParser.getInstance().parseStatus(json);
    }
    
    @Override
    protected ArrayList<BindEntity> parseList(String json, LogicResult result) throws JSONException {
        ArrayList<BindEntity> list = new ArrayList<>();
        
        // Empty or null json gives an empty list, and then the logout row is not added either.
        if (!TextUtils.isEmpty(json)) {
            JSONObject object = new JSONObject(json);
            JSONObject emailJson = object.optJSONObject("email");
            JSONObject sinaJson = object.optJSONObject("sina");
            JSONObject mobileJson = object.optJSONObject("mobile");
            JSONObject tmeJson = object.optJSONObject("tme");
            JSONObject kugouJson = object.optJSONObject("kugou");
            JSONObject qqJson = object.optJSONObject("qq");
            // Any key may be absent; optJSONObject then returns null, so that row gets empty info
            // and shows as unbound. Rows are added in the fixed order below, not in response
            // order.
            JSONObject wechatJson = object.optJSONObject("wechat");

            // Build list
            list.add(BindEntity.createBindEntity(
                    "wechat",
                    R.drawable.bind_icon_wechat,
                    "绑定微信",
                    wechatJson != null ? wechatJson.optString("info") : "",
                    isBound(wechatJson)
            ));
            list.add(BindEntity.createBindEntity(
                    "mobile",
                    R.drawable.bind_icon_sing,
                    "绑定手机",
                    mobileJson != null ? mobileJson.optString("info") : "",
                    isBound(mobileJson)
            ));
            list.add(BindEntity.createBindEntity(
                    "qq",
                    R.drawable.bind_icon_qq,
                    "绑定QQ",
                    qqJson != null ? qqJson.optString("info") : "",
                    isBound(qqJson)
            ));
            list.add(BindEntity.createBindEntity(
                    "sina",
                    R.drawable.bind_icon_weibo,
                    "绑定微博",
                    sinaJson != null ? sinaJson.optString("info") : "",
                    isBound(sinaJson)
            ));
            list.add(BindEntity.createBindEntity(
                    "email",
                    R.drawable.bind_icon_email,
                    "绑定邮箱",
                    emailJson != null ? emailJson.optString("info") : "",
                    isBound(emailJson)
            ));
            list.add(BindEntity.createBindEntity(
                    "kugou",
                    R.drawable.bind_icon_kugou,
                    "绑定酷狗账号",
                    kugouJson != null ? kugouJson.optString("info") : "",
                    isBound(kugouJson)
            ));
            // The extra row is appended last, and only when the config flag is set, so the list
            // has six or seven entries.
            if (ConfigManager.getInstance().getAccountLogout()) {
                list.add(new BindEntity(true));
            }
        }
        
        return list;
    }

    private static boolean isBound(JSONObject json) {
        // Only bind equal to 1 counts; a null object or a missing key gives false because optInt
        // falls back to 0.
        return json != null && json.optInt("bind") == 1;
    }

    private void handleUnbindResult(JSONObject json, String type) {
        LogicResult result = ResponseParser.getInstance().parseStatus(json);
        
        // str1 is set before the success check, so failed results also carry the type.
        result.setStr1(type);
        if (result.isSuccess()) {
            // An empty return object on unbind, where a successful bind returns the nickname.
            result.setReturnObject("");
            result.setArg1(2);
            // Extract prompt message from response
            JSONObject data = json.optJSONObject("data");
            // A non-empty prompt_msg replaces the message from parseStatus; otherwise that message
            // stays.
            if (data != null) {
                String promptMsg = data.optString("prompt_msg");
                if (!TextUtils.isEmpty(promptMsg)) {
                    result.setMessage(promptMsg);
                }
            }
        }
        
        // Callback 2 fires on success and failure alike, so the receiver must check
        // result.isSuccess().
        logicCallback(result, 2);
    }

    private void handleBindResult(JSONObject json, String type, String nickname) {
        LogicResult result = ResponseParser.getInstance().parseStatus(json);
        
        result.setStr1(type);
        if (result.isSuccess()) {
            result.setReturnObject(nickname);
            // arg1 and the callback code are both 3 on bind, against 2 on unbind.
            result.setArg1(3);
            // Extract prompt message from response
            JSONObject data = json.optJSONObject("data");
            if (data != null) {
                String promptMsg = data.optString("prompt_msg");
                if (!TextUtils.isEmpty(promptMsg)) {
                    result.setMessage(promptMsg);
                }
            }
        }
        
        logicCallback(result, 3);
    }

    private void handleUnbindEmailResult(JSONObject json) {
        // No str1 or arg1 is set here; only the message may change before callback 4.
        LogicResult result = ResponseParser.getInstance().parseStatus(json);
        if (result.isSuccess()) {
            // Extract prompt message from response
            JSONObject data = json.optJSONObject("data");
            if (data != null) {
                String promptMsg = data.optString("prompt_msg");
                if (!TextUtils.isEmpty(promptMsg)) {
                    result.setMessage(promptMsg);
                }
            }
        }
        logicCallback(result, 4);
    }

    @Override
    public void onErrorResponse(VolleyError error, int requestCode) {
        // The base handler always runs first; only request codes 2 and 3 then get an extra
        // callback.
        super.onErrorResponse(error, requestCode);
        switch (requestCode) {
            case 2:
                logicCallback(getCommonErrString(error), 2);
                break;
            case 3:
                // Request code 3 comes only from sendUnbindEmail, so its errors reach callback 4
                // like its responses do.
                logicCallback(getCommonErrString(error), 4);
                break;
        }
    }
}
