/*
 * Holds the gift store's tabs and talks to the live gift API. load fetches the tab list, parses
 * each JSON entry into a GiftTab with Gson, and stores the result in cachedTabs without touching
 * tabs. A caller puts that list on show through setData, after which getTabCount and getTabTitle
 * read it. sendGift is static and separate: it posts a gift with the signed-in user's sign and
 * reports through the same Callback. The page size is static, so setting it changes every
 * GiftTab's page count.
 */
package com.dalvotix.client.live.data;

import com.android.volley.VolleyError;
import com.jalratia.wsing.json.HttpRequestHelper;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.dalvotix.client.ApiUrls;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.live.entity.GiftGroup;
import com.dalvotix.client.live.entity.GiftItem;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.util.GsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The tabs of the live gift store. load fetches them into cachedTabs; setData puts a list on show.
 * The page size (gifts a page) is shared by all stores: 8 upright, 6 in landscape.
 */
public class GiftStoreModel {
    /**
     * 8 gifts a page until setPageSize changes it; GiftTab.getPageCount reads it on each call.
     */
    private static int pageSize = 8;

    public List<GiftTab> tabs = new ArrayList<>();

    /** The last list load gave, null until one came. */
    public List<GiftTab> cachedTabs;

    public interface Callback {
        void onResult(boolean success, String message);
    }

    public static void setPageSize(int size) {
        pageSize = size;
    }

    public static int getPageSize() {
        return pageSize;
    }

    public int getTabCount() {
        return tabs.size();
    }

    public CharSequence getTabTitle(int position) {
        // Out-of-range positions give an empty title instead of throwing.
        return position < 0 || position >= tabs.size() ? "" : tabs.get(position).getTitle();
    }

    public void setData(List<GiftTab> data) {
        // null gives an empty list; otherwise a copy is made, so later changes to the caller's
        // list do not reach the shown tabs.
        tabs = data == null ? new ArrayList<GiftTab>() : new ArrayList<>(data);
    }

    /** Fetches the gift tabs into cachedTabs; the callback runs on the main thread. */
    public void load(final Callback callback) {
        HttpRequestHelper.get(new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject json, int reqCode) {
                // A missing errcode counts as -1, a failure, and the server's msg is passed on.
                if (json.optInt("errcode", -1) != 0) {
                    callback.onResult(false, json.optString("msg"));
                    return;
                }
                List<GiftTab> list = new ArrayList<>();
                JSONArray array = json.optJSONArray("tabs");
                // A missing tabs array leaves the list empty, and that is still reported as
                // success.
                for (int i = 0; array != null && i < array.length(); i++) {
                    list.add(GsonUtil.getInstall().fromJson(array.optJSONObject(i).toString(), GiftTab.class));
                }
                cachedTabs = list;
                callback.onResult(true, "");
            }

            @Override
            public void onErrorResponse(VolleyError error, int reqCode) {
                callback.onResult(false, "网络错误，请稍后再试");
            }
        }, ApiUrls.apiBaseUrl + "live/gift/list", new LinkedHashMap<String, String>(), 0, "GiftStoreModel");
    }

    /** Gives count of gift to the group's receiver; the callback runs on the main thread. */
    public static void sendGift(GiftGroup group, GiftItem gift, int count, final Callback callback) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        String sign = UserApi.getLoginSign(MyApplication.getContext());
        // The stored sign is URL-decoded before it is sent; with no sign, an empty one is sent.
        params.put("sign", sign == null ? "" : URLDecoder.decode(sign));
        // With no group, room 0 and an empty receiver are sent; gift itself must not be null.
        params.put("roomid", String.valueOf(group == null ? 0 : group.roomId));
        params.put("touserid", group == null || group.userId == null ? "" : group.userId);
        params.put("giftid", String.valueOf(gift.id));
        params.put("count", String.valueOf(count));
        HttpRequestHelper.request(new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject json, int reqCode) {
                callback.onResult(json.optInt("errcode", -1) == 0, json.optString("msg"));
            }

            @Override
            public void onErrorResponse(VolleyError error, int reqCode) {
                callback.onResult(false, "网络错误，请稍后再试");
            }
        }, ApiUrls.apiBaseUrl + "live/gift/send", params, 0, "GiftStoreModel");
    }
}
