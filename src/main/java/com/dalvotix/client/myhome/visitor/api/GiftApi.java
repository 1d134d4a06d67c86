/*
 * Wraps two gift endpoints under AppConfig.baseUrl, reached through one instance created by a
 * holder class. getGiftList issues a GET with the owner id and adds the login sign only when the
 * app reports a logged-in user. sendGift always sends the sign, adds a seconds timestamp, and adds
 * an MD5 token built from the sender id and gift details. It then POSTs with explicit timeouts.
 * Both methods report through the given listener with the caller's tag and gsonTag.
 */
package com.dalvotix.client.myhome.visitor.api;

import com.jalratia.wsing.http.JsonResponseListener;
import com.jalratia.wsing.http.RequestSender;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.AppConfig;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.util.MD5Util;

import java.util.LinkedHashMap;

public class GiftApi {
    public static GiftApi getInstance() {
        return GiftApi.SingletonHolder.INSTANCE;
    }

    private GiftApi() {
    }

    public void getGiftList(int userId, int tag, String gsonTag, JsonResponseListener responseListener) {
        String url = AppConfig.baseUrl + "OwnerPage/GetGiftList";
        LinkedHashMap<String, String> pmap = new LinkedHashMap<>();
        pmap.put("ownerId", String.valueOf(userId));
        // Logged-out callers still get the list, just without a sign parameter.
        if (MyApplication.getInstance().isLogin) {
            pmap.put("sign", UserApi.getLoginSign(MyApplication.getContext()));
        }
        RequestSender.get(responseListener, url, pmap, tag, gsonTag);
    }

    public void sendGift(int giftCount, String giftId, int giftUserId, int giftType, int tag, String gsonTag, JsonResponseListener responseListener) {
        String url = AppConfig.baseUrl + "OwnerPage/SendGift";
        LinkedHashMap<String, String> param = new LinkedHashMap<>();
        param.put("sign", UserApi.getLoginSign(MyApplication.getContext()));
        param.put("ownerId", String.valueOf(giftUserId));
        param.put("giftId", String.valueOf(giftId));
        // Milliseconds are divided down to whole seconds, e.g. 1234567890 ms becomes 1234567. The
        // same value goes into both the time parameter and the token.
        long time = System.currentTimeMillis() / 1000;
        param.put("time", String.valueOf(time));
        param.put("num", String.valueOf(giftCount));
        param.put("type", String.valueOf(giftType));
        // The fields are joined in a fixed order with no separators: sender id, owner id, gift id,
        // time, count, type, then "BuyGift". For example, 5, 9, "g1", 100, 2 and 1 give
        // "59g110021BuyGift", so any change in order or value changes the digest.
        String tokenStr = (String.valueOf(UserApi.getUserId())+ String.valueOf(giftUserId) + "" + String.valueOf(giftId) + String.valueOf(time)+String.valueOf(giftCount)+String.valueOf(giftType)+"BuyGift");
        KGLog.d("hzd","token "+UserApi.getUserId()+" "+giftUserId+"  "+giftId+"  "+time+"  "+giftCount+"  "+giftType+" BuyGift");
        param.put("token", MD5Util.MD5S(tokenStr));
        // Passes 10000 for both timeout arguments instead of the sender's defaults.
        RequestSender.postWithTimeout(responseListener, url, param, tag, gsonTag,10000,10000);
    }

    /**
     * The nested class is initialised only when getInstance first reads INSTANCE, and class
     * initialisation runs once, so one GiftApi exists.
     */
    private static class SingletonHolder {
        private static final GiftApi INSTANCE = new GiftApi();
    }
}
