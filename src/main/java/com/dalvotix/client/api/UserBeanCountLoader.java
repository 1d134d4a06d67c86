/*
 * Queries a user's bean count with FollowApi.queryUserBill and reports it to a BeanCountCallback.
 * After the standard envelope check, the number field of the data object is delivered. A missing
 * data object gives a fixed failure text, a non-success envelope gives the envelope's message, and
 * a network error gives a Volley-derived message. Every callback call is posted through
 * mainHandler, and a holder class creates the single instance lazily.
 */
package com.dalvotix.client.api;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.jalratia.wsing.json.ResponseParser;
import com.dalvotix.client.live_audio.net.FollowApi;

import org.json.JSONObject;

public class UserBeanCountLoader extends BaseLogic {

    private UserBeanCountLoader() {

    }

    private static class SingletonHolder {
        private static UserBeanCountLoader INSTANCE = new UserBeanCountLoader();
    }


    public static UserBeanCountLoader getInstance() {
        return UserBeanCountLoader.SingletonHolder.INSTANCE;
    }

    /**
     * 0 is forwarded as queryUserBill's first argument, and userId selects whose bill is queried.
     */
    public void loadBeanCount(String userId, final BeanCountCallback callback) {
        FollowApi.getInstance().queryUserBill(0, userId, new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject responseJson, int requestCode) {
                LogicResult logicResult = ResponseParser.getInstance().parseStandard(responseJson);
                if (logicResult.isSuccess()) {
                    final JSONObject data = responseJson.optJSONObject("data");
                    if (data != null) {
                        UserBeanCountLoader.this.mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // optInt with a default of 0 means that a missing or non-numeric
                                // number field reports 0 beans rather than a failure.
                                callback.onSuccess(data.optInt("number",0));
                            }
                        });
                    } else {
                        // A success envelope without a data object is still reported as a failure.
                        UserBeanCountLoader.this.mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailed("获取音豆失败");
                            }
                        });
                    }
                } else {
                    UserBeanCountLoader.this.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailed(logicResult.getMessage());
                        }
                    });
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError, int requestCode) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailed(getCommonErrString(volleyError));
                    }
                });
            }
        });
    }

    public interface BeanCountCallback {
        void onSuccess(int beanCount);

        void onFailed(String message);
    }
}
