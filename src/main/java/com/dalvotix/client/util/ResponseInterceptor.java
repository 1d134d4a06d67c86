/*
 * OkHttp interceptor that times each call from request to response and logs the elapsed
 * milliseconds, the URL and the request headers under TAG. It passes the response on unchanged.
 */
package com.dalvotix.client.util;

import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.http.interceptor.KeyInterceptor;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class ResponseInterceptor extends KeyInterceptor {

    private static final String TAG = "ResponseInterceptor";

    /**
     * The log tag also serves as this interceptor's KeyInterceptor key.
     */
    @Override
    public String getKey() {
        return TAG;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        long startTime = System.currentTimeMillis();
        Request request = chain.request();
        String url = request.url().toString();
        Response response = chain.proceed(request);
        long duration = System.currentTimeMillis() - startTime;
        KGLog.d(TAG, " 响应时长：" + duration + "      " + url);
        KGLog.d(TAG, " headers：" + request.headers().toString());
        return response;
    }
}
