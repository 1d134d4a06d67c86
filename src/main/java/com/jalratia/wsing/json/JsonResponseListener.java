/*
 * Callback receiving a parsed JSON response and its request code.
 */
package com.jalratia.wsing.json;

import org.json.JSONObject;

public interface JsonResponseListener {
	public void onResponse(JSONObject response, int reqCode);
}
