package com.dalvotix.client.play;

import android.graphics.Bitmap;
import android.os.Message;

import com.dalvotix.client.util.BlurProcessor;

/**
 * Makes NewPlayActivity's background art from a loaded cover: a blurred copy, handed to the UI
 * as message 18. A cover that is no longer the current one (another song's cover arrived in the
 * meantime) is dropped.
 */
class CoverImageThread extends Thread {

    private final NewPlayActivity activity;
    private final Bitmap bitmap;
    private final String imageUrl;

    CoverImageThread(NewPlayActivity activity, Bitmap bitmap, String imageUrl) {
        this.activity = activity;
        this.bitmap = bitmap;
        this.imageUrl = imageUrl;
    }

    @Override
    public void run() {
        if (bitmap == null || bitmap.isRecycled() || imageUrl == null || !imageUrl.equals(activity.lastImageUrl)) {
            return;
        }
        Bitmap blurred = BlurProcessor.blurBitmap(25, bitmap.copy(Bitmap.Config.ARGB_8888, true));
        if (blurred == null || activity.isFinishing()) {
            return;
        }
        Message msg = Message.obtain();
        msg.what = 18;
        msg.obj = blurred;
        activity.sendUiMessage(msg);
    }
}
