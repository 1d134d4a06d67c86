/*
 * Runs the Weibo OAuth flow in its own activity and turns the returned token into a SinaUserInfo
 * by calling the users/show endpoint. onCreate initializes the SDK and starts authorize with this
 * activity as the listener. The SDK's result comes back through onActivityResult to
 * authorizeCallback, which then leads to onComplete, onCancel or onError. On success,
 * requestUserInfo sends an asynchronous OkHttp GET and parses the JSON reply. Every outcome goes
 * to the ShareCallback held by KGSinaApi, and the activity finishes after each one.
 */
package com.zaltatro.sina_module;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.zaltatro.framework.http.utils.OkHttpClientUtil;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.common.UiError;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class KGSinaAuthActivity extends AppCompatActivity implements WbAuthListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        KGSinaApi.getInstance().init(this);
        KGSinaApi.getInstance().authorize(this, this);
    }

    @Override
    public void onComplete(Oauth2AccessToken oauth2AccessToken) {
        // requestUserInfo treats the expiry time as an absolute time in milliseconds and converts
        // it to seconds remaining.
        requestUserInfo(oauth2AccessToken.getAccessToken(), oauth2AccessToken.getRefreshToken(),
                oauth2AccessToken.getExpiresTime(), oauth2AccessToken.getUid());
    }

    @Override
    public void onCancel() {
        // A cancel is forwarded directly, without runOnUiThread.
        if (KGSinaApi.getInstance().getShareCallback() != null) {
            KGSinaApi.getInstance().getShareCallback().onCancel();
        }
        finish();
    }

    @Override
    public void onError(UiError uiError) {
        // The numeric SDK error code is turned into a String to fit ShareCallback.onError.
        notifyAuthFailure(uiError.errorMessage, String.valueOf(uiError.errorCode));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //授权回调方法
        KGSinaApi.getInstance().authorizeCallback(this, requestCode, resultCode, data);
    }

    private void requestUserInfo(final String accessToken, final String refreshToken, final long expire, String uid) {
        // The token and uid are inserted into the query as given, without URL encoding.
        String url = String.format("https://api.weibo.com/2/users/show.json?access_token=%s&uid=%s",
                accessToken, uid);
        // A client is derived from the shared OkHttp client and built for this single call.
        OkHttpClient.Builder client = OkHttpClientUtil.getInstall()
                .getOkHttpClient()
                .newBuilder();
        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();
        // OkHttp runs enqueue callbacks on a background thread, which is why the listener calls
        // below go through runOnUiThread.
        client.build().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyAuthFailure("网络异常", "-1");
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    String bodyStr = response.body().string();
                    JSONObject userInfo = new JSONObject(bodyStr);
                    // optInt defaults to -1, so a missing error_code passes; any value of 0 or
                    // more, such as 21332, is reported with the API's error text and code.
                    if (userInfo.optInt("error_code", -1) > -1) {
                        String errMsg = userInfo.optString("error");
                        String errCode = userInfo.optString("error_code");
                        notifyAuthFailure(errMsg, errCode);
                        return;
                    }
                    // The fallback null is returned only when the key is absent; that case is
                    // reported with code "-3".
                    if (userInfo.optString("screen_name", null) == null) {
                        notifyAuthFailure("数据获取失败", "-3");
                        return;
                    }
                    String screenName = userInfo.optString("screen_name");
                    String profileImageUrl = userInfo.optString("profile_image_url");
                    String idStr = userInfo.optString("id");
                    // The API id fills both uid and idStr. Expiry becomes seconds remaining: an
                    // expiry 86,400,000 ms ahead of now gives 86400.
                    final SinaUserInfo info = new SinaUserInfo(idStr, accessToken, refreshToken,
                            (expire - System.currentTimeMillis()) / 1000L,
                            screenName, profileImageUrl, idStr);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (KGSinaApi.getInstance().getShareCallback() != null) {
                                KGSinaApi.getInstance().getShareCallback().onComplete(info);
                            }
                        }
                    });
                    // Finish is requested right after posting; the posted listener call still runs
                    // later on the UI thread.
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception, such as a body that is not valid JSON, maps to code "-2"; a
                    // transport failure uses "-1".
                    notifyAuthFailure("网络异常", "-2");
                }
            }
        });
    }

    /**
     * Usable from both SDK callbacks and the OkHttp thread, because the listener call is posted to
     * the UI thread before finish.
     */
    private void notifyAuthFailure(final String reason, final String errorCode) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (KGSinaApi.getInstance().getShareCallback() != null) {
                    KGSinaApi.getInstance().getShareCallback().onError(reason, errorCode);
                }
            }
        });
        finish();
    }
}
