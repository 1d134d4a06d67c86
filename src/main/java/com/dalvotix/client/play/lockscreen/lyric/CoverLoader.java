package com.dalvotix.client.play.lockscreen.lyric;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.d.a.b.a.d;
import com.dalvotix.client.loadimage.ImageLoaderManager;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.play.ui.PlayerActivity;
import com.dalvotix.client.util.ToolUtils;

/**
 * Loads the cover of one song and hands the callback an immutable copy of it. Nothing is reported
 * when the song has no photo url or the loader returns no usable bitmap.
 */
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
        photoUrl = PlayerActivity.getSongUrl(song);
        if (!TextUtils.isEmpty(photoUrl)) {
            // Requests the 500x500 variant of the photo url.
            photoUrl = ToolUtils.getPhoto(photoUrl, 500, 500);
            com.d.a.b.c_2.a_2 builder = new com.d.a.b.c_2.a_2()
                    .b(false)
                    .d(true)
                    .e(true)
                    .a(d.IN_SAMPLE_INT)
                    .a(Bitmap.Config.ARGB_8888)
                    .a(false);
            coverBitmap = ImageLoaderManager.getInstance().getImageLoader().a(photoUrl, builder.a());
            // Exceptions and Errors, such as running out of memory during the copy, are swallowed.
            // The callback is then simply not called.
            try {
                if (coverBitmap != null && !coverBitmap.isRecycled()) {
                    if (callback != null) {
                        // The callback gets its own bitmap, so later recycling of the loaded one
                        // does not reach it.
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
