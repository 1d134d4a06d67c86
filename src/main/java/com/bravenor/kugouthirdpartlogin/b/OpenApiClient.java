/*
 * Wraps a few HTTP endpoints of one open API host behind a lazily created singleton and hands
 * every call to HttpUtils. getAccessToken, getOpenId and getUserInfo send their arguments as GET
 * query parameters. Their parameters show that the access token from the first call feeds the
 * other two, and that the openid from getOpenId feeds getUserInfo. authorize posts a form, and
 * getThirdToken and loginByToken post a body the caller builds. Each method returns the raw
 * response body for the caller to parse; a non-2xx status becomes ApiException2 and a transport
 * failure becomes IOException.
 */
package com.bravenor.kugouthirdpartlogin.b;

import com.bravenor.kugouthirdpartlogin.d.ApiException2;
import com.bravenor.kugouthirdpartlogin.f.HttpUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class OpenApiClient {
    public static final String BASE_OPENAPI_DOMAIN = "https://openapi-user.zaltatro.com";

    public static final String URL_GET_ACCESS_TOKEN = BASE_OPENAPI_DOMAIN + "/v1/get_access_token";
    public static final String URL_GET_OPEN_ID = BASE_OPENAPI_DOMAIN + "/v1/get_openid";
    public static final String URL_GET_USER_INFO = BASE_OPENAPI_DOMAIN + "/v1/get_userinfo";
    /**
     * This URL already carries its own query string, while authorize sends its parameters in the
     * POST form body, so the two are not merged.
     */
    public static final String URL_AUTHORIZE = BASE_OPENAPI_DOMAIN + "/v1/authorize?appid=YOUR_APP_ID&redirect_uri=http://5sing.zaltatro.com/OpenLoginRecive?type%3D6%26refUrl%3Dhttp://5sing.zaltatro.com/index.html&state=50621e0f8be2f8270823b6e130c4444e";
    private static OpenApiClient instance;

    private OpenApiClient() {

    }

    /**
     * Created on the first call and reused afterwards; the class holds no state, so every caller
     * gets identical behaviour.
     */
    public static OpenApiClient getInstance() {
        if (null == instance) {
            instance = new OpenApiClient();
        }
        return instance;
    }

    /**
     * Sends appid, appkey, code and redirect_uri in that order, e.g.
     * ...?appid=a&appkey=k&code=c&redirect_uri=r, with values percent-encoded by Uri.Builder.
     */
    public String getAccessToken(String appid, String appKey, String code, String redirectUri) throws IOException, ApiException2 {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("appid", appid));
        params.add(new BasicNameValuePair("appkey", appKey));
        params.add(new BasicNameValuePair("code", code));
        params.add(new BasicNameValuePair("redirect_uri", redirectUri));

        return HttpUtils.request(URL_GET_ACCESS_TOKEN, params, HttpUtils.GET);
    }

    public String getOpenId(String appid, String accessToken) throws IOException, ApiException2 {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("appid", appid));
        params.add(new BasicNameValuePair("access_token", accessToken));

        return HttpUtils.request(URL_GET_OPEN_ID, params, HttpUtils.GET);
    }

    public String getUserInfo(String appid, String accessToken, String openid) throws IOException, ApiException2 {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("access_token", accessToken));
        params.add(new BasicNameValuePair("appid", appid));
        params.add(new BasicNameValuePair("openid", openid));

        return HttpUtils.request(URL_GET_USER_INFO, params, HttpUtils.GET);
    }

    public String authorize(String appid, String userid, String token) throws IOException, ApiException2 {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("appid", appid));
        params.add(new BasicNameValuePair("userid", userid));
        params.add(new BasicNameValuePair("token", token));
        return HttpUtils.request(URL_AUTHORIZE, params, HttpUtils.POST);
    }

    /**
     * postBody is sent unchanged as a text/plain UTF-8 body; HttpUtils.post ignores the
     * HttpUtils.POST argument.
     */
    public String getThirdToken(String postBody) throws IOException, ApiException2 {
        return HttpUtils.post("https://token.user.zaltatro.com/v1/get_third_token", postBody, HttpUtils.POST);
    }

    public String loginByToken(String postBody) throws IOException, ApiException2 {
        return HttpUtils.post("https://login.user.zaltatro.com/v1/login_by_token", postBody, HttpUtils.POST);
    }
}
