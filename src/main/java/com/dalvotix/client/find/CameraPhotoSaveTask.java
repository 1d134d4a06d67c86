package com.dalvotix.client.find;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Worker task of the post screen: writes the upright copy of a camera photo over the screen's
 * temporary camera file, which is the photo to send.
 */
class CameraPhotoSaveTask implements Runnable {

    private final FindDynamicReleaseActivity activity;
    private final File photoFile;
    private final Bitmap bitmap;

    CameraPhotoSaveTask(FindDynamicReleaseActivity activity, File photoFile, Bitmap bitmap) {
        this.activity = activity;
        this.photoFile = photoFile;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(photoFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
