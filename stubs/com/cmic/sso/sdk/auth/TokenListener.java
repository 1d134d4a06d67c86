// Stand-in for the China Mobile one-key login SDK (not served; sign-in service): only the members this project calls.
package com.cmic.sso.sdk.auth;

import org.json.JSONObject;

/** The project's two SDK versions call back with and without a result code. */
public interface TokenListener {
    default void onGetTokenComplete(JSONObject result) {
    }

    default void onGetTokenComplete(int code, JSONObject result) {
    }
}
