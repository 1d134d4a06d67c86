/*
 * Builds and sends the gift wall HTTP requests through HttpRequestHelper, with one method per
 * endpoint under ApiUrls.apiBaseUrl. It is a lazily created singleton. Each call builds a fresh
 * LinkedHashMap of string parameters. It passes the listener, request id and tag through, so the
 * response reaches the caller's listener under that id.
 */
package com.dalvotix.client.myhome.giftwall.logic;

import com.jalratia.wsing.json.HttpRequestHelper;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.jalratia.wsing.json.UrlSigner;
import com.dalvotix.client.ApiUrls;

import java.util.LinkedHashMap;

public class GiftWallApi {

    private GiftWallApi() {

    }

    /**
     * The holder class is loaded on the first getInstance call, so creation is lazy, and JVM class
     * initialization makes it happen once.
     */
    private static class SingletonHolder {
        private static final GiftWallApi INSTANCE = new GiftWallApi();
    }

    public static GiftWallApi getInstance() {
        return GiftWallApi.SingletonHolder.INSTANCE;
    }

    public void requestReceiveGift(JsonResponseListener2 listener, int ownerid, int type, int requestId, String tag) {
        String requestUrl = ApiUrls.apiBaseUrl + "OwnerPage/Receive";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        // The owner id is sent as userId here, but as ownerId in requestRankList.
        params.put("userId", String.valueOf(ownerid));
        params.put("type", String.valueOf(type));
        HttpRequestHelper.request(listener, requestUrl, params, requestId, tag);
    }

    public void requestRankList(JsonResponseListener2 listener, int page, int pageSize, int ownerid, int type, int kind, int requestId, String tag) {
        String requestUrl = ApiUrls.apiBaseUrl + "OwnerPage/GetRankList";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        // The page number goes under pageindex here, but under page in requestSendReceiveLog.
        params.put("pageindex", String.valueOf(page));
        params.put("ownerId", String.valueOf(ownerid));
        params.put("pageSize", String.valueOf(pageSize));
        params.put("type", String.valueOf(type));
        params.put("kind", String.valueOf(kind));

        HttpRequestHelper.request(listener, requestUrl, params, requestId, tag);
    }

    /**
     * 请求礼物赠送记录/领取的记录
     */
    public void requestSendReceiveLog(JsonResponseListener2 listener, int kind, int type, int coinType, int page, int pageSize, int findTaId, String tag) {
        String requestUrl = ApiUrls.apiBaseUrl + "OwnerPage/SendAndReceiveLog";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("kind", String.valueOf(kind));
        params.put("type", String.valueOf(type));
        params.put("coinType", String.valueOf(coinType));
        params.put("page", String.valueOf(page));
        params.put("pageSize", String.valueOf(pageSize));
        // Only this request passes its parameters through UrlSigner.passThroughParams. findTaId is
        // used as the request id that the listener receives.
        HttpRequestHelper.request(listener, requestUrl, UrlSigner.passThroughParams(params, requestUrl), findTaId, tag);
    }


}
