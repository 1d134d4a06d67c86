// Stand-in for the China Mobile one-key login SDK (not served; sign-in service): only the members this project calls.
package com.cmic.sso.sdk.auth;

import org.json.JSONObject;

public interface LoginPageInListener {
    void onLoginPageInComplete(String id, JSONObject result);
}
