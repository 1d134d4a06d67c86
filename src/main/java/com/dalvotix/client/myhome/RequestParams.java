package com.dalvotix.client.myhome;

import android.content.Context;

import java.util.LinkedHashMap;

/**
 * The parameters every message request of the signed-in user sends: build(context) adds the
 * login sign; toMap gives a copy that a request adds its own parameters to.
 */
class RequestParams {
    private final LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();

    RequestParams build(Context context) {
        params.put("sign", UserApi.getLoginSign(context));
        return this;
    }

    LinkedHashMap<String, Object> toMap() {
        return new LinkedHashMap<String, Object>(params);
    }
}
