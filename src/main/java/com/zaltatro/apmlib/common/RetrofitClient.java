/*
 * Builds the OkHttp client, Retrofit instance and CsccApi proxy shared through static fields; init
 * must run before getApi, and it refreshes BaseUrlRegistry first so the interceptor can resolve
 * domain names. If a step throws, the error is only printed and the fields keep their earlier
 * values, which are null before the first successful init.
 */
package com.zaltatro.apmlib.common;

import android.text.TextUtils;

import com.zaltatro.apmlib.DatabaseHelper;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * 专用于集成切量多域名调用
 */

public class RetrofitClient {
    private static OkHttpClient httpClient;
    private static Retrofit retrofit;
    private static CsccApi api;

    public static void init() {
        try {
            BaseUrlRegistry.refresh();
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .connectTimeout(25, TimeUnit.SECONDS)
                    .readTimeout(25, TimeUnit.SECONDS)
                    .writeTimeout(25, TimeUnit.SECONDS)
                    .addInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            // For requests with a base_url_name header, only the host is swapped
                            // for the registered domain's host; scheme, port, path and query stay
                            // from the original URL, so POST /v2/post tagged domain1 keeps its
                            // path on domain1's host. The header itself stays on the request.
                            HttpUrl url = null;
                            String baseUrlName = chain.request().header("base_url_name");
                            if (!TextUtils.isEmpty(baseUrlName)) {
                                String baseUrl = BaseUrlRegistry.getDomain(baseUrlName);
                                HttpUrl httpUrl = HttpUrl.parse(baseUrl); // 动态拼接baseUrl的host
                                url = chain.request().url().newBuilder()
                                        .host(httpUrl.host())
                                        .build();
                            }

                            // The platform header is added only on the unchanged branch, so
                            // redirected requests are sent without it.
                            return chain.proceed(url == null ?
                                    chain.request().newBuilder().addHeader("platform", "android").build()
                                    : chain.request().newBuilder().url(url).build());
                        }
                    });
            if (DatabaseHelper.debug) {
                builder.addInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY));
            }
            httpClient = builder.build();

            // Requests without the header go to domain3; scalars is registered first, so String
            // and primitive bodies use it and other types reach Gson.
            retrofit = new Retrofit.Builder()
                    .baseUrl(ApmConfig.getInstance().getDomain3())
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .client(httpClient)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            api = retrofit.create(CsccApi.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static CsccApi getApi() {
        return api;
    }
}
