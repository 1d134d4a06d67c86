package com.dalvotix.client.find;

import android.graphics.Bitmap;

import java.io.File;

/**
 * Worker task of the post screen: keeps the upright copy of a gallery photo in the screen's own
 * temporary file (the gallery file itself is left alone), which then becomes the photo to send.
 */
class GalleryPhotoSaveTask implements Runnable {

    private final FindDynamicReleaseActivity activity;
    private final File photoFile;
    private final Bitmap bitmap;

    GalleryPhotoSaveTask(FindDynamicReleaseActivity activity, File photoFile, Bitmap bitmap) {
        this.activity = activity;
        this.photoFile = photoFile;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        activity.savePhotoToFile(bitmap);
    }
}
