package com.jalratia.wsing.json;

import com.android.volley.VolleyError;

import org.json.JSONObject;

/**
 * Receives the JSON answer of a request, or its error, together with the request code the request
 * was made with.
 */
public interface JsonResponseListener2 {
  void onResponseJson(JSONObject json, int reqCode);

  void onErrorResponse(VolleyError error, int reqCode);
}
