/*
 * Decodes the body as UTF-8, trims it and tries to parse it with org.json; any parse error means
 * the body is rejected.
 */
package com.zaltatro.common.network.protocol.checker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;

/**
 * Accepts a body that is a JSON object or array.
 */
public class JsonResponseChecker implements ResponseChecker {

    @Override
    public boolean check(byte[] responseData) {
        if (responseData == null || responseData.length == 0) {
            return false;
        }
        String text = new String(responseData, Charset.forName("UTF-8")).trim();
        try {
            // A leading "[" selects array parsing and anything else is parsed as an object. So "
            // {}  " passes after trimming, while a bare "42" fails.
            if (text.startsWith("[")) {
                new JSONArray(text);
            } else {
                new JSONObject(text);
            }
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    @Override
    public int getType() {
        return TYPE_JSON;
    }
}
