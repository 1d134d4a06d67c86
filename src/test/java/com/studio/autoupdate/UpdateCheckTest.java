/*
 * The first test starts the test API server and opens the main screen with a "Push" extra naming a
 * newer Android version. It then finds the shown dialog with the checking text and waits for the
 * update answer to dismiss it. The second writes a one-byte file into the cache's update folder,
 * passes it to ApkInstaller.install, and inspects the activity that gets started.
 */
package com.studio.autoupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.activity.MainActivity;
import com.dalvotix.client.testing.Screens;
import com.studio.autoupdate.update.ApkInstaller;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * A push that announces a new version makes the main screen check for an update
 * as the settings page does (the check address and the listener, MyApplication.initUpdateApp), and
 * the answer closes its "checking" dialog; a downloaded APK goes to the installer through the
 * app's FileProvider.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    @Test
    public void aVersionPushChecksAndTheAnswerClosesTheCheckingDialog() throws Exception {
        server.ApiServer.start();
        Application app = RuntimeEnvironment.getApplication();
        ((MyApplication) app).yesProtocol();
        Intent push = new Intent(app, MainActivity.class).putExtra("Push", "{\"versionAndroid\":\"9.9\"}");
        // setup() takes the activity through create, start and resume, so the push extra has been
        // handled before the idle below.
        Robolectric.buildActivity(MainActivity.class, push).setup().get();
        Screens.idle();
        Dialog checking = null;
        // Scans every shown dialog and keeps the last one whose texts contain the checking
        // message.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (Screens.texts(dialog.getWindow().getDecorView()).contains("正在检查,请稍候...")) {
                checking = dialog;
            }
        }
        // Copied into a final local so the lambda can read it.
        final Dialog shown = checking;
        Screens.until(() -> !shown.isShowing());
        assertFalse(shown.isShowing());
    }

    @Test
    public void aDownloadedApkIsHandedToTheInstaller() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File apk = new File(app.getExternalCacheDir(), ".auto_update/app.apk");
        // The .auto_update folder may not exist in a fresh cache dir, so it is created before
        // writing.
        apk.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(apk)) {
            // One byte is enough: only the started intent is checked, not the package contents.
            out.write(new byte[]{1});
        }
        ApkInstaller.install(app, apk.getPath());
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The data is a content URI under the FileProvider authority rather than a file path, and
        // the MIME type marks it as an Android package.
        assertEquals("com.dalvotix.client.fileprovider", install.getData().getAuthority());
    }
}
