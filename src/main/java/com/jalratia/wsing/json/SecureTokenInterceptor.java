package com.jalratia.wsing.json;

import android.net.Uri;
import android.text.TextUtils;

import com.asa.okvolley.body.ByteArrayRequestBody;
import com.dalvotix.client.ApiUrls;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.http.interceptor.KeyInterceptor;

import java.io.IOException;

import okhttp3.ab;
import okhttp3.ac;
import okhttp3.ad;
import okhttp3.r;
import okhttp3.v;
import okhttp3.x;

public class SecureTokenInterceptor extends KeyInterceptor {
    private final String tag;

    public SecureTokenInterceptor() {
        super();
        this.tag = "SecureTokenInterceptor";
    }

    @Override
    public ad intercept(v.a_2 chain) throws IOException {
        return chain.proceed(signRequest(chain.request()));
    }

    @Override
    public String getKey() {
        return tag;
    }


    public static boolean isDifferentHost(String url, String host) {
        Uri uri = Uri.parse(url);
        if (uri == null || TextUtils.isEmpty(uri.getHost())) {
            return true;
        }
        return !uri.getHost().equals(host);
    }

    private ab signRequest(ab request) {
        try {
            String url = request.a().toString();
            if (KGLog.isDebug()) {
                KGLog.d(tag, "intercept request：" + url);
            }
            Uri uri = Uri.parse(url);
            String host = uri.getHost();
            // Only requests to the app's own hosts get the common parameters and a signature
            if (TextUtils.isEmpty(host) || !isDifferentHost(ApiUrls.apiBaseUrl, host) || !isDifferentHost(ApiUrls.liveTestUrl, host) || !isDifferentHost(ApiUrls.apiGoUrl, host) || !isDifferentHost(ApiUrls.subjectUrl, host) || !isDifferentHost(ApiUrls.webBaseUrl, host) || !isDifferentHost(ApiUrls.kgBaseUrl, host) || !isDifferentHost(ApiUrls.arrangerUrlFormat, host) || !isDifferentHost(ApiUrls.apiServerUrl, host) || !isDifferentHost(ApiUrls.uploadUrl, host)) {
                String requestUrl = UrlSigner.buildRequestUrl(url);
                ab.a_2 newBuilder = request.f();
                String method = request.b();
                ac body = request.d();
                if (!(TextUtils.isEmpty(url) || TextUtils.isEmpty(method))) {
                    if ("GET".equals(method)) {
                        newBuilder.a(UrlSigner.signUrl(requestUrl));
                        return newBuilder.c();
                    } else if ("POST".equals(method) && body != null) {
                        String content = "";
                        if (body instanceof ByteArrayRequestBody) {
                            content = new String(((ByteArrayRequestBody) body).getBytes());
                        } else if (body instanceof x) {
                            content = ((x) body).a();
                        } else if (body instanceof r) {
                            content = formBodyToString((r) body);
                        }
                        if (!TextUtils.isEmpty(content)) {
                            String signature = uri.getQueryParameter("signature");
                            if (KGLog.isDebug()) {
                                KGLog.d(this.tag, "content:  " + content);
                            }
                            if (TextUtils.isEmpty(signature)) {
                                requestUrl = UrlSigner.signUrlWithBody(requestUrl, content);
                            }
                            newBuilder.a(requestUrl);
                            newBuilder.a(body);
                            return newBuilder.c();
                        }
                    }
                }
                newBuilder.a(requestUrl);
                return newBuilder.c();
            } else if (KGLog.isDebug()) {
                KGLog.d(tag, "非站内地址：" + host);
                return request;
            } else {
                return request;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return request;
        }
    }

    private static String formBodyToString(r formBody) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < formBody.a(); i++) {
            if (i > 0) {
                sb.append("&");
            }
            sb.append(formBody.a(i)).append("=").append(formBody.b(i));
        }
        return sb.toString();
    }
}
