/*
 * Sends the request again while the server answers with a 5xx status, making at most maxRetry
 * extra attempts, and returns the last response.
 */
package com.zaltatro.framework.http.interceptor;

import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.http.utils.OkHttpClientUtil;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class RetryConnectIntercepter implements Interceptor {

    public int maxRetry;

    public RetryConnectIntercepter(int maxRetry) {
        this.maxRetry = maxRetry;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {

        Request request = chain.request();
        int retryNum = 0;
        Response response = chain.proceed(request);
        //具体的条件根据每个业务需求调整
        while (response.code() >= 500) {
            // With maxRetry 1, a 503 followed by a 502 makes two calls and returns the 502; with
            // maxRetry 0 the request is never retried.
            if (retryNum >= maxRetry) {
                break;
            }
            retryNum++;
            KGLog.d(OkHttpClientUtil.TAG, "重试 ：retryNum=" + retryNum);
            // The discarded response is closed before the next proceed so its connection is
            // released.
            response.close();
            response = chain.proceed(request);
        }
        return response;
    }
}
