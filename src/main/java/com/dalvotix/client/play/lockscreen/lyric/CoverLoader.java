/*
 * Loads a song's cover image synchronously through the shared Universal Image Loader instance and
 * hands a copy of it to a callback. run resolves the cover URL from the song and rewrites it for a
 * 500 by 500 size. It fetches the image with disk caching but without memory caching. If a live
 * bitmap comes back, it passes a copy to the callback, or recycles the bitmap when no callback is
 * set. Nothing is loaded when the resolved URL is empty.
 */
package com.dalvotix.client.play.lockscreen.lyric;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.dalvotix.client.loadimage.ImageLoaderManager;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.play.ui.PlayerActivity2;
import com.dalvotix.client.util.ToolUtils;

public class CoverLoader implements Runnable {
    private Song song;
    private Context context;
    private CoverCallback callback;
    private Bitmap coverBitmap;
    private String photoUrl;

    public CoverLoader(Song song, Context context, CoverCallback callback) {
        this.song = song;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void run() {
        photoUrl = PlayerActivity2.getSongUrl(song);
        if (!TextUtils.isEmpty(photoUrl)) {
            photoUrl = ToolUtils.getPhoto(photoUrl, 500, 500);
            com.nostra13.universalimageloader.core.DisplayImageOptions.Builder builder = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
                    .cacheInMemory(false)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                    .bitmapConfig(Bitmap.Config.ARGB_8888)
                    .resetViewBeforeLoading(false);
            // loadImageSync returns only after the image is fetched and decoded, so run blocks its
            // thread for the whole download.
            coverBitmap = ImageLoaderManager.getInstance().getImageLoader().loadImageSync(photoUrl, builder.build());
            try {
                if (coverBitmap != null && !coverBitmap.isRecycled()) {
                    if (callback != null) {
                        // The callback gets a non-mutable copy with the same config, not the
                        // bitmap returned by the loader.
                        callback.onCoverLoaded(song, coverBitmap.copy(coverBitmap.getConfig(), false));
                    } else {
                        coverBitmap.recycle();
                    }
                }
            } catch (Exception e) {
            } catch (Error e) {
            }
        }
    }

    public interface CoverCallback {
        void onCoverLoaded(Song s, Bitmap b);
    }
}
