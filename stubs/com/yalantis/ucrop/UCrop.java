// Stand-in for uCrop (not served by the registries): only the members this project calls. Cropping itself goes through ToolUtils.cropImage.
package com.yalantis.ucrop;

import android.content.Intent;
import android.net.Uri;

/** Reads a crop result; the request and result codes are the ones crop results come back with. */
public class UCrop {
    public static final int REQUEST_CROP = 69;
    public static final int RESULT_ERROR = 96;

    public static final String EXTRA_OUTPUT_URI = "com.yalantis.ucrop.OutputUri";
    public static final String EXTRA_OUTPUT_IMAGE_WIDTH = "com.yalantis.ucrop.ImageWidth";
    public static final String EXTRA_OUTPUT_IMAGE_HEIGHT = "com.yalantis.ucrop.ImageHeight";

    /** The cropped image: the output Uri extra when present, else the result's data Uri. */
    public static Uri getOutput(Intent intent) {
        if (intent == null) {
            return null;
        }
        Uri output = intent.getParcelableExtra(EXTRA_OUTPUT_URI);
        return output != null ? output : intent.getData();
    }

    public static int getOutputImageWidth(Intent intent) {
        return intent == null ? -1 : intent.getIntExtra(EXTRA_OUTPUT_IMAGE_WIDTH, -1);
    }

    public static int getOutputImageHeight(Intent intent) {
        return intent == null ? -1 : intent.getIntExtra(EXTRA_OUTPUT_IMAGE_HEIGHT, -1);
    }
}
