package com.dalvotix.client.myhome.loader;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.jalratia.wsing.json.ResponseParser;
import com.dalvotix.client.myhome.api.SignApi;

import org.json.JSONObject;

/** 补签: makes up the sign-in of a past day (paid with a card or with 豆豆 by the server). */
public class WalletInfoLoader extends BaseLogic implements JsonResponseListener2 {

	private final static int REQUEST_RESIGN = 1;

	/** The day was signed. */
	private final static int RESULT_RESIGN_SUCCESS = 5;
	/** The make-up sign failed; the result carries the message. */
	private final static int RESULT_RESIGN_FAILED = 6;

	public WalletInfoLoader(String tag, LogicCallback callback) {
		super(tag, callback);
	}

	/** date as "year-month-day", for example "2024-3-5". */
	public void requestInfo(String date) {
		SignApi.getInstance().reSign(date, REQUEST_RESIGN, tag, this);
	}

	@Override
	public void onResponseJson(JSONObject response, int requestCode) {
		LogicResult result = ResponseParser.getInstance().parseStandard(response);
		logicCallback(result, result.isSuccess() ? RESULT_RESIGN_SUCCESS : RESULT_RESIGN_FAILED);
	}

	@Override
	public void onErrorResponse(VolleyError error, int requestCode) {
		LogicResult result = new LogicResult();
		result.setMessage(getCommonErrString(error));
		logicCallback(result, RESULT_RESIGN_FAILED);
	}
}
