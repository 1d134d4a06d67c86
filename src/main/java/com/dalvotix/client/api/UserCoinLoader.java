/*
 * Fetches a user's coin information with FollowApi.showWealth, using the caller's token and
 * userId, and reports it to a UserCoinCallback. The listener does not use ResponseParser; it maps
 * the whole response text with Gson into a UserCoinInfoEntity and passes on its data part. A null
 * entity, a null data part or a network error leads to onFailed. Every callback call is posted
 * through mainHandler, and a holder class creates the single instance lazily.
 */
package com.dalvotix.client.api;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.dalvotix.client.live_audio.entity.UserCoinInfoEntity;
import com.dalvotix.client.live_audio.net.FollowApi;
import com.dalvotix.client.util.GsonUtil;

import org.json.JSONObject;

public class UserCoinLoader extends BaseLogic {

    private UserCoinLoader() {

    }

    private static class SingletonHolder {
        private static UserCoinLoader INSTANCE = new UserCoinLoader();
    }


    public static UserCoinLoader getInstance() {
        return UserCoinLoader.SingletonHolder.INSTANCE;
    }

    /**
     * The 0 between token and userId is forwarded unchanged to showWealth.
     */
    public void loadUserCoins(String token, String userId, final UserCoinCallback callback) {
        FollowApi.getInstance().showWealth(token, 0, userId, new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject responseJson, int requestCode) {

                LogicResult logicResult = new LogicResult();
                // The JSON text is trimmed before Gson reads it.
                String jsonData = responseJson.toString().trim();
                if (!TextUtils.isEmpty(responseJson.toString())) {
                    // Success depends on Gson producing an object with a data part; otherwise
                    // onFailed is called.
                    final UserCoinInfoEntity weathBean = GsonUtil.getInstall().fromJson(jsonData, UserCoinInfoEntity.class);
                    if (weathBean != null && weathBean.getData() != null) {
                        UserCoinLoader.this.mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Only the inner DataBean reaches the caller; the rest of the
                                // entity is dropped.
                                callback.onSuccess(weathBean.getData());
                            }
                        });
                    } else {
                        UserCoinLoader.this.mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // This same fixed message is used for a null entity, a null data
                                // part and the outer else branch.
                                callback.onFailed("获取用户金豆数失败!");
                            }
                        });
                    }
                } else {
                    UserCoinLoader.this.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailed("获取用户金豆数失败!");
                        }
                    });
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError, int requestCode) {
                UserCoinLoader.this.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // getCommonErrString turns the Volley error into the failure text.
                        callback.onFailed(getCommonErrString(volleyError));
                    }
                });
            }
        });
    }

    /**
     * onSuccess receives the inner DataBean rather than the whole UserCoinInfoEntity.
     */
    public interface UserCoinCallback {
        void onSuccess(UserCoinInfoEntity.DataBean dataBean);

        void onFailed(String message);
    }
}
