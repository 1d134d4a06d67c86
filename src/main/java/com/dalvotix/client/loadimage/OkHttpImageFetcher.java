/*
 * Fetches Fresco images over OkHttp, building each GET request itself and passing it to the base
 * class's fetchWithRequest, which runs the call and reports to the callback.
 */
package com.dalvotix.client.loadimage;

import android.net.Uri;
import android.os.SystemClock;

import com.jalratia.wsing.http.ApiHeaders;
import com.facebook.imagepipeline.backends.okhttp3.OkHttpNetworkFetcher;
import com.facebook.imagepipeline.producers.NetworkFetcher;

import java.util.Map;

import okhttp3.CacheControl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Network fetcher that adds the app's common headers to every image request.
 */

public class OkHttpImageFetcher extends OkHttpNetworkFetcher {
    public OkHttpImageFetcher(OkHttpClient okHttpClient) {
        super(okHttpClient);
    }

    @Override
    public void fetch(final OkHttpNetworkFetcher.OkHttpNetworkFetchState fetchState, final NetworkFetcher.Callback callback) {
        // The base class measures queue and fetch times from this stamp.
        fetchState.submitTime = SystemClock.elapsedRealtime();
        final Uri uri = fetchState.getUri();
        try {
            // noStore asks that the response not be written to OkHttp's HTTP cache.
            Request.Builder requestBuilder = new Request.Builder()
                    .cacheControl(new CacheControl.Builder().noStore().build())
                    .url(uri.toString()).get();
            com.facebook.imagepipeline.common.BytesRange rangeSpec = fetchState.getContext().getImageRequest().getBytesRange();
            if (rangeSpec != null) {
                // Added only when the image request asks for part of the file, such as a byte
                // range.
                requestBuilder.addHeader("Range", rangeSpec.toHttpRangeHeaderValue());
            }

            Map<String, String> headers = ApiHeaders.buildHeaders();
            for (String key : headers.keySet()) {
                // header replaces any earlier value with the same name, so an app header named
                // Range would overwrite the one set above.
                requestBuilder.header(key, headers.get(key));
            }

            Request request = requestBuilder.build();
            fetchWithRequest(fetchState, callback, request);
        } catch (Exception e) {
            // Any error while building the request, such as a malformed URL, is reported through
            // the callback instead of being thrown from fetch.
            callback.onFailure(e);
        }
    }
}
