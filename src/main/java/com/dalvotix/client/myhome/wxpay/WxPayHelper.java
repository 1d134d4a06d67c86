package com.dalvotix.client.myhome.wxpay;

import android.content.Context;

import com.tencent.mm.b.g.c_2;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds payment requests from server-supplied JSON and sends them through the API object obtained
 * in the constructor.
 */
public class WxPayHelper {
	private Context context;
	private com.tencent.mm.b.g.a_2 api;

	/**
	 * 构造方法
	 */
	public WxPayHelper(Context context) {
		this.context = context;
		api = c_2.a(context, null);
	}

	/**
	 * 检验环境
	 */
	public boolean isAvailable() {
		// Both checks on the API object must pass before pay or payWithAltKeys is worth calling.
		return api.a() && api.b();
	}

	/**
	 * 真正支付，json格式参数
	 */
	public void pay(String weixinPayInfo) throws JSONException {
		// Throws JSONException if the string is not a JSON object; optString yields "" for any
		// missing key, so absent fields are sent as empty strings.
		JSONObject json = new JSONObject(weixinPayInfo);
		com.tencent.mm.b.f.a_2 req = new com.tencent.mm.b.f.a_2();
		req.c = json.optString("appid");
		req.d = json.optString("mch_id");
		req.e = json.optString("prepay_id");
		// The package value is fixed rather than read from the JSON.
		req.h = "Sign=WXPay";
		req.f = json.optString("nonce_str");
		// Without a "timestamp" key the current time in seconds is used, e.g. 12,345 ms gives
		// "12".
		req.g = String.valueOf(json.optLong("timestamp", currentTimeSeconds()));
		req.i = json.optString("sign");
		
		List<NameValuePair> signParams = new LinkedList<NameValuePair>();
		signParams.add(new BasicNameValuePair("appid", req.c));
		signParams.add(new BasicNameValuePair("noncestr", req.f));
		signParams.add(new BasicNameValuePair("package", req.h));
		signParams.add(new BasicNameValuePair("partnerid", req.d));
		signParams.add(new BasicNameValuePair("prepayid", req.e));
		signParams.add(new BasicNameValuePair("timestamp", req.g));
		
		// Called with the app id from the JSON before the request itself is sent.
		api.a(req.c);
		api.a(req);
	}

	/**
	 * 支付，驼峰命名的json格式参数
	 */
	public void payWithAltKeys(String weixinPayInfo) throws JSONException {
		// Same as pay, except that it reads camelCase keys (appId, partnerId, prepayId, nonceStr);
		// "timestamp" and "sign" keep the same names.
		JSONObject json = new JSONObject(weixinPayInfo);
		com.tencent.mm.b.f.a_2 req = new com.tencent.mm.b.f.a_2();
		req.c = json.optString("appId");
		req.d = json.optString("partnerId");
		req.e = json.optString("prepayId");
		req.h = "Sign=WXPay";
		req.f = json.optString("nonceStr");
		req.g = String.valueOf(json.optLong("timestamp", currentTimeSeconds()));
		req.i = json.optString("sign");

		List<NameValuePair> signParams = new LinkedList<NameValuePair>();
		signParams.add(new BasicNameValuePair("appid", req.c));
		signParams.add(new BasicNameValuePair("noncestr", req.f));
		signParams.add(new BasicNameValuePair("package", req.h));
		signParams.add(new BasicNameValuePair("partnerid", req.d));
		signParams.add(new BasicNameValuePair("prepayid", req.e));
		signParams.add(new BasicNameValuePair("timestamp", req.g));

		api.a(req.c);
		api.a(req);
	}

	/**
	 * 返回当前时间的秒数
	 */
	private long currentTimeSeconds() {
		// Integer division truncates, e.g. 1,999 ms gives 1 s.
		return System.currentTimeMillis() / 1000;
	}
}
