/*
 * Builds the requests for a user's gift list and for buying a gift. Buying signs its parameters
 * with an MD5 token computed from the same values it sends. Both hand the request to
 * HttpRequestHelper with the caller's listener, request code and tab.
 */
package com.dalvotix.client.myhome.visitor.request.api;

import com.jalratia.wsing.json.HttpRequestHelper;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.ApiUrls;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.util.MD5Util;

import java.util.LinkedHashMap;

public class GiftApi {
    // 提供单例外部调用
    public static GiftApi getInstance() {
        return GiftApi.SingletonHolder.INSTANCE;
    }

    private GiftApi() {
    }

    /**
     * 获取用户的礼物列表
     */
    public void getGiftList(int userId, int requestCode, String tab, JsonResponseListener2 jsonResponseListener) {
        String url = ApiUrls.apiBaseUrl + "OwnerPage/GetGiftList";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("ownerId", String.valueOf(userId));
        // The sign is sent only when logged in, so the list can be fetched without a session.
        if (MyApplication.getInstance().isLogin) {
            params.put("sign", UserApi.getLoginSign(MyApplication.getContext()));
        }
        HttpRequestHelper.get(jsonResponseListener, url, params, requestCode, tab);
    }

    /**
     * 购买礼物
     */
    public void sendGift(int buyNum, String giftId, int ownerUserId, int type, int requestCode, String tab, JsonResponseListener2 jsonResponseListener) {
        String url = ApiUrls.apiBaseUrl + "OwnerPage/SendGift";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("sign", UserApi.getLoginSign(MyApplication.getContext()));
        params.put("ownerId", String.valueOf(ownerUserId));
        params.put("giftId", String.valueOf(giftId));
        // The time is taken once in seconds and used for both the "time" parameter and the token,
        // so the two always match.
        long time = System.currentTimeMillis() / 1000;
        params.put("time", String.valueOf(time));
        params.put("num", String.valueOf(buyNum));
        params.put("type", String.valueOf(type));
        // The values are joined with no separators, in this order. For example, user 12, owner 34,
        // gift "g5", time 100, num 2 and type 1 give "1234g510021BuyGift", which is then
        // MD5-hashed. A null giftId contributes the text "null".
        String originToken = String.valueOf(UserApi.getUserId()) + String.valueOf(ownerUserId) + giftId + String.valueOf(time) + String.valueOf(buyNum) + String.valueOf(type) + "BuyGift";
        KGLog.d("gift", "token " + UserApi.getUserId() + " " + ownerUserId + "  " + giftId + "  " + time + "  " + buyNum + "  " + type + " BuyGift");
        params.put("token", MD5Util.MD5S(originToken));
        HttpRequestHelper.postWithTimeout(jsonResponseListener, url, params, requestCode, tab, 10000, 10000);
    }

    private static class SingletonHolder {
        private static final GiftApi INSTANCE = new GiftApi();
    }
}
