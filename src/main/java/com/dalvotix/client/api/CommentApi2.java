/*
 * Sends a like request for one reply through CircleRequests.likeReply and reports the result to a
 * callback that gets that same id back. loadComment and loadCommentWithCount differ only in the
 * second argument passed to likeReply, 1 versus 0, and in the callback interface they report to.
 * Both parse with parseStandard and post the callback to the inherited mainHandler. Unlike the
 * other request classes in this package, there is no shared instance: createInstance builds a new
 * object on every call.
 */
package com.dalvotix.client.api;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.jalratia.wsing.json.ResponseParser;
import com.dalvotix.client.community.circle.CircleRequests;

import org.json.JSONObject;

/**
 * 回复点赞请求。
 */
public class CommentApi2 extends BaseLogic {

    private CommentApi2() {
    }

    /**
     * 返回一个新的实例。 {@link CommentApi2}
     * @return 实例
     */
    public static CommentApi2 createInstance() {
        // A fresh object per call, so callers keep their own reference and nothing is shared
        // between them.
        return new CommentApi2();
    }

    /**
     * 评论回调接口
     */
    public interface CommentCallback {
        /**
         * 请求成功回调
         * @param id 评论项id
         */
        void onSuccess(int id);

        /**
         * 请求失败回调
         * @param id 评论项id
         * @param errMsg    错误信息
         */
        void onFailure(int id, String errMsg);
    }

    /**
     * 以参数1请求
     * @param id 评论项id
     * @param userSign 签名
     */
    public void loadComment(int id, String userSign, CommentCallback callback) {
        // The listener's own id argument is named i so that the outer comment id stays visible
        // inside the callbacks; success and failure both echo that id, never anything read from
        // the response.
        CircleRequests.getInstance().likeReply(id, 1, 0, userSign, new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject jsonObject, int i) {
                // 解析
                final LogicResult<String> logicResult = ResponseParser.getInstance().parseStandard(jsonObject);

                if (logicResult.isSuccess()) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(id);
                        }
                    });
                } else {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Server rejection carries the parser's message; a transport failure
                            // below carries getCommonErrString(volleyError) instead.
                            callback.onFailure(id, logicResult.getMessage());
                        }
                    });
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError, int i) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(id, getCommonErrString(volleyError));
                    }
                });
            }
        });
    }

    /**
     * 以参数0请求时的回调接口
     */
    public interface CommentCountCallback {
        /**
         * 请求成功回调
         * @param id 评论项id
         */
        void onSuccess(int id);

        /**
         * 请求失败回调
         * @param id 评论项id
         * @param errMsg    错误信息
         */
        void onFailure(int id, String errMsg);
    }

    /**
     * Same flow as loadComment, but it passes 0 as likeReply's second argument and reports through
     * CommentCountCallback; despite the name, no count is read from the response.
     */
    public void loadCommentWithCount(int id, String userSign, CommentCountCallback callback) {
        CircleRequests.getInstance().likeReply(id, 0, 0, userSign, new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject jsonObject, int i) {
// 解析
                final LogicResult<String> logicResult = ResponseParser.getInstance().parseStandard(jsonObject);

                if (logicResult.isSuccess()) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(id);
                        }
                    });
                } else {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(id, logicResult.getMessage());
                        }
                    });
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError, int i) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only the id and an error string reach the caller; the VolleyError itself
                        // is not passed on.
                        callback.onFailure(id, getCommonErrString(volleyError));
                    }
                });
            }
        });
    }

}
