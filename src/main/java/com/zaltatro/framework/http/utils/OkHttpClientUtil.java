/*
 * Singleton that builds and caches OkHttpClient instances per timeout, all derived from one base
 * client. getOkHttpClient(timeOut) builds a client on first use through getHttpBuilder. That
 * builder applies the timeout to connect, read and write, adds each registered interceptor in
 * registration order, and then adds a retry interceptor for 5xx responses. Because clients are
 * cached, interceptors registered after a timeout's client is built are not applied to it, so
 * addInterceptors must run first. cancelTag and cancelAll act on the base client's dispatcher.
 */
package com.zaltatro.framework.http.utils;

import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.http.interceptor.KeyInterceptor;
import com.zaltatro.framework.http.interceptor.RetryConnectIntercepter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

public class OkHttpClientUtil {
	public static final String TAG="OkHttpClientUtil";
	private static OkHttpClientUtil okHttpClientUtil = new OkHttpClientUtil();
	private final OkHttpClient okHttpClient;
	private Map<String, OkHttpClient> okHttpClientMap = new HashMap<>();//保存okhttpClient
	private int maxRetry = 1;           //默认最大重试次数
	private ArrayList<Interceptor> interceptors = new ArrayList<>();

    private static final int DefaultTimeOut = 10000;

	private OkHttpClientUtil() {
		okHttpClient = new OkHttpClient();
	}

	public synchronized static OkHttpClientUtil getInstall() {
		if (okHttpClientUtil == null) {
			okHttpClientUtil = new OkHttpClientUtil();
		}
		return okHttpClientUtil;
	}

	public  int connectTimeoutMillis(){
		return okHttpClient.connectTimeoutMillis();
	}

	public OkHttpClient getOkHttpClient() {
		return OkHttpClientUtil.this.getOkHttpClient(DefaultTimeOut);
	}

	public synchronized OkHttpClient getOkHttpClient(int timeOut) {
		// Keys are the timeout as a string, so calling getOkHttpClient(5000) twice returns the
		// same instance.
		if (okHttpClientMap.size() == 0 ||  !okHttpClientMap.containsKey(String.valueOf(timeOut))) {
            okHttpClientMap.put(String.valueOf(timeOut), this.getHttpBuilder(timeOut, "").build());
        }

	    return okHttpClientMap.get(String.valueOf(timeOut));
	}

	public OkHttpClient.Builder getHttpBuilder(int timeout, String url) {
		//这里可以根据URL，也就是不同路径来做不同处理
		OkHttpClient.Builder builder = okHttpClient.newBuilder()
				.connectTimeout(timeout, TimeUnit.MILLISECONDS)
				.readTimeout(timeout, TimeUnit.MILLISECONDS)
				.writeTimeout(timeout, TimeUnit.MILLISECONDS);
        if (interceptors != null && interceptors.size() > 0) {
			for (int i = 0; i < interceptors.size(); i++) {
				builder.addInterceptor(interceptors.get(i));
			}
        }
		//添加拦截器，服务器返回5xx时重试
        builder.addInterceptor(new RetryConnectIntercepter(maxRetry));
		// 开启重试
		builder.retryOnConnectionFailure(true);
		return builder;
	}

    public void addInterceptors(final KeyInterceptor interceptor) {
        if (interceptor == null) {
            return;
        }
        // Duplicate registrations are ignored; contains relies on the interceptor's equals.
        if (!interceptors.contains(interceptor)) {
            interceptors.add(interceptor);
        }
    }

	public void cancelTag(Object tag) {
		// Clients from newBuilder share the base client's dispatcher, so this also reaches calls
		// made through the cached clients.
		for (Call call : okHttpClient.dispatcher().runningCalls()) {
			if (tag.equals(call.request().tag())) {
				call.cancel();
				KGLog.d(TAG, "queued  cancel");
			}
		}
		for (Call call : okHttpClient.dispatcher().queuedCalls()) {
			if (tag.equals(call.request().tag())) {
				call.cancel();
				KGLog.d(TAG, "queued  cancel");
			}
		}
	}

	public void cancelAll() {
		for (Call call : okHttpClient.dispatcher().runningCalls()) {
			call.cancel();
		}

		for (Call call : okHttpClient.dispatcher().queuedCalls()) {
			call.cancel();
		}
	}

}
