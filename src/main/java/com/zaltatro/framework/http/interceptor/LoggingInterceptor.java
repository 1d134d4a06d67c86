/*
 * Passes each request down the chain unchanged and returns the response as received; nothing is
 * logged.
 */
package com.zaltatro.framework.http.interceptor;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public class LoggingInterceptor implements Interceptor {
	
	public static final String TAG = "OkHttpStack";
	private long timestamp;

	@Override
	public Response intercept(Chain chain) throws IOException {
		return chain.proceed(chain.request());
	}
}
