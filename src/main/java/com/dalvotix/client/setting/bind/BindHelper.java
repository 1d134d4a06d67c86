/*
 * Static calls for the account-binding endpoints under AppConfig.BASE_URL, plus helpers that pass
 * arguments to fragments hosted by BindAccountActivity. Each request builds an ordered parameter
 * map and calls ApiClient, then blocks until it returns. Most requests go through postRequest,
 * which turns the response into a BindAuthCodeResult. checkBindStatus and bindWeibo fill a
 * BindInfo instead, and checkBindCode also pulls out a verifyCode. The show methods pack a Bundle
 * whose keys BindFragment reads back, then call showFragment on the activity, which must be a
 * BindAccountActivity.
 */
package com.dalvotix.client.setting.bind;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.zaltatro.framework.component.base.AppException;
import com.dalvotix.client.AppConfig;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.exception.ServerException;
import com.dalvotix.client.exception.TaggedException;
import com.dalvotix.client.net.ApiClient;
import com.dalvotix.client.net.ApiResponse;
import com.dalvotix.client.net.JsonResponse;
import com.dalvotix.client.setting.entity.BindInfo;
import com.dalvotix.client.util.ToolUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BindHelper {

    /**
     * Parameters are posted in insertion order because the map is a LinkedHashMap. Failures come
     * back inside the BindAuthCodeResult, never as exceptions.
     */
    public static BindAuthCodeResult sendBindCode(int operateType, String sign, CharSequence par,String eventId) {
        // BindFragment passes its bindType as operateType and the typed address or number as par.
        String requestUrl = AppConfig.BASE_URL + "user/sendbindcode";
        LinkedHashMap<String, Object> paramMap = new LinkedHashMap<>();
        paramMap.put("sign", sign);
        paramMap.put("operateType", operateType);
        paramMap.put("par", par);
        paramMap.put("eventId", eventId);
        return postRequest(requestUrl, paramMap);
    }

    /**
     * Sends the code the user entered together with the phone number. Success and error messages
     * follow postRequest's rules.
     */
    public static BindAuthCodeResult bindMobile(String sign,CharSequence checkcode,CharSequence phoneNumber) {
        String requestUrl = AppConfig.BASE_URL + "user/bindmobile";
        LinkedHashMap<String, Object> paramMap = new LinkedHashMap<>();
        paramMap.put("sign",sign);
        paramMap.put("checkCode",checkcode);
        paramMap.put("mobile",phoneNumber);
        return postRequest(requestUrl,paramMap);
    }

    /**
     * isRequestSuccess stays false unless the response is ok and parsing finishes. Any caught
     * exception returns the freshly built BindInfo.
     */
    public static BindInfo checkBindStatus(String sign){
        String requestUrl = AppConfig.BASE_URL + "user/CheckBindNew";
        LinkedHashMap<String, Object> paramMap = new LinkedHashMap<>();
        paramMap.put("sign",sign);
        BindInfo bindInfo = new BindInfo();
        try {
            ApiResponse apiResponse = ApiClient.requestApi(requestUrl,paramMap);
            if(apiResponse.isOk()){
                String response1 = apiResponse.getData();
                JSONObject jsonObject = new JSONObject(response1);
                JSONObject email = jsonObject.optJSONObject("email");
                JSONObject weibo = jsonObject.optJSONObject("weibo");
                JSONObject mobile = jsonObject.optJSONObject("mobile");
                // Any nonzero status counts as bound, so status 2 gives true. A missing status
                // reads as 0 through optInt and gives false. The same rule applies to mobile and
                // weibo.
                if(email.optInt("status") == 0){
                    bindInfo.bindEmail = false;
                }else{
                    bindInfo.bindEmail = true;
                }
                if(mobile.optInt("status") == 0){
                    bindInfo.bindMobile = false;
                }else {
                    bindInfo.bindMobile = true;
                }
               // optString yields an empty string when "value" is absent.
               bindInfo.email = email.optString("value");
               bindInfo.phoneNum = mobile.optString("value");
                if(weibo.optInt("status") == 0){
                    bindInfo.bindWeibo = false;
                }else{
                    bindInfo.bindWeibo = true;
                }
                bindInfo.isRequestSuccess = true;
            }
        } catch (ServerException e) {
            e.printStackTrace();
        } catch (AppException e) {
            e.printStackTrace();
        }catch (JSONException e) {
            e.printStackTrace();
        }
        return bindInfo;
    }

    /**
     * Uses ApiClient.requestWithType and a JsonResponse instead of requestApi. The eventId is sent
     * under the key "command".
     */
    public static BindInfo bindWeibo(String sign,String weiboId,String weiboNickname,String eventId){
        String requestUrl = AppConfig.BASE_URL + "FriendsChain/BindWeibo";
        LinkedHashMap<String, Object> paramMap = new LinkedHashMap<>();
        paramMap.put("sign",sign);
        paramMap.put("openid",weiboId);
        try {
            // The nickname is sent URL-encoded as UTF-8. If encoding throws, openName is left out
            // of the map.
            paramMap.put("openName", URLEncoder.encode(weiboNickname, "utf-8"));
        } catch (UnsupportedEncodingException e) {
        }
        paramMap.put("command", eventId);

        BindInfo bindInfo = new BindInfo();
        try {
            JsonResponse apiResponse = ApiClient.requestWithType(requestUrl,paramMap, 2);
            // A null response or a caught exception returns the default BindInfo, with bindWeibo
            // and message left unset.
            if(apiResponse != null){
                if(apiResponse.isSuccess()){
                    bindInfo.bindWeibo = true;
                }else{
                    bindInfo.bindWeibo = false;
                    bindInfo.message = apiResponse.getMessage();
                }
            }
        } catch (TaggedException e) {
            e.printStackTrace();
        } catch (AppException e) {
            e.printStackTrace();
        }
        return bindInfo;
    }

    /**
     * Sends operateType and sendType. The result is built by postRequest.
     */
    public static BindAuthCodeResult sendCheckBindCode(String sign,int operateType,int sendType){
        String requestUrl = AppConfig.BASE_URL + "user/sendcheckbindcode";
        LinkedHashMap<String, Object> paramMap = new LinkedHashMap<>();
        paramMap.put("sign", sign);
        paramMap.put("operateType", operateType);
        paramMap.put("sendType", sendType);
        return postRequest(requestUrl, paramMap);
    }

    /**
     * Returns a two-element array: index 0 is the BindAuthCodeResult, and index 1 is the verifyCode
     * string from the response, or null unless the call succeeded.
     */
    public static Object[] checkBindCode(String sign,int operateType,CharSequence verifycode){
        // Follows postRequest's rules but also parses the data JSON. getString throws
        // JSONException when verifyCode is absent, which skips to the network-status message
        // below.
        String requestUrl = AppConfig.BASE_URL + "user/checkbindcode";
        LinkedHashMap<String, Object> paramMap = new LinkedHashMap<>();
        paramMap.put("sign", sign);
        paramMap.put("operateType", operateType);
        paramMap.put("checkCode", verifycode);
        BindAuthCodeResult result = new BindAuthCodeResult();
        String verifyCode = null;
        try {
            ApiResponse apiResponse = ApiClient.requestApi(requestUrl,paramMap);
            if(apiResponse != null){
                if(apiResponse.isOk()){
                    result.success = true;
                    JSONObject jsonObject = new JSONObject(apiResponse.getData());
                    verifyCode = jsonObject.getString("verifyCode");
                }else{
                    String message = apiResponse.getMessage();
                    if(TextUtils.isEmpty(message)){
                        message = MyApplication.getContext().getString(R.string.server_err);
                    }
                    result.message = message;
                }
                // Returned only when a response arrived. Exceptions fall through to the message
                // chosen by network state.
                return new Object[]{result, verifyCode};
            }
        } catch (ServerException e) {
            e.printStackTrace();
        } catch (AppException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // 无响应或请求出错时，按网络状态给出提示
        result.message = ToolUtils.checkNetwork(MyApplication.getContext()) ? MyApplication.getContext().getString(R.string.other_net_err) : MyApplication.getContext().getString(R.string.err_no_net);
        return new Object[]{result, verifyCode};
    }

    /**
     * Sends verifyCode as "sid" and phone as "mobileno", with the password as given. The result is
     * built by postRequest.
     */
    public static BindAuthCodeResult changePassword(String phone,String verifyCode,String newpassword) throws AppException, ServerException {
        String requestUrl = AppConfig.BASE_URL + "user/changepassword";
        LinkedHashMap<String, Object> paramMap = new LinkedHashMap<String, Object>();
        paramMap.put("sid",verifyCode);
        paramMap.put("mobileno",phone);
        paramMap.put("password",newpassword);
        return postRequest(requestUrl,paramMap);
    }

    //operateType类型：
    //1邮箱
    //2手机
    public static BindAuthCodeResult sendRebindCode(int operateType, String sign, CharSequence par,String checkCode) {
        // Same as sendBindCode except for the endpoint and a checkCode parameter in place of
        // eventId.
        String requestUrl = AppConfig.BASE_URL + "user/sendrebindcode";
        LinkedHashMap<String, Object> paramMap = new LinkedHashMap<>();
        paramMap.put("sign", sign);
        paramMap.put("operateType", operateType);
        paramMap.put("par", par);
        paramMap.put("checkCode", checkCode);
        return postRequest(requestUrl, paramMap);
    }

    /**
     * There are three outcomes. An ok response sets success true and leaves message null. Any
     * other response keeps the server's message, or server_err when it is empty. A null response
     * or a caught ServerException or AppException keeps success false and picks other_net_err when
     * checkNetwork reports a connection, or err_no_net when it does not.
     */
    private static BindAuthCodeResult postRequest(String requestUrl,LinkedHashMap<String,Object> paramMap){
        BindAuthCodeResult result = new BindAuthCodeResult();
        try {
            ApiResponse apiResponse = ApiClient.requestApi(requestUrl,paramMap);
            if(apiResponse != null){
                if(apiResponse.isOk()){
                    result.success = true;
                }else{
                    String message = apiResponse.getMessage();
                    if(TextUtils.isEmpty(message)){
                        message = MyApplication.getContext().getString(R.string.server_err);
                    }
                    result.message = message;
                }
                return result;
            }
        } catch (ServerException e) {
            e.printStackTrace();
        } catch (AppException e) {
            e.printStackTrace();
        }
        // 无响应或请求出错时，按网络状态给出提示
        result.message = ToolUtils.checkNetwork(MyApplication.getContext()) ? MyApplication.getContext().getString(R.string.other_net_err) : MyApplication.getContext().getString(R.string.err_no_net);
        return result;
    }


    /**
     * 带绑定参数显示指定的页面
     * @param activity 绑定的context
     * @param bindType 绑定类型
     * @param account 绑定的邮箱/手机号码
     * @param resetAccount 是否是重新设置邮箱/手机号
     */
    public static void showBindFragmentWithOptions(Activity activity, Fragment fragment, int bindType, CharSequence account, boolean resetAccount, String eventId, String ext, String verifyCode, boolean isFinish){
        // These keys match what BindFragment reads. The verify code goes under "bind_verifycode".
        // The cast below throws ClassCastException when the activity is not a BindAccountActivity.
        Bundle bundle = new Bundle();
        bundle.putCharSequence("bind_account",account);
        bundle.putInt("bind_type",bindType);
        bundle.putBoolean("bind_reset_account",resetAccount);
        bundle.putBoolean("isFinish",isFinish);
        bundle.putString("eventId",eventId);
        bundle.putString("extend",ext);
        bundle.putString("bind_verifycode",verifyCode);
        fragment.setArguments(bundle);
        ((BindAccountActivity) activity).showFragment(fragment);
    }

    public static void showBindFragment(Activity activity, Fragment fragment, int bindType, CharSequence account){
        // Defaults are: no rebind, empty eventId, null extend, no verify code, and isFinish false.
        // BindFragment's getString("extend","") returns "" for the stored null.
        showBindFragmentWithOptions(activity,fragment,bindType,account,false,"",null,null,false);
    }

    /**
     * Stores only account and type. A BindFragment shown this way reads false for rebind and
     * isFinish, and "" for eventId and extend.
     */
    public static void showBindTypeFragment(Activity activity, Fragment fragment, int bindType, CharSequence account) {
            Bundle bundle = new Bundle();
            bundle.putCharSequence("bind_account",account);
            bundle.putInt("bind_type",bindType);
            fragment.setArguments(bundle);
            ((BindAccountActivity) activity).showFragment(fragment);
        }

    /**
     * Stores checkCode under "bind_auth_code". The bar title changes, after the fragment is shown,
     * only when title is non-empty.
     */
    public static void showBindFragmentWithTitle(Activity activity, Fragment fragment, int bindType, CharSequence account, String title,String checkCode) {
        Bundle bundle = new Bundle();
        bundle.putCharSequence("bind_account",account);
        bundle.putInt("bind_type",bindType);
        bundle.putString("bind_auth_code",checkCode);
        fragment.setArguments(bundle);
        ((BindAccountActivity) activity).showFragment(fragment);
        if(!TextUtils.isEmpty(title)){
            ((BindAccountActivity) activity).setCommonBarTitle(title);
        }

    }

}
