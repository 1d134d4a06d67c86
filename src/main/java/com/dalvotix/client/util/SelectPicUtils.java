package com.dalvotix.client.util;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import com.dalvotix.client.loadimage.ImageConfig;
import com.dalvotix.client.multi_image.MultiImageActivity;

import java.io.File;

/**
 * Picking a picture for a fragment: from the album (request 11, the paths come back in the
 * "listPaths" extra) or from the camera (request 12, the photo is written to
 * {@link #CAMERA_TMP_FILE_PATH}).
 */
public class SelectPicUtils {
    public static final String CAMERA_TMP_FILE_PATH = ImageConfig.imageDir + "camera_tmp.jpg";

    private static final int REQUEST_LIB = 11;
    private static final int REQUEST_CAMERA = 12;
    /** Longest side of a decoded picture. */
    private static final int MAX_SIDE = 1280;

    public static void takePicFromCameraByFG(Fragment fragment) {
        File file = new File(CAMERA_TMP_FILE_PATH);
        file.getParentFile().mkdirs();
        file.delete();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        fragment.startActivityForResult(intent, REQUEST_CAMERA);
    }

    public static void takePicFromLibByFG(Fragment fragment, int selectedCount, int totalCount) {
        Intent intent = new Intent(fragment.getActivity(), MultiImageActivity.class);
        intent.putExtra("selectedCount", selectedCount);
        intent.putExtra("totalCount", totalCount);
        fragment.startActivityForResult(intent, REQUEST_LIB);
    }

    /**
     * Decodes the picture at path, scaled down by powers of two until its longest side is at most
     * 1280 px. Null when it can't be decoded.
     */
    public static Bitmap decodePic(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIDE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }
}
