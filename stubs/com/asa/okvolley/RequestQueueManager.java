// Stand-in for okvolley (com.asa.okvolley, Volley over OkHttp; not served by Maven Central): only the members this project calls.
package com.asa.okvolley;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.ImageLoader;

import java.io.File;

import okhttp3.Call;
import okhttp3.OkHttpClient;

/**
 * Holds the app's Volley request queue, which sends through OkHttp, and an image loader on it.
 * Requests are added with a tag; the cancel methods drop every pending request with that tag
 * (its listener is then not called) and cancel the OkHttp calls carrying it.
 */
public class RequestQueueManager {
    private static final int DISK_CACHE_BYTES = 10 * 1024 * 1024;

    private final OkHttpClient client;
    private final RequestQueue requestQueue;
    private final ImageLoader imageLoader;

    public RequestQueueManager(Context context, OkHttpClient client) {
        this.client = client;
        File cacheDir = new File(context.getCacheDir(), "okvolley");
        requestQueue = new RequestQueue(new DiskBasedCache(cacheDir, DISK_CACHE_BYTES),
                new BasicNetwork(new OkHttpStack(client)));
        requestQueue.start();
        final int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 16);
        final LruCache<String, Bitmap> bitmaps = new LruCache<String, Bitmap>(maxKb) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount() / 1024;
            }
        };
        imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
            @Override
            public Bitmap getBitmap(String url) {
                return bitmaps.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                bitmaps.put(url, bitmap);
            }
        });
    }

    public <T> Request<T> add(Request<T> request) {
        return requestQueue.add(request);
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public void cancelAll(Object tag) {
        if (tag == null) {
            return;
        }
        requestQueue.cancelAll(tag);
        for (Call call : client.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : client.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }
}
