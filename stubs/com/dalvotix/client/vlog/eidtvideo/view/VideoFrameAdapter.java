// Stands in for the embedded video-trimmer library's frame strip adapter of the vlog editor: the coolshot copy's thumbnail adapter (one ImageView a frame, at the given thumb size).
package com.dalvotix.client.vlog.eidtvideo.view;

import android.content.Context;
import android.graphics.Bitmap;

import com.zaltatro.coolshot.ui.widget.trimmer.ThumbnailAdapter;

public class VideoFrameAdapter extends ThumbnailAdapter {

    public VideoFrameAdapter(Context context, int thumbWidth, int thumbHeight) {
        super(context, thumbWidth, thumbHeight);
    }

    public void addFrame(Bitmap bitmap) {
        addBitmap(bitmap);
    }
}
