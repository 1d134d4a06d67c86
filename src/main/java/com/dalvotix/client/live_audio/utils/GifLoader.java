/*
 * Shows a GIF in a GifImageView through a Glide target and follows its playback by polling. Once
 * the drawable is ready it gets the loop count and starts, and a posted runnable checks the
 * decoder's frame index every 50 ms: a drop in the index counts as a finished pass, and polling
 * stops, reporting the end, once the drawable is no longer running.
 */
package com.dalvotix.client.live_audio.utils;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.kk.sleep.view.gif.AnimationListener;
import com.kk.sleep.view.gif.GifImageView;

/**
 * Loads a GIF from a URL into a GifImageView (made visible), plays it the given number of times
 * and reports start, each finished pass, the end and a failed load to the listener.
 */
public class GifLoader {

    /**
     * Milliseconds between two checks of the current frame.
     */
    private static final long WATCH_INTERVAL = 50;

    /** Plays the GIF once. */
    public static void load(String url, GifImageView imageView, AnimationListener listener) {
        loadWithLoopCount(url, imageView, listener, 1);
    }

    public static void loadWithLoopCount(String url, final GifImageView imageView, final AnimationListener listener, final int loopCount) {
        // The view is made visible before loading, so it stays visible even when the load fails.
        imageView.setVisibility(View.VISIBLE);
        Glide.with(imageView.getContext()).load(url).asGif().into(new ImageViewTarget<GifDrawable>(imageView) {
            @Override
            protected void setResource(GifDrawable resource) {
                view.setImageDrawable(resource);
            }

            @Override
            public void onResourceReady(final GifDrawable resource, GlideAnimation<? super GifDrawable> glideAnimation) {
                super.onResourceReady(resource, glideAnimation);
                // The loop count is set before start, so it applies to this playback.
                resource.setLoopCount(loopCount);
                resource.start();
                if (listener != null) {
                    listener.onGifAnimationStart();
                }
                view.postDelayed(new Runnable() {
                    private int lastFrame = -1;
                    private int passes = 0;

                    @Override
                    public void run() {
                        int frame = resource.getDecoder().getCurrentFrameIndex();
                        // With frames 0 to 9, seeing 8 and then 1 means the GIF wrapped around, so
                        // passes goes from 0 to 1.
                        if (frame < lastFrame) {
                            passes++;
                            if (listener != null) {
                                listener.onGifAnimationRepert(passes);
                            }
                        }
                        lastFrame = frame;
                        // Polling goes on only while the drawable runs; once it stops, the end is
                        // reported and no more checks are posted.
                        if (resource.isRunning()) {
                            view.postDelayed(this, WATCH_INTERVAL);
                        } else if (listener != null) {
                            listener.onGifAnimationEnd();
                        }
                    }
                }, WATCH_INTERVAL);
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                super.onLoadFailed(e, errorDrawable);
                if (listener != null) {
                    listener.onGifAnimationLoadFailed();
                }
            }
        });
    }
}
