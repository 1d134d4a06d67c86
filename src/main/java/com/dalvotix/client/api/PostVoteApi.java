/*
 * Sends like requests for one post through CircleRequests.likePost and returns that same Post to
 * the caller's callback. votePost and votePostWithCallback differ only in the third likePost
 * argument, 1 versus 0, and in their callback interface. Both check the reply with parseStandard
 * and post one callback per reply, success or failure, to the inherited mainHandler. A single
 * instance is created lazily by the holder class and shared through getInstance.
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
 * 岛帖子点赞相关逻辑。
 */
public class PostVoteApi extends BaseLogic {

    private PostVoteApi() {
    }

    public static PostVoteApi getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * 岛帖点赞回调接口。
     */
    public interface PostVoteCallback {
        /**
         * 点赞成功回调。
         *
         * @param post 帖子
         */
        void onSuccess(Post post);

        /**
         * 点赞失败回调。
         *
         * @param post   帖子
         * @param errMsg 错误信息
         */
        void onFailure(Post post, String errMsg);
    }

    /**
     * 点赞请求（参数为0）回调接口。
     */
    public interface PostVoteDetailCallback {
        /**
         * 请求成功回调。
         *
         * @param post 帖子
         */
        void onSuccess(Post post);

        /**
         * 请求失败回调。
         *
         * @param post   帖子
         * @param errMsg 错误信息
         */
        void onFailure(Post post, String errMsg);
    }

    /**
     * @param post     帖子
     * @param userSign 签名
     */
    public void votePost(Post post, String userSign, PostVoteCallback callback) {
        // likePost receives the post id, then 1, then a fixed 0 and userSign; a null post fails
        // with NullPointerException before any request is made.
        CircleRequests.getInstance().likePost(new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject jsonObject, int id) {
                // 解析
                final LogicResult<String> logicResult = ResponseParser.getInstance().parseStandard(jsonObject);

                if (logicResult.isSuccess()) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Success carries no data from the reply; the caller must update the
                            // post's own state itself.
                            callback.onSuccess(post);
                        }
                    });
                } else {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A rejected like reports the parser's message with the unchanged
                            // post.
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
                        // Transport failures are described by getCommonErrString rather than by a
                        // server message.
                        callback.onFailure(post, getCommonErrString(volleyError));
                    }
                });
            }
        }, post.getPost_id(), 1, 0, userSign);
    }

    /**
     * 以参数0发起点赞请求。
     *
     * @param post     帖子
     * @param userSign 签名
     */
    public void votePostWithCallback(Post post, String userSign, PostVoteDetailCallback callback) {
        // Same as votePost but with 0 as the third likePost argument, reporting through
        // PostVoteDetailCallback.
        CircleRequests.getInstance().likePost(new JsonResponseListener2() {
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
                            // The failure path matches votePost, so both callback types receive
                            // identical messages for the same reply.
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
                        callback.onFailure(post, getCommonErrString(volleyError));
                    }
                });
            }
        }, post.getPost_id(), 0, 0, userSign);
    }

    /**
     * The single instance is created once, when this holder class is first initialized.
     */
    private static class InstanceHolder {
        private static PostVoteApi instance = new PostVoteApi();
    }
}
