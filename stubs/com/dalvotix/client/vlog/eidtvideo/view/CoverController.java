// Stands in for the embedded video-trimmer library's thumbnail loader (vlog editor copy): hands on to the coolshot copy's loader, which grabs evenly spaced frames of the video on the background executor and hands each scaled frame with its index to the callback.
package com.dalvotix.client.vlog.eidtvideo.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.zaltatro.coolshot.ui.widget.trimmer.ThumbnailLoader;

public class CoverController {

    /**
     * startMs and endMs bound the span the count frames are taken from.
     */
    public static void extractFrames(Context context, Uri uri, int count, long startMs, long endMs,
                                     FlingHelper<Bitmap, Integer> callback, int width, int height) {
        ThumbnailLoader.load(context, uri, count, startMs, endMs, callback, width, height);
    }
}
