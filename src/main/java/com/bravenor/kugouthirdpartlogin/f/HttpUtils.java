/*
 * Synchronous OkHttp helpers that run a GET with query parameters, a form POST or a text/plain
 * POST and return the response body as a string. request chooses between get and postForm by the
 * GET or POST constant. Any non-2xx response is closed and turned into ApiException2 "http
 * code:N", and both POST paths first report codes that HttpErrorUtils.isServiceError accepts.
 * Every call blocks its thread, and Android forbids network access on the main thread, so callers
 * must run these elsewhere.
 */
package com.bravenor.kugouthirdpartlogin.f;

import android.net.Uri;

import com.zaltatro.framework.http.HttpErrorUtils;
import com.zaltatro.framework.http.utils.OkHttpClientUtil;
import com.bravenor.kugouthirdpartlogin.d.ApiException2;

import java.io.IOException;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.http.NameValuePair;

public class HttpUtils {

    public static final int GET = 0;
    public static final int POST = 1;

    private static final MediaType TEXT_PLAIN = MediaType.parse("text/plain; charset=UTF-8");

    /**
     * 30 000 ms, passed together with the URL to getHttpBuilder on every request.
     */
    private static int timeoutMillis = 30 * 1000;

    /**
     * A type other than GET or POST falls through and returns null instead of throwing.
     */
    public static String request(String url, List<NameValuePair> params, int type) throws IOException, ApiException2 {
        switch (type) {
            case GET:
                return get(url, params);
            case POST:
                return postForm(url, params);
        }
        return null;
    }

    /**
     * type is never read, so the body is always posted as text/plain.
     */
    public static String post(String url, String postBody, int type) throws IOException, ApiException2 {
        return postBody(url, postBody);
    }

    public static String get(String url, List<NameValuePair> params) throws IOException, ApiException2 {
        // Each pair is appended with Uri.Builder, which percent-encodes names and values and keeps
        // duplicates in list order.
        Uri uri = Uri.parse(url);
        if (null != params) {
            Uri.Builder builder = uri.buildUpon();
            for (int i = 0; i < params.size(); ++i) {
                NameValuePair param = params.get(i);
                builder.appendQueryParameter(param.getName(), param.getValue());
            }
            uri = builder.build();
        }
        // A new client is built from OkHttpClientUtil for each call, using the timeout and the
        // final URL.
        Request.Builder builder = new Request.Builder().url(uri.toString());
        Response response = OkHttpClientUtil.getInstall().getHttpBuilder(timeoutMillis, uri.toString()).build().newCall(builder.build()).execute();
        // If response.isSuccessful() is false, the exception carries response.code(). This GET path never calls
        // HttpErrorUtils.
        if (response.isSuccessful()) {
            // string() reads the whole body into memory and then closes the response.
            return response.body().string();
        } else {
            response.close();
            throw new ApiException2("http code:" + response.code());
        }

    }

    public static String postBody(String url, String content) throws IOException, ApiException2 {
        // The media type's charset makes the content go out as UTF-8.
        RequestBody body = RequestBody.create(TEXT_PLAIN, content);
        Request.Builder builder = new Request.Builder().url(url).post(body);
        Response response = OkHttpClientUtil.getInstall().getHttpBuilder(timeoutMillis, url).build().newCall(builder.build()).execute();
        if (response.isSuccessful()) {
            return response.body().string();
        } else {
            response.close();
            // Codes that isServiceError accepts are reported with the URL before the throw; the
            // caller receives ApiException2 either way.
            if (HttpErrorUtils.isServiceError(response.code())) {
                HttpErrorUtils.requestHttpError(url, response.code());
            }
            throw new ApiException2("http code:" + response.code());
        }
    }


    public static String postForm(String url, List<NameValuePair> params) throws IOException, ApiException2 {

        FormBody.Builder builder = new FormBody.Builder();

        // A null list sends an empty form body instead of failing.
        if (null != params) {
            for (int i = 0; i < params.size(); ++i) {
                NameValuePair param = params.get(i);
                builder.add(param.getName(), param.getValue());
            }
        }

        Request.Builder requestBuilder = new Request.Builder().url(url).post(builder.build());
        Response response = OkHttpClientUtil.getInstall().getHttpBuilder(timeoutMillis, url).build().newCall(requestBuilder.build()).execute();
        if (response.isSuccessful()) {
            return response.body().string();
        } else {
            response.close();
            //错误上报
            if (HttpErrorUtils.isServiceError(response.code())) {
                HttpErrorUtils.requestHttpError(url, response.code());
            }
            throw new ApiException2("http code:" + response.code());
        }

    }
}
