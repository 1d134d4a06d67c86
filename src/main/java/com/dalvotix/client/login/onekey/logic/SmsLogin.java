/*
 * Requests an SMS verification code and then logs in with it, reporting each outcome to the
 * callback as a plain integer code. Requests use actionId 1 for the code and 2 for the login. The
 * handlers map these to 1 for code sent, 2 for code failed, 3 for logged in, 4 for login failed
 * and 5 for registration needed. Server-side and transport failures share the same codes.
 */
package com.dalvotix.client.login.onekey.logic;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.http.JsonResponseListener;
import com.jalratia.wsing.http.ResponseParser;
import com.zaltatro.common.player.PlayerController;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.login.config.LoginResult;
import com.dalvotix.client.login.onekey.entity.RegEntity;
import com.dalvotix.client.service.BackgroundSerivce;
import com.dalvotix.client.util.GsonUtil;

import org.json.JSONObject;

/**
 * @Description:  验证码登陆逻辑
 */
public class SmsLogin extends BaseLogic implements JsonResponseListener{
    public SmsLogin(String TAG, LogicCallback callback) {
        super(TAG, callback);
    }
    /*
    获取验证码
     */
    public void sendVerifyCode(String no){
        // kind is fixed at 0, and actionId 1 routes the reply to case 1.
        LoginApi.getInstance().requestVerifyCode(this,no,0,1,tag);
    }
    /*
    提交验证码登陆
     */
    public void loginByCaptcha(String mobile,String code){
        // actionId 2 routes the reply to case 2.
        LoginApi.getInstance().loginByCaptcha(this,mobile,code,2,tag);
    }
    @Override
    public void onResponseJson(JSONObject jsonObject, int actionId) {
        LogicResult result = ResponseParser.getInstance().parse(jsonObject);
        switch (actionId){
            case 1:
                if(result.isSuccess()) {
                    logicCallback(result,1);
                }else {
                    logicCallback(result,2);
                }
                break;
            case 2:
                if(result.isSuccess()){
                    JSONObject data = jsonObject.optJSONObject("data");
                    // An empty or missing sign marks a number with no account; data is returned as
                    // a RegEntity through returnObject with code 5, so the caller can continue
                    // with registration.
                    String signTemp = data.optString("sign");
                    if(signTemp.isEmpty()){ //注册登陆
                        RegEntity regEntity = GsonUtil.getInstall().fromJson(jsonObject.optString("data"),RegEntity.class);
                        result.setReturnObject(regEntity);
                        logicCallback(result,5);
                    }else {//登录
                        int id = data.optInt("userid");
                        String sign = data.optString("sign");
                        // The background service and player refresh run only when the flag is
                        // false; code 3 fires either way, with sign in str1 and userid in arg1.
                        if(!LoginResult.isBackgroundDisabled){
                            BackgroundSerivce.startUserLogin(MyApplication.getContext(),sign,id,"","",false);
                            PlayerController.setCurrentSong(PlayerController.fetchCurrentSong());
                        }

                        result.setStr1(sign);
                        result.setArg1(id);
                        logicCallback(result,3);
                    }

                }else {
                    logicCallback(result,4);
                }
                break;
        }
    }

    @Override
    public void onErrorResponse(VolleyError error, int actionId) {
        // Transport errors map to the same codes as server-side failures: 2 for the code request
        // and 4 for the login.
        switch (actionId){
            case 1:
                logicCallback(getCommonErrString(error),2);
                break;
            case 2:
                logicCallback(getCommonErrString(error),4);
                break;
        }
    }
}
