/*
 * Follows and unfollows users, follows a batch of users at once, and checks follow status. Each
 * operation sends an API request whose listener passes the result to a caller-supplied listener
 * through mainHandler. follow and unfollow both call MyHomeApi.setFollowState with the login sign
 * and an action string. Both start BackgroundSerivce.startAddUser when the reply carries both
 * userid and follow. In the branches that report a completed change, they set the new state on
 * every still-live CareView in the shared careViews list, at the same position. followAll sends a
 * batch request with the stored user sign. getFollowStatus sends checkFollow for one target, but
 * only when the user is logged in and has a sign.
 */
package com.dalvotix.client.api;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.jalratia.wsing.json.ResponseParser;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.live_audio.net.FollowApi;
import com.dalvotix.client.login.LoginLocalStore;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.myhome.visitor.MyHomeApi;
import com.dalvotix.client.service.BackgroundSerivce;
import com.dalvotix.client.widget.business.CareView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关注模块
 */
public class FollowManager extends BaseLogic {

    /**
     * Weak references let the views in this list be garbage-collected without being removed from
     * it; entries whose view is gone are skipped during updates. In this class the list is only
     * read, inside Runnables posted to mainHandler.
     */
    ArrayList<WeakReference<CareView>> careViews = new ArrayList<>();

    private FollowManager() {

    }

    /**
     * Holder idiom: the single FollowManager, and with it careViews, is created on the first
     * getInstance call.
     */
    private static class SingletonHolder {
        private static FollowManager INSTANCE = new FollowManager();
    }


    public static FollowManager getInstance() {
        return SingletonHolder.INSTANCE;
    }


    /**
     * position is passed into the request and handed back to the callback and to the views, so a
     * list screen can match the reply to its row; targetId is the user to follow.
     */
    public void follow(final int position, final String targetId, final FollowCallback callback) {
        MyHomeApi.getInstance().setFollowState(new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject responseJson, int requestCode) {
                final LogicResult parseStandard = ResponseParser.getInstance().parseStandard(responseJson);
                if (parseStandard.isSuccess()) {
                    final JSONObject data = responseJson.optJSONObject("data");
                    // A data length of 0 means an empty object, which is reported as a follow
                    // failure.
                    if (data.length() == 0) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailed(position, "关注失败");
                            }
                        });
                        return;
                    }
                    boolean userIdIsNull = data.isNull("userid");
                    boolean followIsNull = data.isNull("follow");
                    final String userid = data.optString("userid");
                    // isNull is true for a missing key as well as for JSON null. If either field
                    // is absent, the method returns here without starting the service or calling
                    // the callback.
                    if (followIsNull || userIdIsNull) {return;}

                    // startAddUser runs on the listener's thread, before the success callback is
                    // posted.
                    BackgroundSerivce.startAddUser(MyApplication.getContext(), userid);

                    FollowManager.this.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(position);
                            //同时更新其它控件
                            if (careViews == null) {return;}
                            for (int i = 0; i < careViews.size(); i++) {
                                // get() returns null once the CareView has been collected; such
                                // entries stay in the list and are skipped.
                                CareView careView = careViews.get(i).get();
                                if (careView == null) {
                                    continue;
                                }
                                // true marks the user as followed at this position; unfollow makes
                                // the same call with false.
                                careView.setFollowState(position, true);
                            }
                        }
                    });
                } else {
                    FollowManager.this.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailed(position, parseStandard.getMessage());
                        }
                    });
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError, int requestCode) {
                FollowManager.this.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailed(position, BaseLogic.getCommonErrString(volleyError));
                    }
                });
            }
        }, UserApi.getLoginSign(MyApplication.getContext()), position, "follow", 0, targetId);
    }


    /**
     * Sends the same request as follow but with the action "deletefollow". The presence of userid
     * and follow in the reply then picks one of three outcomes.
     */
    public void unfollow(final int position, String targetId, final UnfollowCallback callback) {
        MyHomeApi.getInstance().setFollowState(new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject responseJson, int requestCode) {
                final LogicResult parseStandard = ResponseParser.getInstance().parseStandard(responseJson);
                if (parseStandard.isSuccess()) {
                    final JSONObject data = responseJson.optJSONObject("data");
                    if (data.length() == 0) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailed(position, "取消关注失败");
                            }
                        });
                        return;
                    }
                    boolean userIdIsNull = data.isNull("userid");
                    boolean followIsNull = data.isNull("follow");
                    final String userid = data.optString("userid");
                    // With both userid and follow present, only BackgroundSerivce.startAddUser
                    // runs, and no callback is posted.
                    if (!followIsNull && !userIdIsNull) {
                        BackgroundSerivce.startAddUser(MyApplication.getContext(), userid);
                    } else if (!userIdIsNull) {
                        FollowManager.this.mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess(position);
                                //同时更新其它控件
                                if (careViews != null) {
                                    for (int i = 0; i < careViews.size(); i++) {
                                        CareView careView = careViews.get(i).get();
                                        if (careView == null) {
                                            continue;
                                        }
                                        careView.setFollowState(position, false);
                                    }
                                }
                            }
                        });
                    } else {
                        // With userid null, success is reported but no CareView is updated.
                        FollowManager.this.mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess(position);
                            }
                        });
                    }
                } else {
                    FollowManager.this.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A non-success envelope reports this fixed text, not the server's
                            // message.
                            callback.onFailed(position, "取消关注失败");
                        }
                    });
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError, int requestCode) {
                FollowManager.this.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailed(position, BaseLogic.getCommonErrString(volleyError));
                    }
                });

            }
        }, UserApi.getLoginSign(MyApplication.getContext()), position, "deletefollow", 0, targetId);

    }

    /**
     * 一键关注
     */
    public void followAll(String userId, String ids, final AllFollowCallback callback) {
        // This sign comes from LoginLocalStore.getUserSign, whereas follow and unfollow use
        // UserApi.getLoginSign. userId, the sign, 1 and the ids string are forwarded as given to
        // batchFollow.
        final String sign = new LoginLocalStore(MyApplication.getContext()).getUserSign(MyApplication.getContext());
        FollowApi.getInstance().batchFollow(userId, sign, 1, ids, new JsonResponseListener2() {
            @Override
            public void onResponseJson(final JSONObject responseJson, int requestCode) {
                // Unlike the other methods here, the envelope is logged and parsed inside the
                // posted Runnable, so the logging, the parsing and the callback all run through
                // mainHandler.
                FollowManager.this.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        KGLog.d("allFollow :" + responseJson.toString());
                        ResponseParser instance = ResponseParser.getInstance();
                        LogicResult logicResult = instance.parseStandard(responseJson);
                        if (logicResult.isSuccess()) {
                            callback.onSuccess();
                        } else {
                            callback.onFailed(logicResult.getMessage());
                        }
                    }
                });
            }

            @Override
            public void onErrorResponse(VolleyError volleyError, int requestCode) {
                FollowManager.this.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailed(BaseLogic.getCommonErrString(volleyError));
                    }
                });
            }
        });

    }

    public void getFollowStatus(final int position, String targetId, final FollowStatusListener callback) {
        // When the user is not logged in, or when the sign is empty, the method returns before any
        // request is sent, and the listener is never called.
        if (!MyApplication.getInstance().isLogin) {return;}

        String sign = UserApi.getLoginSign(MyApplication.getContext());
        if (TextUtils.isEmpty(sign)) {return;}

        MyHomeApi.getInstance().checkFollow(new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject responseJson, int requestCode) {
                try {
                    LogicResult logicResult = ResponseParser.getInstance().parseStandard(responseJson);
                    if (logicResult.isSuccess()) {
                        // getJSONObject and getInt throw JSONException when data or follow is
                        // missing or of the wrong type, and the catch below handles that
                        // exception.
                        final JSONObject jsonObject = responseJson.getJSONObject("data");
                        if (jsonObject.length() == 0) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // An empty data object is reported as a failure with the
                                    // envelope's message, even though the envelope reported
                                    // success.
                                    callback.onFollowStatusFailed(position,logicResult.getMessage());
                                }
                            });
                            return;
                        }
                        // The raw follow integer is handed to the listener unchanged.
                        final int status = jsonObject.getInt("follow");
                        FollowManager.this.mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFollowStatus(position, status);
                            }
                        });
                    } else {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFollowStatusFailed(position, logicResult.getMessage());
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    //json解析错误
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError, int requestCode) {
                FollowManager.this.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFollowStatusFailed(position,getCommonErrString(volleyError));
                    }
                });
            }
        }, position, sign, 1, targetId);
    }

    /**
     * FollowCallback and UnfollowCallback have the same shape. position echoes the value the
     * caller passed to follow or unfollow.
     */
    public interface FollowCallback {
        void onSuccess(int position);

        void onFailed(int position, String message);
    }


    public interface UnfollowCallback {
        void onSuccess(int position);

        void onFailed(int position, String message);
    }

    public interface AllFollowCallback {
        void onSuccess();

        void onFailed(String message);
    }

    public interface FollowStatusListener {
        void onFollowStatus(int position, int followStatus);//接口请求成功回调

        void onFollowStatusFailed(int position,String msg);//接口请求失败回调
    }


}
