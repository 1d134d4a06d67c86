/*
 * Starts EntryActivity from the package's launch intent as a first run and works with the
 * agreement dialog it shows. firstRun sets the stored agreement flag and MyApplication.startedApp,
 * builds the screen and idles for 500 ms. It then takes the latest dialog and asserts that it is
 * an AgreementDialog, which each test then acts on. One test declines and checks that the app is
 * left with the agreement still pending. The other test clicks the privacy link in the message and
 * checks the browser intent it starts.
 */
package com.dalvotix.client.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.prefs.PrefsHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * Privacy agreement: the first run's agreement dialog over the launcher, as the
 * launcher's intent opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class AgreementDialogTest {

    /**
     * These fields are set anew by firstRun before each test.
     */
    private Application app;
    private Activity splash;
    private Dialog agreement;

    @Before
    public void firstRun() {
        server.ApiServer.start();
        app = RuntimeEnvironment.getApplication();
        // A first run of a fresh process: PrefsHelper's store and MyApplication's flags are
        // statics that outlive one test in this JVM, so they are set as a new install has them.
        PrefsHelper.putBoolean(app, "agreement_key_61052", true);
        MyApplication.startedApp = false;
        // The package's launch intent resolves to its launcher activity, the same screen a tap on
        // the home screen opens.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        splash = Robolectric.buildActivity(EntryActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        agreement = ShadowDialog.getLatestDialog();
        assertNotNull(agreement);
        assertTrue(agreement instanceof AgreementDialog);
    }

    @Test
    public void declineLeavesTheAppWithTheAgreementStillPending() {
        agreement.findViewById(R.id.noTv).performClick();
        assertTrue(splash.isFinishing());
        assertTrue(MyApplication.getMyApplication().isEixt);
        assertTrue(((MyApplication) app).isShowProtocol());
        // Three seconds of looper time give any delayed start a chance to run, and nothing may be
        // queued after a decline.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void privacyLinkOpensThePolicyInTheBrowser() {
        TextView message = agreement.findViewById(R.id.messageTv);
        Spanned text = (Spanned) message.getText();
        // lastIndexOf picks the last 《隐私政策》 in the message, and only spans over its first
        // character are taken, so exactly one ClickableSpan must cover that spot.
        int at = text.toString().lastIndexOf("《隐私政策》");
        ClickableSpan[] spans = text.getSpans(at, at + 1, ClickableSpan.class);
        assertEquals(1, spans.length);
        // The span is invoked directly, and the intent it starts is taken from the application's
        // shadow.
        spans[0].onClick(message);
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://activity.example/privacy/v-a683ce18/index.html", view.getDataString());
    }
}
