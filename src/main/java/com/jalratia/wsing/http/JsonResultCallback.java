/*
 * Receives a JSON result object together with an integer code.
 */
package com.jalratia.wsing.http;

import org.json.JSONObject;

/**
 * 返回json格式的结果回调
 */

public interface JsonResultCallback {
    void onResult(JSONObject result, int SvrCode);
}
