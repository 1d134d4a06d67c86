/*
 * Sends post-management requests through CircleRequests and hands the same Post back to the caller
 * with the outcome. reportPost, reportPostWithType, reportPostAnonymously and reportPostQuick each
 * call managePost with post.getPost_id(). They differ only in the operation type they pass (2, 3,
 * 0 and 1) and in their callback interface. reportPostDetailed instead calls manageUser with
 * caller-supplied fields. Every reply goes through parseStandard, and success, server rejection
 * and network error each become one callback posted to the inherited mainHandler.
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
 * 岛帖管理相关逻辑。
 */
public class PostReportApi extends BaseLogic {

    /**
     * Private constructor keeps the holder's instance as the only one.
     */
    private PostReportApi() {
    }

    public static PostReportApi getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * 操作类型为2的回调接口。
     */
    public interface ReportTypeCallback {
        /**
         * 成功回调。
         *
         * @param post 帖子
         */
        void onSuccess(Post post);

        /**
         * 失败回调。
         *
         * @param post   帖子
         * @param errMsg 错误信息
         */
        void onFailure(Post post, String errMsg);
    }

    /**
     * 以操作类型2请求。
     * @param post     帖子
     * @param userSign 签名
     */
    public void reportPost(Post post, String userSign, ReportTypeCallback callback) {
        // managePost receives the post id, operation type 2, a fixed 0 and userSign; the post must
        // be non-null, since its id is read before the request is built.
        CircleRequests.getInstance().managePost(new JsonResponseListener2() {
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
                            // A server rejection passes the parser's message; transport failures
                            // below use getCommonErrString instead.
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
        }, post.getPost_id(), 2, 0, userSign);
    }

    /**
     * 操作类型为3的回调接口。
     */
    public interface ReportCallback {
        /**
         * 成功回调。
         *
         * @param post 帖子
         */
        void onSuccess(Post post);

        /**
         * 失败回调。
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
    public void reportPostWithType(Post post, String userSign, ReportCallback callback) {
        // Identical to reportPost except that managePost receives type 3 and the result goes to a
        // ReportCallback.
        CircleRequests.getInstance().managePost(new JsonResponseListener2() {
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
                            // The post is returned unchanged on failure so the caller can match
                            // the message to its item.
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
        }, post.getPost_id(), 3, 0, userSign);
    }

    /**
     * 带数值结果的回调接口。
     */
    public interface ReportCountCallback {
        /**
         * 成功回调。
         *
         * @param post 帖子
         * @param size 请求时传入的 appraisalId
         */
        void onSuccessWithCount(Post post, int size);

        /**
         * 失败回调。
         *
         * @param post   帖子
         * @param errMsg 错误信息
         */
        void onFailure(Post post, String errMsg);
    }

    /**
     * @param post        岛帖
     * @param userSign    签名
     * @param callback    回调
     */
    public void reportPostDetailed(Post post, int type, int appraisalId, int hide, int to_user_id, int target_id, String userSign, ReportCountCallback callback) {
        // The post is not sent: manageUser receives only type, appraisalId, hide, to_user_id,
        // target_id, a fixed 1 and userSign. Post is kept only to be echoed in the callbacks, so
        // it need not match what the request acts on.
        CircleRequests.getInstance().manageUser(new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject jsonObject, int id) {
                // 解析
                final LogicResult<String> logicResult = ResponseParser.getInstance().parseStandard(jsonObject);

                if (logicResult.isSuccess()) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The size reported on success is the appraisalId passed in, not a
                            // value from the reply; calling with appraisalId 5 yields
                            // onSuccessWithCount(post, 5) whatever the server returns.
                            callback.onSuccessWithCount(post, appraisalId);
                        }
                    });
                } else {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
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
                        // This failure path is the same as the managePost variants, even though
                        // the request goes through manageUser.
                        callback.onFailure(post, getCommonErrString(volleyError));
                    }
                });
            }
        }, type, appraisalId, hide, to_user_id, target_id, 1, userSign);
    }

    /**
     * 操作类型为0的回调接口。
     */
    public interface ReportAnonymousCallback {
        /**
         * 成功回调。
         *
         * @param post 帖子
         */
        void onSuccess(Post post);

        /**
         * 失败回调。
         *
         * @param post   帖子
         * @param errMsg 错误信息
         */
        void onFailure(Post post, String errMsg);
    }

    /**
     * 以操作类型0请求。
     *
     * @param post     岛帖
     * @param userSign 签名
     */
    public void reportPostAnonymously(Post post, String userSign, ReportAnonymousCallback callback) {
        // Operation type 0 is the only difference from the other managePost calls in this class.
        CircleRequests.getInstance().managePost(new JsonResponseListener2() {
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
                            // Server-side rejection: the parser's message goes to the caller with
                            // the original post.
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
     * 操作类型为1的回调接口。
     */
    public interface ReportQuickCallback {
        /**
         * 成功回调。
         *
         * @param post 帖子
         */
        void onSuccess(Post post);

        /**
         * 失败回调。
         *
         * @param post   帖子
         * @param errMsg 错误信息
         */
        void onFailure(Post post, String errMsg);
    }

    /**
     * 以操作类型1请求。
     *
     * @param post     帖子
     * @param userSign 签名
     */
    public void reportPostQuick(Post post, String userSign, ReportQuickCallback callback) {
        // Operation type 1; the rest of the flow matches reportPost.
        CircleRequests.getInstance().managePost(new JsonResponseListener2() {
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
                        // Transport failure: text comes from getCommonErrString, and the post is
                        // passed back unchanged.
                        callback.onFailure(post, getCommonErrString(volleyError));
                    }
                });
            }
        }, post.getPost_id(), 1, 0, userSign);
    }

    /**
     * Initialized on first access, so the instance exists only once getInstance has been called.
     */
    private static class InstanceHolder {
        private static PostReportApi instance = new PostReportApi();
    }

}
