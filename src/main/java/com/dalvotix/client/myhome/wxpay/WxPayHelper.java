/*
 * Wraps the WeChat OpenSDK to launch an in-app payment. The constructor creates the API handle
 * once, and isAvailable checks that WeChat is installed and new enough to pay. The two pay methods
 * turn a JSON order string into a PayReq, register the order's app id, and send the request. They
 * differ only in the spelling of the JSON keys, and both fall back to the current time in seconds
 * when the order has no timestamp.
 */
package com.dalvotix.client.myhome.wxpay;

import android.content.Context;

import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class WxPayHelper {
	private Context context;
	private com.tencent.mm.opensdk.openapi.IWXAPI api;

	/**
	 * 构造方法
	 */
	public WxPayHelper(Context context) {
		this.context = context;
		// A null app id means none is registered here; registration happens on each payment, using
		// the order's own appid.
		api = WXAPIFactory.createWXAPI(context, null);
	}

	/**
	 * 检验环境
	 */
	public boolean isAvailable() {
		// Both checks are needed, because an installed client whose supported API level is below
		// the pay threshold still cannot handle a PayReq.
		return api.isWXAppInstalled() && api.getWXAppSupportAPI() >= com.tencent.mm.opensdk.constants.Build.PAY_SUPPORTED_SDK_INT;
	}

	/**
	 * 真正支付，json格式参数
	 */
	public void pay(String weixinPayInfo) throws JSONException {
		// Malformed JSON throws JSONException to the caller, while a missing key only yields an
		// empty string through optString.
		JSONObject json = new JSONObject(weixinPayInfo);
		com.tencent.mm.opensdk.modelpay.PayReq req = new com.tencent.mm.opensdk.modelpay.PayReq();
		req.appId = json.optString("appid");
		req.partnerId = json.optString("mch_id");
		req.prepayId = json.optString("prepay_id");
		// The package value is fixed rather than read from the JSON.
		req.packageValue = "Sign=WXPay";
		req.nonceStr = json.optString("nonce_str");
		// With no "timestamp" key, the current seconds are used; for example, a clock of
		// 12,345,678 ms gives "12345".
		req.timeStamp = String.valueOf(json.optLong("timestamp", currentTimeSeconds()));
		req.sign = json.optString("sign");
		
		List<NameValuePair> signParams = new LinkedList<NameValuePair>();
		signParams.add(new BasicNameValuePair("appid", req.appId));
		signParams.add(new BasicNameValuePair("noncestr", req.nonceStr));
		signParams.add(new BasicNameValuePair("package", req.packageValue));
		signParams.add(new BasicNameValuePair("partnerid", req.partnerId));
		signParams.add(new BasicNameValuePair("prepayid", req.prepayId));
		signParams.add(new BasicNameValuePair("timestamp", req.timeStamp));
		
		// registerApp runs with the order's app id on every call, before sendReq.
		api.registerApp(req.appId);
		api.sendReq(req);
	}

	/**
	 * 支付，驼峰命名的json格式参数
	 */
	public void payWithAltKeys(String weixinPayInfo) throws JSONException {
		JSONObject json = new JSONObject(weixinPayInfo);
		com.tencent.mm.opensdk.modelpay.PayReq req = new com.tencent.mm.opensdk.modelpay.PayReq();
		// Same flow as pay, but it reads the camelCase keys appId, partnerId, prepayId and
		// nonceStr; "timestamp" and "sign" keep the same names.
		req.appId = json.optString("appId");
		req.partnerId = json.optString("partnerId");
		req.prepayId = json.optString("prepayId");
		req.packageValue = "Sign=WXPay";
		req.nonceStr = json.optString("nonceStr");
		req.timeStamp = String.valueOf(json.optLong("timestamp", currentTimeSeconds()));
		req.sign = json.optString("sign");

		List<NameValuePair> signParams = new LinkedList<NameValuePair>();
		signParams.add(new BasicNameValuePair("appid", req.appId));
		signParams.add(new BasicNameValuePair("noncestr", req.nonceStr));
		signParams.add(new BasicNameValuePair("package", req.packageValue));
		signParams.add(new BasicNameValuePair("partnerid", req.partnerId));
		signParams.add(new BasicNameValuePair("prepayid", req.prepayId));
		signParams.add(new BasicNameValuePair("timestamp", req.timeStamp));

		api.registerApp(req.appId);
		api.sendReq(req);
	}

	/**
	 * 返回当前时间的秒数
	 */
	private long currentTimeSeconds() {
		// Integer division truncates, so any fraction of a second is dropped.
		return System.currentTimeMillis() / 1000;
	}
}
