package com.jalratia.wsing.http;

import android.text.TextUtils;

import com.jalratia.wsing.base.LogicResult;

import org.json.JSONObject;

/**
 * Reads the envelope of the servers' JSON answers into a {@link LogicResult}. Two forms exist:
 * the Java API's {@code {"success":true,"code":0,"message":"...","data":...}} and the PHP API's
 * {@code {"status":1,"msg":"...","code":...,"data"/"list":...}}. The data itself stays in the JSON
 * for the caller to read.
 */
public class ResponseParser {
  private static final ResponseParser instance = new ResponseParser();

  private ResponseParser() {
  }

  public static ResponseParser getInstance() {
    return instance;
  }

  /** The Java API envelope: success, message and code. */
  public LogicResult parse(JSONObject json) {
    LogicResult result = new LogicResult();
    if (json == null) {
      result.setReturnCode(-1);
      return result;
    }
    result.setSuccess(json.optBoolean("success"));
    result.setMessage(json.optString("message"));
    result.setReturnCode(json.optInt("code", -1));
    return result;
  }

  /** The PHP API envelope: status 1 is success, the message is in msg (or message). */
  public LogicResult parsePhpApi(JSONObject json) {
    LogicResult result = new LogicResult();
    if (json == null) {
      result.setReturnCode(-1);
      return result;
    }
    result.setSuccess(json.optInt("status") == 1);
    String message = json.optString("msg");
    if (TextUtils.isEmpty(message)) {
      message = json.optString("message");
    }
    result.setMessage(message);
    result.setReturnCode(json.optInt("code", -1));
    return result;
  }

  /** status 1 is success; the message is error_msg (or errmsg), the code error_code. */
  public LogicResult parseStatus(JSONObject json) {
    LogicResult result = new LogicResult();
    if (json == null) {
      result.setReturnCode(-1);
      return result;
    }
    result.setSuccess(json.optInt("status") == 1);
    result.setMessage(json.optString("error_msg"));
    if (TextUtils.isEmpty(result.getMessage())) {
      result.setMessage(json.optString("errmsg"));
    }
    result.setReturnCode(json.optInt("error_code", -1));
    return result;
  }
}
