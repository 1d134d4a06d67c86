/*
 * Sends MusicianTaskApi.drawMusicianBean for one songVoteId. On success it broadcasts the returned
 * number through EventBus as an UpdateBeanEvent before calling the TaskUpdateCallback. Parsing
 * with parseStandard happens in the listener, while the event post and all callbacks run inside
 * runnables handed to the inherited mainHandler. One shared instance is created lazily by the
 * holder class.
 */
package com.dalvotix.client.api;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.jalratia.wsing.json.ResponseParser;
import com.dalvotix.client.myhome.musiciantask.api.MusicianTaskApi;
import com.dalvotix.client.myhome.musiciantask.entity.UpdateBeanEvent;
import com.ypy.eventbus.EventBus;

import org.json.JSONObject;

/**
 * 音乐人任务更新逻辑类。
 */
public class MusicianTaskUpdateApi extends BaseLogic{

    private MusicianTaskUpdateApi() {
    }

    public static MusicianTaskUpdateApi getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * 更新任务数据接口。
     */
    public interface TaskUpdateCallback {
        /**
         * 更新任务成功。
         * @param message 成功信息
         */
        void onSuccess(String message);

        /**
         * 更新任务失败。
         * @param errMsg 错误信息
         */
        void onFailure(String errMsg);
    }

    /**
     * @param songVoteId 任务相关ID
     * @param userSign   签名
     * @param callback 回调接口
     */
    public void updateTask(int songVoteId, String userSign, TaskUpdateCallback callback) {
        // The request takes songVoteId, a fixed 0 and userSign; the response listener is passed
        // first.
        MusicianTaskApi.getInstance().drawMusicianBean(new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject jsonObject, int i) {
                final LogicResult<String> logicResult = ResponseParser.getInstance().parseStandard(jsonObject);

                if (logicResult.isSuccess()) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // optInt returns 0 when "data" is missing or not numeric, so a reply
                            // of {"data": 15} posts UpdateBeanEvent(15), while one without "data"
                            // still posts UpdateBeanEvent(0) rather than skipping the event.
                            int value = jsonObject.optInt("data");
                            // 通知豆数更新
                            EventBus.getDefault().post(new UpdateBeanEvent(value));
                            // The event is posted before onSuccess, so subscribers see the new
                            // value ahead of the caller's own success handling.
                            callback.onSuccess(logicResult.getMessage());
                        }
                    });
                } else {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A server-side rejection posts no UpdateBeanEvent; only the failure
                            // callback runs.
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
                        callback.onFailure(getCommonErrString(volleyError));
                    }
                });
            }
        }, songVoteId, 0, userSign);
    }

    /**
     * Holder class whose initialization creates the single shared instance on first getInstance
     * call.
     */
    private static class InstanceHolder{
        private static MusicianTaskUpdateApi instance = new MusicianTaskUpdateApi();
    }
}
