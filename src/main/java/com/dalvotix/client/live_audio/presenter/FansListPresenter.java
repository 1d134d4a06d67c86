package com.dalvotix.client.live_audio.presenter;

import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.json.HttpRequestHelper;
import com.jalratia.wsing.template.list.ListLogic;
import com.dalvotix.client.ApiUrls;
import com.dalvotix.client.live_audio.entity.FansEntity;
import com.dalvotix.client.live_audio.entity.FansListJsonEntity;
import com.dalvotix.client.util.GsonUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads a room's fan ranking of the day (the answer's "day" list, a FansListJsonEntity) as a list
 * page of FansEntity.
 */
public class FansListPresenter extends ListLogic<FansEntity> {

    public FansListPresenter(String tag, LogicCallback callback) {
        super(tag, callback);
    }

    public void getFansList(String roomId, String startUserId) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("roomId", roomId);
        params.put("startUserId", startUserId);
        HttpRequestHelper.get(this, ApiUrls.apiBaseUrl + "live/fans/day", params, 325100, tag);
    }

    /** The answer is successful when its errcode is 0; msg is the message. */
    @Override
    public LogicResult parseResponse(JSONObject json) {
        LogicResult result = new LogicResult();
        result.setSuccess(json.optInt("errcode", -1) == 0);
        result.setMessage(json.optString("msg"));
        return result;
    }

    /** The whole answer is the list's text: its "day" member holds the fans. */
    @Override
    public String parseDataString(JSONObject json) {
        return json.toString();
    }

    @Override
    protected ArrayList<FansEntity> parseDataList(String json, LogicResult result) throws JSONException {
        ArrayList<FansEntity> list = new ArrayList<>();
        FansListJsonEntity entity = GsonUtil.getInstall().fromJson(json, FansListJsonEntity.class);
        if (entity != null && entity.getDay() != null) {
            list.addAll(entity.getDay());
        }
        return list;
    }
}
