/*
 * Wraps the login-related server calls: getting a captcha session id, loading the captcha image,
 * checking a captcha code, and starting password retrieval by email or phone. The JSON calls go
 * through ApiClient with parameters in a LinkedHashMap, so they keep insertion order. The captcha
 * image is fetched with a raw HttpURLConnection and decoded to a Bitmap. The sid parameter ties an
 * image to the code that is later sent with checkCode or sendRetrieveRequest.
 */
package com.dalvotix.client.login;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.jalratia.wsing.json.RequestHeaders;
import com.zaltatro.framework.component.base.AppException;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.http.NetWorkUtil;
import com.dalvotix.client.ApiUrls;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.exception.TaggedException;
import com.dalvotix.client.net.ApiClient;
import com.dalvotix.client.net.JsonResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 登陆
 */
public class LoginApi {
	//本地数据存储
	private LoginLocalStore localStore;


    public LoginApi(Context mContext) {
		localStore = new LoginLocalStore(mContext);
	}

    /**
     * 验证码验证
     * @param code
     * @param sid
     * @throws AppException
     * @throws TaggedException
     */
	public JsonResponse checkCode(String code, String sid) throws AppException, TaggedException {
		String url = ApiUrls.apiBaseUrl +  "home/checkcode";
		LinkedHashMap<String, Object> params = new LinkedHashMap<>();
		params.put("code", code);
		params.put("sid", sid);
		return ApiClient.request(url, params);
	}

	/**
	 * Asks the server for a new session id tagged with the androidPhone source. The response is
	 * only logged and returned, so the caller pulls the sid out of its data.
	 */
	public JsonResponse getSid() throws AppException, TaggedException {
		String url = ApiUrls.apiBaseUrl +  "home/getsid";
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
		params.put("from", "androidPhone");
		JsonResponse response = ApiClient.request(url, params);
		KGLog.d("info", response.getMessage() + "," + response.isSuccess() + ","
				+ response.getData());
		return response;
	}

	/**
	 * Runs a blocking GET on the calling thread, so it has to be called off the Android main
	 * thread.
	 */
	public Bitmap fetchCaptcha(String sid) throws TaggedException, AppException {
		String url = ApiUrls.apiBaseUrl +  "home/code?sid=" + sid;
		KGLog.e("infox", "获取图片：" + url);
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("GET");
			conn.setReadTimeout(10000);
			conn.setConnectTimeout(10000);

			// Timeouts end up at 10 s on wifi and 15 s on any other network type, replacing the
			// values set just above.
			String netType = NetWorkUtil.getNetworkType(MyApplication.getContext());
			if ("wifi".equals(netType)) {
				conn.setReadTimeout(10000);
				conn.setConnectTimeout(10000);
			} else {
				conn.setReadTimeout(15000);
				conn.setConnectTimeout(15000);
			}
			// Any shared request headers are copied onto the connection; a null map skips this
			// step.
			Map<String, String> headers = RequestHeaders.getHeaders();
			if (headers != null) {
				for (String key : headers.keySet()) {
					conn.addRequestProperty(key, headers.get(key));
				}
			}
			conn.connect();

			// Only status 200 is decoded. Any other status throws a TaggedException, which the
			// generic catch below wraps with AppException.http, so callers see it as an
			// AppException.
			if (conn.getResponseCode() == 200) {
				InputStream inStream = conn.getInputStream();
				byte[] data;
				try {
					data = readStream(inStream);
				} finally {
					inStream.close();
				}
				// decodeByteArray returns null for bytes it cannot decode, so the caller can get a
				// null Bitmap even after a 200 response.
				Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
				conn.disconnect();
				return bmp;
			}else{
				throw new TaggedException("答应码非200，服务器异常");
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw AppException.http(e);
		} catch (Exception e) {
			throw AppException.http(e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Copies the stream in 1024-byte chunks until read returns -1, then returns the whole body as
	 * one array.
	 */
	private byte[] readStream(InputStream inStream) throws Exception {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		while ((len = inStream.read(buffer)) != -1) {
			baos.write(buffer, 0, len);
		}
		baos.close();
		inStream.close();
		return baos.toByteArray();
	}

    /**
     * Type 1 posts to user/sendemail with the account as email. Any other type posts to
     * user/getbackmobileno, and only type 2 adds the account as mobileno. The sid is added only
     * when the account is non-empty, and the request goes through requestWithType with mode 2.
     */
    public JsonResponse sendRetrieveRequest(int type, String code, String sid, String account) throws AppException, TaggedException {
        String baseUrl = ApiUrls.apiBaseUrl;
        String url = (type == 1) ? baseUrl + "user/sendemail" : baseUrl + "user/getbackmobileno";
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        // An empty code is left out instead of being sent blank; a present code is URL-encoded
        // first.
        if (!TextUtils.isEmpty(code)) {
            params.put("code", URLEncoder.encode(code));
        }
        if (!TextUtils.isEmpty(account)) {
            params.put("sid", sid);
        }
        if (type == 1) {
            params.put("email", account);
        }
        if (type == 2) {
            params.put("mobileno", account);
        }
        JsonResponse response = ApiClient.requestWithType(url, params, 2);
        KGLog.d("info", response.getMessage() + "," + response.isSuccess()
                + "," + response.getData());
        return response;
    }

}
