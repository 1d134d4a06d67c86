// Stands in for the embedded video-trimmer library's thumbnail loader (vlog editor copy): grabs evenly spaced frames of the video on the background executor and hands each scaled frame with its index to the callback.
package com.dalvotix.client.vlog.eidtvideo.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;


public class CoverController {

    /**
     * startMs and endMs bound the span the count frames are taken from.
     */
    public static void extractFrames(final Context context, final Uri uri, final int count, final long startMs, final long endMs,
                            final FlingHelper<Bitmap, Integer> callback, final int width, final int height) {
        FlymeStatusBar.execute("", new Runnable() {
            @Override
            public void run() {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(context, uri);
                    long step = count > 0 ? (endMs - startMs) / count : 0;
                    for (int i = 0; i < count; i++) {
                        if (Thread.currentThread().isInterrupted()) {
                            return;
                        }
                        long timeUs = (startMs + step * i) * 1000;
                        Bitmap frame = retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                        if (frame != null && width > 0 && height > 0) {
                            frame = Bitmap.createScaledBitmap(frame, width, height, false);
                        }
                        callback.onResult(frame, i);
                    }
                } catch (RuntimeException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        retriever.release();
                    } catch (Exception ignored) {
                    }
                }
            }
        });
    }
}
