package com.dalvotix.client.musicbox.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.PopupWindow;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.activity.MainActivity;
import com.dalvotix.client.home.MainHomeFragment;
import com.dalvotix.client.testing.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Scan a QR code (through the home header): the scanner
 * (MyCaptureActivity, request 101 of the home tab) answers with codedContent. A scanned link that is not this app's web
 * login opens ScanUnsupportActivity with the link, whose menu copies it or opens it in a browser.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanResultTest {

    @Test
    public void otherLinkIsShownAndCanBeCopiedOrOpened() throws Exception {
        server.ApiServer.start();
        Application app = RuntimeEnvironment.getApplication();
        ((MyApplication) app).yesProtocol();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Intent fromSplash = new Intent(app, MainActivity.class).putExtra("splash_key", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, fromSplash).setup().get();
        MainHomeFragment home = null;
        for (int i = 0; i < 400 && home == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
            for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
                if (tab instanceof MainHomeFragment && tab.getView() != null) {
                    home = (MainHomeFragment) tab;
                }
            }
        }
        assertNotNull(home);
        // The scan icon does not start the scanner (see pending/ScanResultTest_fromScanIcon.java:
        // PermissionUtils runs the "denied" runnable, which is startScan, only on refusal), so the
        // scanner's answer to request 101 is handed to the home tab as the system hands it back.
        String link = "https://other.site/x?id=7";
        home.onActivityResult(101, Activity.RESULT_OK, new Intent().putExtra("codedContent", link));
        Screens.idle();
        Intent next = shadowOf(main).getNextStartedActivity();
        while (next != null && !ScanUnsupportActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(main).getNextStartedActivity();
        }
        assertNotNull("ScanUnsupportActivity was not started", next);
        assertEquals(link, next.getStringExtra("url"));

        ScanUnsupportActivity result = Screens.open(ScanUnsupportActivity.class, next);
        Screens.view(result, "client_layer_help_button").performClick();
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        menu.getContentView().findViewById(R.id.uncare_layout).performClick();
        Screens.idle();
        assertTrue(Screens.toasted("复制链接成功"));
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(link, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        menu.getContentView().findViewById(R.id.share_layout).performClick();
        Intent browser = shadowOf(result).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(link, browser.getDataString());
    }
}
