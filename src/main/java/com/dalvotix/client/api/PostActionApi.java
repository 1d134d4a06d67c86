/*
 * Deletes one post through CircleRequests.deletePost using post.getPost_id(). The same Post object
 * is handed back to a PostCallback so the caller knows which item the result belongs to. The reply
 * is checked with parseStandard, and success, server rejection and network failure each become one
 * callback posted to the inherited mainHandler. A single instance is created lazily by the holder
 * class.
 */
package com.dalvotix.client.api;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.jalratia.wsing.json.ResponseParser;
import com.dalvotix.client.community.circle.CircleRequests;
import com.dalvotix.client.community.entity.Post;

import org.json.JSONObject;

/**
 * 岛帖子删除操作。
 */
public class PostActionApi extends BaseLogic{

    private PostActionApi() {
    }

    public static PostActionApi getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * 删除回调接口。
     */
    public interface PostCallback {
        /**
         * 删除成功回调。
         *
         * @param post 帖子
         */
        void onSuccess(Post post);

        /**
         * 删除失败回调。
         *
         * @param post   帖子
         * @param errMsg 错误信息
         */
        void onFailure(Post post, String errMsg);
    }

    /**
     * 删除帖子逻辑实现。
     * @param post    帖子
     * @param userSign 签名
     */
    public void deletePost(Post post, String userSign, PostCallback callback) {
        // post.getPost_id() is read while the request arguments are built, so a null post throws
        // NullPointerException here and no callback runs.
        CircleRequests.getInstance().deletePost(new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject jsonObject, int id) {
                // 解析
                final LogicResult<String> logicResult = ResponseParser.getInstance().parseStandard(jsonObject);

                if (logicResult.isSuccess()) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(post);
                        }
                    });
                } else {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A rejected delete reports the parser's message with the untouched
                            // post, so the caller can restore it.
                            callback.onFailure(post, logicResult.getMessage());
                        }
                    });
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError, int id) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Network failures are described by getCommonErrString rather than by a
                        // server message.
                        callback.onFailure(post, getCommonErrString(volleyError));
                    }
                });
            }
        }, post.getPost_id(), 0, userSign);
    }

    /**
     * The instance is created once, when this holder class is first initialized.
     */
    private static class InstanceHolder {
        private static PostActionApi instance = new PostActionApi();
    }
}
