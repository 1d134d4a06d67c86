/*
 * Saves a song's poster image as a JPEG file under the public Pictures folder, in a "5sing"
 * subfolder. save picks a URL through posterUrl, loads the large version of it through Fresco, and
 * writes the bitmap with write on the callback's thread. The toasts and the media-scanner
 * broadcast are then posted to the UI thread. The song can be swapped with setSong between saves.
 */
package com.dalvotix.client.picture;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.util.FrescoUtil;
import com.dalvotix.client.util.ToolUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Saves the song's poster (the first entry of its poster list, else its photo) as a JPEG in the
 * pictures folder and tells the user where it went.
 */
public class SongPicSaver {
    /**
     * Used as the context for toasts and image loading, and to reach the UI thread.
     */
    private final Activity activity;
    private Song song;

    public SongPicSaver(Activity activity, Song song) {
        this.activity = activity;
        this.song = song;
    }

    public void setSong(Song song) {
        this.song = song;
    }

    public void save() {
        // The song is captured in a final local so the callback names its file after the song
        // current when save began, even if setSong runs before the image arrives.
        final Song target = song;
        String url = posterUrl(target);
        // With no poster and no photo, nothing is loaded and only the toast is shown.
        if (TextUtils.isEmpty(url)) {
            ToolUtils.showToast(activity, "该歌曲没有海报");
            return;
        }
        FrescoUtil.getBitmap(ToolUtils.getBigPhotoUri(url), activity, new BaseBitmapDataSubscriber() {
            @Override
            protected void onNewResultImpl(Bitmap bitmap) {
                // A null bitmap skips writing and reports failure, the same as a failed write.
                final File file = bitmap == null ? null : write(bitmap, target);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (file == null) {
                            ToolUtils.showToast(activity, "保存失败");
                        } else {
                            // The scan request makes the media scanner index the new file so
                            // gallery apps list it.
                            activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                            ToolUtils.showToast(activity, "已保存到 " + file.getAbsolutePath());
                        }
                    }
                });
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToolUtils.showToast(activity, "保存失败");
                    }
                });
            }
        });
    }

    /**
     * Poster is JSON array text. Text of four characters or fewer, such as "[]", is not parsed. A
     * parse error, an empty array or an empty first entry falls back to the photo URL.
     */
    private static String posterUrl(Song song) {
        if (song == null) {
            return null;
        }
        String url = null;
        if (song.getPoster() != null && song.getPoster().length() > 4) {
            try {
                url = new JSONArray(song.getPoster()).getString(0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (TextUtils.isEmpty(url)) {
            url = song.getPhoto();
        }
        return url;
    }

    /**
     * Returns the written file, or null when the folder cannot be made or opening the file throws.
     */
    private static File write(Bitmap bitmap, Song song) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "5sing");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        // The name is type, underscore, id: type 1 and id 42 give "1_42.jpg". Saving the same song
        // again overwrites that file.
        File file = new File(dir, song.getType() + "_" + song.getId() + ".jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // The stream is closed on every path, and a close failure does not change the returned
            // result.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
