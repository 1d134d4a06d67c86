// Stand-in for ImageLoader2 (com.imageloader.core, not served by Maven Central): only the members this project calls; hands on to the served Glide 3.7.
package com.imageloader.core;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;

/** Loads images (paths or URLs) into image views, through Glide. */
public class ImageLoader2 {
    private final Context context;

    private ImageLoader2(Context context) {
        this.context = context;
    }

    public static ImageLoader2 with(Context context) {
        return new ImageLoader2(context);
    }

    public Request load(String path) {
        return new Request(Glide.with(context).load(path));
    }

    /** Drops the images held in memory. */
    public void release() {
        Glide.get(context).clearMemory();
    }

    /** Gives back part of the memory held for images, as when the system runs low. */
    public void trimMemory() {
        Glide.get(context).trimMemory(ComponentCallbacks2.TRIM_MEMORY_MODERATE);
    }

    /** One image load: its size, then the view it goes into. */
    public static class Request {
        private DrawableRequestBuilder<String> builder;

        Request(DrawableRequestBuilder<String> builder) {
            this.builder = builder;
        }

        /** Decodes the image at this size, in pixels. */
        public Request resize(int width, int height) {
            builder = builder.override(width, height);
            return this;
        }

        public void into(ImageView imageView) {
            builder.into(imageView);
        }
    }
}
