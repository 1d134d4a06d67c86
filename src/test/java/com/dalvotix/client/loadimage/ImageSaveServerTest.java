package com.dalvotix.client.loadimage;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.dalvotix.client.R;
import com.dalvotix.client.testing.Screens;
import com.dalvotix.client.util.ActivityUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;

import java.io.File;

import server.ApiServer;

/**
 * Save a picture: the image viewer, opened as ActivityUtils.toImagePagerActivity
 * opens it for a user's photo, downloads the picture the address names (img.example, from the
 * server stand-in) and its save button writes it to the download folder.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageSaveServerTest {

    @Test
    public void theSaveButtonWritesThePictureToTheDownloadFolder() throws Exception {
        ApiServer.start();
        // the device's shared storage is mounted, as on a phone
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        android.app.Activity from = Robolectric.setupActivity(android.app.Activity.class);
        ActivityUtils.toImagePagerActivity(from, "http://img.example/u/1003.jpg");
        Intent started = shadowOf(from).getNextStartedActivity();
        ImagePagerActivity page = Screens.open(ImagePagerActivity.class, started);
        File saved = new File(Environment.getExternalStorageDirectory(), "download/1003.jpg");
        saved.delete();

        page.findViewById(R.id.photoSave).performClick();
        Screens.until(() -> saved.length() > 0);
        assertTrue(saved.getPath(), saved.length() > 0);
        Bitmap picture = BitmapFactory.decodeFile(saved.getPath());
        assertTrue(picture != null && picture.getWidth() == 64);
        assertTrue(Screens.toasted("已保存到/sd/download/"));
    }
}
