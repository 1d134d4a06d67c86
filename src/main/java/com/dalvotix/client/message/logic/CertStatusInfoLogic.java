/*
 * Wraps three server calls about a user (certification status, settlement permission and profile)
 * behind a lazily created shared instance, and turns each JSON reply into a typed callback. Each
 * listener posts its work to mainHandler, parses the reply with ResponseParser.parseStandard,
 * checks the data object and then calls the caller's callback. The certification and settlement
 * flows call onDestroy after every reply, which clears the shared instance so the next getInstance
 * builds a new one. getUserInfo never calls onDestroy and instead stores a parsed user in a
 * UserCache.
 */
package com.dalvotix.client.message.logic;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.jalratia.wsing.json.ResponseParser;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.database.UserCache;
import com.dalvotix.client.inducted.apply.InductedApiClient;
import com.dalvotix.client.model.User;
import com.dalvotix.client.myhome.visitor.MyHomeApi;
import com.dalvotix.client.parser.SongParser;

import org.json.JSONException;
import org.json.JSONObject;

public class CertStatusInfoLogic extends BaseLogic {
    private final String TAG ="CertStatusInfoLogic";
    /**
     * Created on demand by getInstance and set back to null by onDestroy.
     */
    private static CertStatusInfoLogic instance;
    private CertStatusInfoLogic() {
    }

    /**
     * Builds a new object if none exists or if onDestroy has cleared the field. A caller holding
     * an older reference may therefore hold a different object from the one returned next.
     */
    public static CertStatusInfoLogic getInstance() {
        if (instance == null) {
            instance = new CertStatusInfoLogic();
        }
        return instance;
    }

    /**
     * Requests the user's certification record and reports its Status through the callback. The
     * sign, the literal 1 and userId are passed to getUserCert after the listener.
     */
    public void getCertificationInfo(String sign,String userId,CertStatusCallback callback){
        MyHomeApi.getInstance().getUserCert(new JsonResponseListener2() {
            @Override
            public void onResponseJson(final JSONObject json, int reqId) {
                // The reply is handled inside a Runnable posted to mainHandler, so the callback
                // runs on the thread that owns that handler.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            KGLog.d(TAG,"getCertificationInfo :" + json.toString());
                            LogicResult result = ResponseParser.getInstance().parseStandard(json);
                            if(result.isSuccess()){
                                JSONObject data = json.optJSONObject("data");
                                // A success reply whose data is missing or is an empty object
                                // counts as a failure, reported with the parser's message.
                                if(data!=null && data.length()!=0){
                                    // If the data object has no Status key, onSuccess receives
                                    // -99.
                                    int status = data.optInt("Status",-99);
                                    callback.onSuccess(status);
                                }else{
                                    callback.onFailure(-99,result.getMessage());
                                    onDestroy();
                                }
                            }else{
                                callback.onFailure(-99,result.getMessage());
                            }
                        }finally {
                            // The finally block runs on every path out of the try, so the shared
                            // instance is cleared after each reply, even when the callback throws.
                            onDestroy();
                        }
                    }
                });
            }

            @Override
            public void onErrorResponse(final VolleyError error, int reqId) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Network errors also report code -99, with text from getCommonErrString.
                        callback.onFailure(-99, getCommonErrString(error));
                        onDestroy();
                    }
                });
            }
        }, sign, 1,userId);
    }

    /**
     * Makes the same request and checks as getCertificationInfo, but also hands the caller the
     * LogicResult carrying the update hints.
     */
    public void getCertificationDetail(String sign,String userId,CertInfoCallback callback){
        MyHomeApi.getInstance().getUserCert(new JsonResponseListener2() {
            @Override
            public void onResponseJson(final JSONObject json, int reqId) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            KGLog.d(TAG,"getCertificationInfo :" + json.toString());
                            LogicResult result = ResponseParser.getInstance().parseStandard(json);
                            if(result.isSuccess()){
                                JSONObject data = json.optJSONObject("data");
                                if(data!=null && data.length()!=0){
                                    int status = data.optInt("Status",-99);
                                    // NeedUpdateAuth goes into arg1 (0 when absent) and
                                    // NeedUpdateMsg into str1 (empty when absent). The callback
                                    // reads both from the result object.
                                    result.setArg1(data.optInt("NeedUpdateAuth",0));
                                    result.setStr1(data.optString("NeedUpdateMsg",""));
                                    callback.onSuccess(status,result);
                                }else{
                                    callback.onFailure(-99,result.getMessage());
                                    onDestroy();
                                }
                            }else{
                                callback.onFailure(-99,result.getMessage());
                            }
                        }finally {
                            onDestroy();
                        }
                    }
                });
            }
            @Override
            public void onErrorResponse(final VolleyError error, int reqId) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(-99, getCommonErrString(error));
                        onDestroy();
                    }
                });
            }
        }, sign, 1,userId);
    }
    //检查指定id的用户是否允许结算
    public void checkSettleLimit(int userId,final SettleLimitCallback settleLimitCallback){
            // Sends the user id, a literal 1 and tag, with the listener as the second argument,
            // unlike the MyHomeApi calls.
            InductedApiClient.getInstance().checkSettleLimit(userId, new JsonResponseListener2() {
                @Override
                public void onResponseJson(final JSONObject json, int reqId) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                KGLog.d(TAG,"checkMusicianSettleLimit :" + json.toString());
                                LogicResult result = ResponseParser.getInstance().parseStandard(json);
                                if(result.isSuccess()){
                                    JSONObject data = json.optJSONObject("data");
                                    // A reply that is not successful, has no data, or has an
                                    // allow_settle other than 1 falls through to onFailure. A
                                    // missing key reads as 0, so data {} ends in onFailure with
                                    // the parser's message.
                                    if(data != null){
                                        int allowSettle = data.optInt("allow_settle");
                                        // allow_settle=1 时可以结算
                                        if(allowSettle==1){
                                            settleLimitCallback.onAllowed();
                                            // Returning from inside the try still runs the finally
                                            // block, so onDestroy is also called after onAllowed.
                                            return;
                                        }
                                    }
                                }
                                settleLimitCallback.onFailure(-99,result.getMessage());
                            }finally {
                                onDestroy();
                            }
                        }
                    });
                }

                @Override
                public void onErrorResponse(final VolleyError error, int reqId) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            settleLimitCallback.onFailure(-99,getCommonErrString(error));
                            onDestroy();
                        }
                    });
                }
            },1,tag);
    }
    /**
     * Fetches the user's profile, parses it into a User and caches it. This flow never calls
     * onDestroy, so the shared instance outlives it.
     */
    public void getUserInfo(int userId,String token,final UserInfoCallback callback){
        MyHomeApi.getInstance().getUserInfo(new JsonResponseListener2() {
            @Override
            public void onResponseJson(final JSONObject json, int reqId) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        KGLog.d("getUserInfo :" + json.toString());
                        LogicResult result = ResponseParser.getInstance().parseStandard(json);
                        if(result.isSuccess()){
                            try {
                                // getJSONObject throws when data is missing or is not an object.
                                // The catch only prints the trace, and control then reaches
                                // onFailure below.
                                JSONObject jsonObject = json.getJSONObject("data");
                                if(jsonObject.length()!= 0){
                                    User user = SongParser.parseUser(jsonObject);
                                 if(user!=null){
                                     callback.onSuccess(user);
                                     // Caching happens after onSuccess, so the callback sees the
                                     // user before it is written to the client_user_cache8 store.
                                     UserCache userCache = new UserCache(MyApplication.getContext(), "client_user_cache8");
                                     userCache.saveUser(user);
                                 }
                                 // This return is reached whether or not a user was parsed. A null
                                 // parse therefore ends the handler with neither callback method
                                 // called.
                                 return;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // Reached for a non-success reply, an empty data object or a JSON error.
                        // The message comes from the parsed result.
                        callback.onFailure(result.getMessage());
                    }
                });
            }
            @Override
            public void onErrorResponse(final VolleyError error, int reqId) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(getCommonErrString(error));
                    }
                });
            }
        },userId,1,token);
    }
    /**
     * Runs the base-class cleanup, then drops the static reference so getInstance starts over.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        KGLog.d(TAG,"onDestroy");
        instance = null;
    }
    public interface CertStatusCallback{
        /***
         * 认证状态请求成功时回调
         * @param certStatus 服务端返回的认证状态
         */
        void onSuccess(int certStatus);
        /**
         * errorCode is -99 on every failure path in this class.
         */
        void onFailure(int errorCode,String errMsg);
    }
    public interface CertInfoCallback{
        /***
         * 用户的认证信息
         */
        void onSuccess(int certStatus,LogicResult result);
        /**
         * Receives -99 on every failure, with either the parser's message or getCommonErrString
         * text.
         */
        void onFailure(int errorCode,String errMsg);
    }
    public interface UserInfoCallback{
        void onSuccess(User user);
        /**
         * errMsg is either the parser's message or the text from getCommonErrString.
         */
        void onFailure(String errMsg);
    }
    public interface SettleLimitCallback{
        /**
         * Called only when the reply succeeds and data.allow_settle equals 1.
         */
        void onAllowed();
        void onFailure(int errorCode,String errMsg);
    }
}
