/*
 * Sends a request through CircleRequests.deleteBlockMessage for one blocked-message entity and
 * reports the outcome to a BlockMessageCallback. The response listener parses the reply with
 * ResponseParser.parseStandard, then posts either onSuccess or onFailure to the inherited
 * mainHandler, so the caller's callback is run by that handler rather than called directly from
 * the listener. One shared instance is created lazily by the holder class and reached through
 * getInstance.
 */
package com.dalvotix.client.api;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.jalratia.wsing.json.ResponseParser;
import com.dalvotix.client.community.circle.CircleRequests;
import com.dalvotix.client.myhome.message.entity.BlockMessageEntity;

import org.json.JSONObject;

/**
 * 屏蔽消息网络请求。
 */
public class BlockMessageApi extends BaseLogic{

    /**
     * Private, so the holder's instance is the only one this class creates.
     */
    private BlockMessageApi() {
    }

    public static BlockMessageApi getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * 屏蔽消息回调接口。
     */
    public interface BlockMessageCallback {
        /**
         * 屏蔽成功回调。
         * @param entity 被屏蔽的消息实体
         */
        void onSuccess(BlockMessageEntity entity);

        /**
         * 屏蔽失败回调。
         * @param entity 被屏蔽的消息实体
         * @param errMsg 错误信息
         */
        void onFailure(BlockMessageEntity entity, String errMsg);
    }

    /**
     * @param entity   消息实体
     * @param userSign 签名
     */
    public void blockMessage(BlockMessageEntity entity, String userSign, BlockMessageCallback callback) {
        // entity.getId() is parsed with Integer.parseInt before the request is built, so a value
        // such as "12a" throws NumberFormatException to the caller and no callback fires; the
        // listener's own id argument is not used.
        CircleRequests.getInstance().deleteBlockMessage(new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject jsonObject, int id) {
                // 解析
                final LogicResult<String> logicResult = ResponseParser.getInstance().parseStandard(jsonObject);

                if (logicResult.isSuccess()) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(entity);
                        }
                    });
                } else {
                    // A server-side rejection reports the parser's message, while a transport
                    // failure below reports getCommonErrString instead; both reach onFailure with
                    // the same entity.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(entity, logicResult.getMessage());
                        }
                    });
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError, int id) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(entity, getCommonErrString(volleyError));
                    }
                });
            }
        }, Integer.parseInt(entity.getId()), 0, userSign);
    }

    /**
     * Holder idiom: the instance is built on first access to this class, and class initialization
     * ensures only one is created.
     */
    private static class InstanceHolder {
        private static BlockMessageApi instance = new BlockMessageApi();
    }
}
