/*
 * Requests one red package's detail with the presenter as listener, reads the whole answer into a
 * RedPackageDetailEntity and judges success by that entity's errcode.
 */
package com.dalvotix.client.live_audio.presenter;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BasePresenter;
import com.jalratia.wsing.base.ResultMessage;
import com.jalratia.wsing.json.HttpRequestHelper;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.dalvotix.client.ApiUrls;
import com.dalvotix.client.live_audio.entity.RedPackageDetailEntity;
import com.dalvotix.client.util.GsonUtil;

import java.util.LinkedHashMap;

import org.json.JSONObject;

/**
 * Loads one red package's detail. Reports 33318 with the RedPackageDetailEntity, or 33830 with a
 * message when the server refuses or the request fails.
 */
public class RedPackageDetailPresenter extends BasePresenter implements JsonResponseListener2 {
    public static final int DETAIL_LOADED = 33318;
    public static final int DETAIL_FAILED = 33830;

    public RedPackageDetailPresenter(String tag, Callback callback) {
        super(tag, callback);
    }

    public void getRedPackageDetail(String userId, String envelopesId, String token) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("userId", userId);
        params.put("envelopesId", envelopesId);
        params.put("token", token);
        HttpRequestHelper.get(this, ApiUrls.apiBaseUrl + "live/envelopes/detail", params, DETAIL_LOADED, tag);
    }

    @Override
    public void onResponseJson(JSONObject json, int reqCode) {
        RedPackageDetailEntity entity = null;
        try {
            // The entire answer object is read, so errcode and msg come from the entity, not from
            // the JSONObject.
            entity = GsonUtil.getInstall().fromJson(json.toString(), RedPackageDetailEntity.class);
        } catch (Exception e) {
            // Gson failures are caught and treated as an unreadable answer.
            entity = null;
        }
        // An unreadable answer fails with an empty message; a nonzero errcode fails with the
        // entity's msg.
        if (entity == null || entity.getErrcode() != 0) {
            callback(entity == null ? "" : entity.getMsg(), DETAIL_FAILED);
            return;
        }
        // On success the entity's msg becomes the message and the entity itself the return object.
        ResultMessage msg = new ResultMessage(true, entity.getMsg());
        msg.setReturnObject(entity);
        callback(msg, DETAIL_LOADED);
    }

    @Override
    public void onErrorResponse(VolleyError error, int reqCode) {
        // Request errors of any type also end in DETAIL_FAILED with the common error text.
        callback(getCommonErrString(error), DETAIL_FAILED);
    }
}
