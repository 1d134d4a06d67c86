package com.dalvotix.client.util;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.DrawableRes;

import com.a.a.i_2;
import com.facebook.cache.a.d;
import com.facebook.common.b.a_2;
import com.facebook.imagepipeline.b.j;
import com.facebook.imagepipeline.d.b_2;
import com.facebook.imagepipeline.request.c_2;
import com.dalvotix.client.loadimage.ImageLoaderManager;

import java.io.File;

/**
 * Helpers over the image pipeline and the ImageLoaderManager caches.
 */
public class FrescoUtil {

    public static void getBitmap(Uri uri, Context context, b_2 subscriber) {
        if (uri != null) {
            // A null uri is ignored and the subscriber is never called. The resource-id overload
            // has no such guard.
            com.facebook.imagepipeline.request.b_2 imageRequestBuilder = c_2.a(uri).b(true).p();
            com.facebook.drawee.backends.pipeline.b_2.c().a(imageRequestBuilder, null).a(subscriber, a_2.a());
        }
    }

    public static void getBitmap(@DrawableRes int resId, Context context, b_2 subscriber) {
        com.facebook.imagepipeline.request.b_2 imageRequestBuilder = c_2.a(resId).b(true).p();
        com.facebook.drawee.backends.pipeline.b_2.c().a(imageRequestBuilder, null).a(subscriber, a_2.a());
    }

    public static boolean isImageDownloaded(Uri url) {
        boolean isCached = false;
        if (url != null) {
            d cacheKey = j.a().c(com.facebook.imagepipeline.request.b_2.a(url), null);

            // The same key is checked in two caches; a hit in either counts as downloaded.
            if (com.facebook.imagepipeline.c.j.a().g().d(cacheKey)
                    || com.facebook.imagepipeline.c.j.a().k().d(cacheKey))
                isCached = true;
        }
        return isCached;
    }

    public static File getCachedImageOnDisk(Uri url) {
        File localFile = null;
        if (url != null) {
            d cacheKey = j.a().c(com.facebook.imagepipeline.request.b_2.a(url), null);

            // g() is checked before k(). The file comes from the first cache that holds the key,
            // and is null if neither does.
            if (com.facebook.imagepipeline.c.j.a().g().d(cacheKey)) {
                localFile = ((com.facebook.a.b_2) com.facebook.imagepipeline.c.j.a().g().a(cacheKey)).c();
            } else if (com.facebook.imagepipeline.c.j.a().k().d(cacheKey)) {
                localFile = ((com.facebook.a.b_2) com.facebook.imagepipeline.c.j.a().k().a(cacheKey)).c();
            }
        }
        return localFile;
    }

    public static String getCachedImagePath(Uri url) {
        return getCachedImageOnDisk(url) == null ? null : getCachedImageOnDisk(url).getPath();
    }

    public static void TrimMemory(int trimType) {
        try {
            // Only TRIM_MEMORY_MODERATE and more severe levels clear caches. TRIM_MEMORY_UI_HIDDEN
            // and the RUNNING_* levels are below it and clear nothing.
            if (trimType >= android.content.ComponentCallbacks2.TRIM_MEMORY_MODERATE) {
                // Both memory caches are cleared together, and only when every reference checks
                // non-null. If either side is missing, neither is cleared.
                if (com.facebook.imagepipeline.c.j.a() != null && com.facebook.imagepipeline.c.j.a().h() != null) {
                    if (ImageLoaderManager.getInstance() != null && ImageLoaderManager.getInstance().getImageLoader() != null) {
                        com.facebook.imagepipeline.c.j.a().h().a();
                        ImageLoaderManager.getInstance().getImageLoader().clearMemoryCache();// clear picture cache resource
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void clearAllMemoryCaches(Context context) {
        try {
            if (com.facebook.imagepipeline.c.j.a() != null && com.facebook.imagepipeline.c.j.a().h() != null) {
                if (ImageLoaderManager.getInstance() != null && ImageLoaderManager.getInstance().getImageLoader() != null) {
                    com.facebook.imagepipeline.c.j.a().h().a();
                    ImageLoaderManager.getInstance().getImageLoader().clearMemoryCache();// clear picture cache resource
                }
            }
            //super clean
            i_2.b(context).a();
            com.facebook.drawee.backends.pipeline.b_2.c().a();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
