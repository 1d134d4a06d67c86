/*
 * Wraps the Fresco image pipeline to decode bitmaps for a subscriber, to check and locate images
 * in its disk caches, and to free memory caches together with ImageLoaderManager's loader and
 * Glide. The disk lookups build the encoded cache key for a plain uri request and check the main
 * cache before the small-image cache. The memory-clearing methods catch any exception and only
 * print it.
 */
package com.dalvotix.client.util;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.DrawableRes;

import com.bumptech.glide.Glide;
import com.facebook.cache.common.CacheKey;
import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.dalvotix.client.loadimage.ImageLoaderManager;

import java.io.File;

public class FrescoUtil {

    public static void getBitmap(Uri uri, Context context, BaseBitmapDataSubscriber subscriber) {
        // A null uri returns without subscribing, so the subscriber is never called.
        if (uri != null) {
            com.facebook.imagepipeline.request.ImageRequest imageRequestBuilder = ImageRequestBuilder.newBuilderWithSource(uri).setProgressiveRenderingEnabled(true).build();
            // CallerThreadExecutor runs the subscriber callbacks on the thread that delivers the
            // result, so they are not moved to the main thread.
            com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().fetchDecodedImage(imageRequestBuilder, null).subscribe(subscriber, CallerThreadExecutor.getInstance());
        }
    }

    public static void getBitmap(@DrawableRes int resId, Context context, BaseBitmapDataSubscriber subscriber) {
        com.facebook.imagepipeline.request.ImageRequest imageRequestBuilder = ImageRequestBuilder.newBuilderWithResourceId(resId).setProgressiveRenderingEnabled(true).build();
        com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().fetchDecodedImage(imageRequestBuilder, null).subscribe(subscriber, CallerThreadExecutor.getInstance());
    }

    public static boolean isImageDownloaded(Uri url) {
        boolean isCached = false;
        if (url != null) {
            // The key comes from a request built with ImageRequest.fromUri and a null caller
            // context. The result is true when either disk cache holds that key; memory caches are
            // not consulted.
            CacheKey cacheKey = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(com.facebook.imagepipeline.request.ImageRequest.fromUri(url), null);

            if (com.facebook.imagepipeline.core.ImagePipelineFactory.getInstance().getMainFileCache().hasKey(cacheKey)
                    || com.facebook.imagepipeline.core.ImagePipelineFactory.getInstance().getSmallImageFileCache().hasKey(cacheKey))
                isCached = true;
        }
        return isCached;
    }

    public static File getCachedImageOnDisk(Uri url) {
        File localFile = null;
        if (url != null) {
            CacheKey cacheKey = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(com.facebook.imagepipeline.request.ImageRequest.fromUri(url), null);

            // Looks in the main cache first and falls back to the small-image cache; the result is
            // null when neither holds the key or the uri is null.
            if (com.facebook.imagepipeline.core.ImagePipelineFactory.getInstance().getMainFileCache().hasKey(cacheKey)) {
                localFile = ((com.facebook.binaryresource.FileBinaryResource) com.facebook.imagepipeline.core.ImagePipelineFactory.getInstance().getMainFileCache().getResource(cacheKey)).getFile();
            } else if (com.facebook.imagepipeline.core.ImagePipelineFactory.getInstance().getSmallImageFileCache().hasKey(cacheKey)) {
                localFile = ((com.facebook.binaryresource.FileBinaryResource) com.facebook.imagepipeline.core.ImagePipelineFactory.getInstance().getSmallImageFileCache().getResource(cacheKey)).getFile();
            }
        }
        return localFile;
    }

    public static String getCachedImagePath(Uri url) {
        // Returns null when the image is not in a disk cache, and its file path otherwise.
        return getCachedImageOnDisk(url) == null ? null : getCachedImageOnDisk(url).getPath();
    }

    public static void TrimMemory(int trimType) {
        try {
            // Only TRIM_MEMORY_MODERATE (60) and higher, such as TRIM_MEMORY_COMPLETE (80), clear
            // caches, so TRIM_MEMORY_BACKGROUND (40) and the running levels leave them. Both
            // caches are cleared only when Fresco and the loader are both available.
            if (trimType >= android.content.ComponentCallbacks2.TRIM_MEMORY_MODERATE) {
                if (com.facebook.imagepipeline.core.ImagePipelineFactory.getInstance() != null && com.facebook.imagepipeline.core.ImagePipelineFactory.getInstance().getImagePipeline() != null) {
                    if (ImageLoaderManager.getInstance() != null && ImageLoaderManager.getInstance().getImageLoader() != null) {
                        com.facebook.imagepipeline.core.ImagePipelineFactory.getInstance().getImagePipeline().clearMemoryCaches();
                        ImageLoaderManager.getInstance().getImageLoader().clearMemoryCache();// clear picture cache resource
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike TrimMemory, this method checks no level. The Glide clear and the second Fresco clear
     * run even when the guarded block was skipped. Glide.clearMemory must run on the main thread;
     * called from another thread it throws, and the catch only prints it.
     */
    public static void clearAllMemoryCaches(Context context) {
        try {
            if (com.facebook.imagepipeline.core.ImagePipelineFactory.getInstance() != null && com.facebook.imagepipeline.core.ImagePipelineFactory.getInstance().getImagePipeline() != null) {
                if (ImageLoaderManager.getInstance() != null && ImageLoaderManager.getInstance().getImageLoader() != null) {
                    com.facebook.imagepipeline.core.ImagePipelineFactory.getInstance().getImagePipeline().clearMemoryCaches();
                    ImageLoaderManager.getInstance().getImageLoader().clearMemoryCache();// clear picture cache resource
                }
            }
            //super clean
            Glide.get(context).clearMemory();
            com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().clearMemoryCaches();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
