/*
 * Loads a song's cover image and passes it to a callback. run resolves the song's image URL, asks
 * for a 500 by 500 variant and blocks on a synchronous load through the shared image loader, which
 * caches on disk but not in memory. It then hands a copy of the bitmap to the callback, or
 * recycles the bitmap when there is no callback.
 */
package com.dalvotix.client.play.lockscreen.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.dalvotix.client.loadimage.ImageLoaderManager;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.play.ui.PlayerActivity2;
import com.dalvotix.client.util.ToolUtils;

// 通过ImageLoader获取封面图
public class CoverLoadTask implements Runnable {
    private Song song;
    private Context context;
    private CoverCallback callback;
    private String photoUrl;
    private Bitmap cover;
 
    public interface CoverCallback {
        void onCoverReady(Song song, Bitmap cover);
    }
 
    public CoverLoadTask(Song song, Context context, CoverCallback callback) {
        this.song = song;
        this.context = context;
        this.callback = callback;
    }
 
    @Override
    public void run() {
        photoUrl = PlayerActivity2.getSongUrl(song);
        // With no URL, run returns before loading, and the callback is never called, so callers
        // get no "no cover" signal.
        if (TextUtils.isEmpty(photoUrl)) return;
        photoUrl = ToolUtils.getPhoto(photoUrl, 500, 500);
        com.nostra13.universalimageloader.core.DisplayImageOptions.Builder options = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .resetViewBeforeLoading(false);
        cover = ImageLoaderManager.getInstance().getImageLoader().loadImageSync(photoUrl, options.build());
        try {
            // A failed load (null) or an already recycled bitmap also ends run without calling the
            // callback.
            if (cover == null || cover.isRecycled()) return;
            if (callback != null) {
                // The callback gets an immutable copy made with the loaded bitmap's own config
                // (ARGB_8888 as requested above).
                Bitmap copied = cover.copy(cover.getConfig(), false);
                callback.onCoverReady(song, copied);
            } else {
                // With no callback the loaded bitmap has no consumer, so its pixel memory is
                // released here.
                cover.recycle();
            }
        } catch (Exception | Error e) {}
    }
}
