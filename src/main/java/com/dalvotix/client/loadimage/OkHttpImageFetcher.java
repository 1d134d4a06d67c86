package com.dalvotix.client.loadimage;

import android.net.Uri;
import android.os.SystemClock;

import com.jalratia.wsing.http.ApiHeaders;
import com.facebook.imagepipeline.k.ah;

import java.util.Map;

import okhttp3.aa;
import okhttp3.x;

/**
 * Network fetcher that adds the app's common headers to every image request.
 */

public class OkHttpImageFetcher extends com.facebook.imagepipeline.backends.okhttp3.a_2 {
    public OkHttpImageFetcher(x okHttpClient) {
        super(okHttpClient);
    }

    @Override
    public void a(final com.facebook.imagepipeline.backends.okhttp3.a_2.a_3 fetchState, final ah.a_2 callback) {
        // This is stamped with the elapsed-realtime clock before the request is built, so it is
        // set even when building fails.
        fetchState.a = SystemClock.elapsedRealtime();
        final Uri uri = fetchState.e();
        try {
            aa.a_2 requestBuilder = new aa.a_2()
                    .a(new okhttp3.d.a_2().b().d())
                    .a(uri.toString()).a();
            // A Range header is sent only when a range is present; otherwise the whole image is
            // requested.
            com.facebook.imagepipeline.common.a_2 rangeSpec = fetchState.b().a().i();
            if (rangeSpec != null) {
                requestBuilder.b("Range", rangeSpec.a());
            }

            Map<String, String> headers = ApiHeaders.buildHeaders();
            for (String key : headers.keySet()) {
                requestBuilder.a(key, headers.get(key));
            }

            aa request = requestBuilder.c();
            a(fetchState, callback, request);
        } catch (Exception e) {
            callback.a(e);
        }
    }
}
