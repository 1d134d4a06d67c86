/*
 * Loads pages of a gift ranking of fans through GiftWallApi.requestRankList, using request id
 * 325100. The response is a JSON object: its list array becomes the returned GiftWallFans entries.
 * Its user object, when present, is sent separately through the logic callback. execute is the
 * entry point and takes five packed integer arguments.
 */
package com.dalvotix.client.myhome.giftwall.logic;

import com.dalvotix.client.myhome.visitor.entity.GiftWallFans;
import com.dalvotix.client.util.GsonUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;

/**
 * 礼物墙
 */

public class GiftWallFansListLoader extends ListLogic<GiftWallFans> {

    public GiftWallFansListLoader(String TAG, BaseLogic.LogicCallback logicCallback) {
        super(TAG, logicCallback);
    }


    public void execute(Object... pm) {
        // Expects boxed Integers in the order ownerid, kind, type, page, pageSize. requestFans
        // takes type before kind, so the call below passes them in that order.
        int ownerid = (int) pm[0];
        int kind = (int) pm[1];
        int type = (int) pm[2];
        int page = (int) pm[3];
        int pageSize = (int) pm[4];

        requestFans(ownerid, type, kind, page, pageSize);
    }


    /**
     * 请求总礼物粉丝
     */
    public void requestFans(int ownerid, int type, int kind, int page, int pageSize) {
        GiftWallApi.getInstance().requestRankList(this, page, pageSize, ownerid, type, kind, 325100, tag);
    }

    @Override
    protected ArrayList<GiftWallFans> parseList(String json, LogicResult logicResult) throws JSONException {
        ArrayList<GiftWallFans> list = new ArrayList<>();

        JSONObject obj = new JSONObject(json);
        // A missing list array yields an empty returned list rather than an error.
        JSONArray fans = obj.optJSONArray("list");

        if (fans != null) {
            if (fans.length() > 0) {
                for (int i = 0; i < fans.length(); i++) {
                    GiftWallFans fan = GsonUtil.getInstall().fromJson(fans.optString(i), GiftWallFans.class);
                    list.add(fan);

                }
            }
        }
        // The user entry is reported during parsing, before the list is returned. It uses code 1
        // with a fresh LogicResult, or code 2 with no data.
        JSONObject userJObj = obj.optJSONObject("user");
        if (userJObj != null) {
            GiftWallFans user = GsonUtil.getInstall().fromJson(userJObj.toString(), GiftWallFans.class);
            LogicResult successRet = new LogicResult();
            successRet.setReturnObject(user);
            logicCallback(successRet, 1);
        } else {
            logicCallback(2);
        }


        return list;
    }

}
