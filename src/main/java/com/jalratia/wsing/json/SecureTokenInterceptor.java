/*
 * OkHttp interceptor that adds common query parameters and a signature to requests bound for the
 * app's own hosts, then passes them down the chain. intercept hands each request to signRequest.
 * signRequest asks UrlSigner to add the parameters, then signs GET URLs on their own and POST URLs
 * together with a text form of their body. Requests to any other host go through unchanged. If
 * anything throws while the request is rewritten, the original request is used instead.
 */
package com.jalratia.wsing.json;

import android.net.Uri;
import android.text.TextUtils;

import com.asa.okvolley.body.ByteArrayRequestBody;
import com.dalvotix.client.ApiUrls;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.http.interceptor.KeyInterceptor;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class SecureTokenInterceptor extends KeyInterceptor {
    /**
     * Used both as the log tag and as the value returned by getKey.
     */
    private final String tag;

    public SecureTokenInterceptor() {
        super();
        this.tag = "SecureTokenInterceptor";
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        return chain.proceed(signRequest(chain.request()));
    }

    @Override
    public String getKey() {
        return tag;
    }


    /**
     * Returns true when the URL has no host or its host differs from the given one, so callers
     * negate it to test for a match. A URL whose host equals the given host gives false.
     */
    public static boolean isDifferentHost(String url, String host) {
        Uri uri = Uri.parse(url);
        if (uri == null || TextUtils.isEmpty(uri.getHost())) {
            return true;
        }
        return !uri.getHost().equals(host);
    }

    private Request signRequest(Request request) {
        try {
            String url = request.url().toString();
            if (KGLog.isDebug()) {
                KGLog.d(tag, "intercept request：" + url);
            }
            Uri uri = Uri.parse(url);
            String host = uri.getHost();
            // Only requests to the app's own hosts get the common parameters and a signature
            if (TextUtils.isEmpty(host) || !isDifferentHost(ApiUrls.apiBaseUrl, host) || !isDifferentHost(ApiUrls.liveTestUrl, host) || !isDifferentHost(ApiUrls.apiGoUrl, host) || !isDifferentHost(ApiUrls.subjectUrl, host) || !isDifferentHost(ApiUrls.webBaseUrl, host) || !isDifferentHost(ApiUrls.kgBaseUrl, host) || !isDifferentHost(ApiUrls.arrangerUrlFormat, host) || !isDifferentHost(ApiUrls.apiServerUrl, host) || !isDifferentHost(ApiUrls.uploadUrl, host)) {
                // A URL without a host also takes this path. The common parameters are added first
                // so that the signature computed below covers them.
                String requestUrl = UrlSigner.buildRequestUrl(url);
                Request.Builder newBuilder = request.newBuilder();
                String method = request.method();
                RequestBody body = request.body();
                // Methods other than GET and POST, a POST without a body, an unknown body type and
                // empty body text all skip signing. They leave through the lines after this block
                // with only the common parameters appended.
                if (!(TextUtils.isEmpty(url) || TextUtils.isEmpty(method))) {
                    if ("GET".equals(method)) {
                        // signUrl leaves the URL as it is when it already carries a non-empty
                        // signature.
                        newBuilder.url(UrlSigner.signUrl(requestUrl));
                        return newBuilder.build();
                    } else if ("POST".equals(method) && body != null) {
                        String content = "";
                        // Only these three body types feed the signature: the raw bytes of a
                        // ByteArrayRequestBody, just the boundary string of a multipart body, or
                        // the encoded fields of a form body.
                        if (body instanceof ByteArrayRequestBody) {
                            content = new String(((ByteArrayRequestBody) body).getBytes());
                        } else if (body instanceof MultipartBody) {
                            content = ((MultipartBody) body).boundary();
                        } else if (body instanceof FormBody) {
                            content = formBodyToString((FormBody) body);
                        }
                        if (!TextUtils.isEmpty(content)) {
                            // Read from the original URL, not from requestUrl. If a signature is
                            // already there, the URL is sent with the common parameters but is not
                            // signed again.
                            String signature = uri.getQueryParameter("signature");
                            if (KGLog.isDebug()) {
                                KGLog.d(this.tag, "content:  " + content);
                            }
                            if (TextUtils.isEmpty(signature)) {
                                requestUrl = UrlSigner.signUrlWithBody(requestUrl, content);
                            }
                            newBuilder.url(requestUrl);
                            // The original body object is attached again unchanged.
                            newBuilder.post(body);
                            return newBuilder.build();
                        }
                    }
                }
                newBuilder.url(requestUrl);
                return newBuilder.build();
            } else if (KGLog.isDebug()) {
                KGLog.d(tag, "非站内地址：" + host);
                return request;
            } else {
                return request;
            }
        } catch (Exception e) {
            // Any failure while parsing or signing sends the original request unsigned instead of
            // failing the call.
            e.printStackTrace();
            return request;
        }
    }

    /**
     * Joins the already-encoded names and values as name=value pairs separated by "&". For
     * example, fields a=1 and b=2 give "a=1&b=2". An empty form gives "", which makes signRequest
     * skip signing.
     */
    private static String formBodyToString(FormBody formBody) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < formBody.size(); i++) {
            if (i > 0) {
                sb.append("&");
            }
            sb.append(formBody.encodedName(i)).append("=").append(formBody.encodedValue(i));
        }
        return sb.toString();
    }
}
