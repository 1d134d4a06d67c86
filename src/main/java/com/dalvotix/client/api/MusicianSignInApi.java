/*
 * Sends the sign-in request through MusicianTaskApi.signIn and relays the outcome to a
 * TaskCallback. The reply goes through parseStandard. On success and on a server-side failure the
 * parser's message is passed on, while a network error is turned into text by getCommonErrString.
 * Each callback is posted to the inherited mainHandler. One instance is created lazily and shared
 * through getInstance.
 */
package com.dalvotix.client.api;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.jalratia.wsing.json.ResponseParser;
import com.dalvotix.client.myhome.musiciantask.api.MusicianTaskApi;

import org.json.JSONObject;

/**
 * 音乐人任务请求逻辑处理。
 */
public class MusicianSignInApi extends BaseLogic{

    private MusicianSignInApi() {
    }

    public static MusicianSignInApi getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * 任务请求回调接口。
     */
    public interface TaskCallback {
        /**
         * 请求成功回调。
         *
         * @param message 成功信息
         */
        void onSuccess(String message);

        /**
         * 请求失败回调。
         *
         * @param errMsg 错误信息
         */
        void onFailure(String errMsg);
    }

    /**
     * 发起任务请求。
     * @param userSign 签名
     * @param callback 回调接口
     */
    public void requestTasks(String userSign, TaskCallback callback) {
        // Despite the method name, no task list is parsed; only the parsed message reaches the
        // callback, and the request is sent with 0 and userSign as its trailing arguments.
        MusicianTaskApi.getInstance().signIn(new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject jsonObject, int i) {
                // 解析
                final LogicResult<String> logicResult = ResponseParser.getInstance().parseStandard(jsonObject);

                if (logicResult.isSuccess()) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Success delivers the parser's message text, not any payload from the
                            // reply.
                            callback.onSuccess(logicResult.getMessage());
                        }
                    });
                } else {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(logicResult.getMessage());
                        }
                    });
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError, int i) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Transport errors never carry a parsed message, so the text comes from
                        // getCommonErrString.
                        callback.onFailure(getCommonErrString(volleyError));
                    }
                });
            }
        }, 0, userSign);
    }

    /**
     * Lazily built single instance; class initialization guarantees it is created once.
     */
    private static class InstanceHolder{
        private static MusicianSignInApi instance = new MusicianSignInApi();
    }
}
