/*
 * Contract for turning a bitmap into a blurred bitmap at a given radius.
 */
package com.dalvotix.client.util;

import android.graphics.Bitmap;

interface BlurProcess {
    Bitmap blur(Bitmap bitmap, float blurRadius);
}
