/*
 * Fires CircleRequests.shareEvent for one post and ignores the reply. Both listener methods are
 * empty, so nothing is parsed, no handler is used, and the caller gets no signal of success or
 * failure. One shared instance is created lazily by the holder class.
 */
package com.dalvotix.client.api;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.dalvotix.client.community.circle.CircleRequests;
import com.dalvotix.client.community.entity.Post;

import org.json.JSONObject;

/**
 * 岛帖请求，不处理返回结果。
 */
public class PostSilentApi extends BaseLogic {

    private PostSilentApi() {
    }

    public static PostSilentApi getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * 发送请求，忽略结果。
     *
     * @param post     岛帖
     * @param userSign 签名
     */
    public void reportPostSilently(Post post, String userSign) {
        // Only post.getPost_id() is read from the post, along with a fixed 0 and userSign; a null
        // post throws NullPointerException before the request is built.
        CircleRequests.getInstance().shareEvent(new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject jsonObject, int id) {

            }

            @Override
            public void onErrorResponse(VolleyError volleyError, int id) {

            }
        }, post.getPost_id(), 0, userSign);
    }

    /**
     * Holder class whose initialization creates the one shared instance.
     */
    private static class InstanceHolder {
        private static PostSilentApi instance = new PostSilentApi();
    }
}
