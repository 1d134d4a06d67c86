/*
 * Loads pages of gift send or receive log entries as a list logic. execute unpacks five integer
 * arguments and requests the log through GiftWallApi with request id 325100. parseList turns the
 * response body, a JSON array, into GiftLogEntity objects with Gson.
 */
package com.dalvotix.client.myhome.giftwall.logic;

import com.dalvotix.client.myhome.giftwall.entity.GiftLogEntity;
import com.dalvotix.client.util.GsonUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;

/**
 * 礼物赠送记录/领取记录接口
 */

public class GiftLogListLoader extends ListLogic<GiftLogEntity> {
    public GiftLogListLoader(String TAG, BaseLogic.LogicCallback logicCallback) {
        super(TAG, logicCallback);
    }

    public void execute(Object... pm) {
        // Arguments must be boxed Integers in this order: type, kind, coinType, page, pageSize.
        // Fewer than five, or any other type, throws. Because requestGiftLogs takes kind first,
        // pm[0] is sent as the kind request parameter and pm[1] as type.
        int type = (int) pm[0];
        int kind = (int) pm[1];
        int coinType = (int) pm[2];
        int page = (int) pm[3];
        int pageSize = (int) pm[4];

        requestGiftLogs(type, kind, coinType, page, pageSize);
    }

    /**
     * 请求接受或赠送的礼物
     */
    public void requestGiftLogs(int kind, int type, int coinType, int page, int pageSize) {
        GiftWallApi.getInstance().requestSendReceiveLog(this, kind, type, coinType, page, pageSize, 325100, tag);
    }

    @Override
    protected ArrayList<GiftLogEntity> parseList(String json, LogicResult logicResult) throws JSONException {
        ArrayList<GiftLogEntity> list = new ArrayList<>();
        // An empty array yields an empty list. Each element is read as a string and parsed on its
        // own.
        JSONArray gifts = new JSONArray(json);
        if (gifts.length() > 0) {
            for (int i = 0; i < gifts.length(); i++) {
                GiftLogEntity gift = GsonUtil.getInstall().fromJson(gifts.optString(i), GiftLogEntity.class);
                list.add(gift);

            }
        }
        return list;
    }
}
