/*
 * Turns server JSON replies of several shapes into a LogicResult holding a success flag, a message
 * and a return code, with one method per reply shape. Each method builds a fresh result and reads
 * fields with opt getters, so missing keys give defaults instead of exceptions; parseData builds
 * on parseStandard.
 */
package com.jalratia.wsing.json;

import android.text.TextUtils;

import com.jalratia.wsing.base.LogicResult;

import org.json.JSONObject;

public class ResponseParser {
  /**
   * Created eagerly and shared; the class keeps no state between calls.
   */
  private static ResponseParser instance = new ResponseParser();

  private ResponseParser() {
  }

  public static ResponseParser getInstance() {
    return instance;
  }

  public LogicResult parseStandard(JSONObject json) {
    LogicResult result = new LogicResult();
    result.setSuccess(json.optBoolean("success"));
    result.setMessage(json.optString("message"));
    result.setReturnCode(json.optInt("code", -1));
    return result;
  }

  /**
   * Success means "errcode" equals 1. If the key is absent or JSON null, success and return code
   * keep LogicResult's defaults.
   */
  public LogicResult parseErrcode(JSONObject json) {
    LogicResult result = new LogicResult();
    if(!json.isNull("errcode")) {
      result.setSuccess(json.optInt("errcode", 0) == 1);
      result.setReturnCode(json.optInt("errcode", 1));
    }

    result.setMessage(json.optString("msg"));
    return result;
  }

  /**
   * A missing "code" reads as -1, so success is false.
   */
  public LogicResult parseCode(JSONObject json) {
    LogicResult result = new LogicResult();
    int code = json.optInt("code", -1);
    result.setSuccess(code == 0);
    result.setMessage(json.optString("message"));
    result.setReturnCode(code);
    return result;
  }

  /**
   * Keeps the message from parseStandard unless the reply succeeded and "data.msg" is non-empty,
   * in which case that text replaces it.
   */
  public LogicResult parseData(JSONObject json) {
    LogicResult result = this.parseStandard(json);
    if(result.isSuccess()) {
      JSONObject dataJson = json.optJSONObject("data");
      if(dataJson != null && dataJson.length() > 0) {
        String message = dataJson.optString("msg");
        if(!TextUtils.isEmpty(message)) {
          result.setMessage(message);
        }
      }
    }

    return result;
  }

  /**
   * The message falls back from "error_msg" to "errmsg" when the first is missing or empty.
   */
  public LogicResult parseStatus(JSONObject json) {
    LogicResult result = new LogicResult();
    result.setSuccess(json.optInt("status") == 1);
    result.setMessage(json.optString("error_msg"));
    if(TextUtils.isEmpty(result.getMessage())) {
      result.setMessage(json.optString("errmsg"));
    }

    result.setReturnCode(json.optInt("error_code", -1));
    return result;
  }
}
