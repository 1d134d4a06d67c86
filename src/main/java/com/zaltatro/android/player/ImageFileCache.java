/*
 * Keeps downloaded bitmaps on disk as PNG files in an image_cache folder under java.io.tmpdir.
 * getImage decodes a stored file and saveBitmap writes one, and both find the file through
 * fileFor, so a given URL always maps to the same file.
 */
package com.zaltatro.android.player;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Disk cache of downloaded images, one PNG file per URL (named by the URL's hash) in the app's
 * temporary directory.
 */
public class ImageFileCache {

    private final File dir;

    public ImageFileCache() {
        dir = new File(System.getProperty("java.io.tmpdir"), "image_cache");
    }

    private File fileFor(String url) {
        // Named by the hex form of the URL's hashCode, so URLs with equal hash codes share one
        // file; for example, a hash of 255 gives ff.png and a hash of -1 gives ffffffff.png.
        return new File(dir, Integer.toHexString(url.hashCode()) + ".png");
    }

    /** The cached image of the URL, or null. */
    public Bitmap getImage(String url) {
        if (url == null) {
            return null;
        }
        File file = fileFor(url);
        if (!file.isFile()) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        if (bitmap == null) {
            // A file that does not decode is removed, so the next call reports a miss instead of
            // decoding it again.
            file.delete();
        }
        return bitmap;
    }

    public void saveBitmap(Bitmap bitmap, String url) {
        if (bitmap == null || url == null) {
            return;
        }
        // The folder is created on the first save; if it cannot be created, nothing is written.
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(fileFor(url));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            // A failed write removes the partial file so that getImage does not find it.
            fileFor(url).delete();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
