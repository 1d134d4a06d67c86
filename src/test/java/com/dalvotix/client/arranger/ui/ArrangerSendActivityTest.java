/*
 * Checks ArrangerSendActivity's entry guard and its form checks. Opened with a bare intent, it is
 * expected to toast "参数不完整" and finish. Opened through its static startActivity from a host
 * activity, it stays open, and the save button toasts first for the missing name, then for the
 * missing intro, without starting anything.
 */
package com.dalvotix.client.arranger.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.dalvotix.client.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * Save or publish an inspiration: ArrangerSendActivity as ArrangerActivity
 * opens it (its static startActivity) after a mix, and as it refuses to open without that.
 */
@RunWith(RobolectricTestRunner.class)
public class ArrangerSendActivityTest {

    @Test
    public void withoutTheRecordingItClosesAtOnce() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArrangerSendActivity.class);
        ArrangerSendActivity send = Robolectric.buildActivity(ArrangerSendActivity.class, intent).setup().get();
        assertEquals("参数不完整", ShadowToast.getTextOfLatestToast());
        assertTrue(send.isFinishing());
    }

    @Test
    public void savingAsksForANameThenAnIntro() {
        Activity arranger = Robolectric.buildActivity(Activity.class).setup().get();
        File recording = new File(RuntimeEnvironment.getApplication().getCacheDir(), "mix.mp3");
        // The recording file is never written here; only the intent that startActivity builds from
        // it is used.
        ArrangerSendActivity.startActivity(arranger, recording, recording.getPath(),
                "http://web.example/arranger/mix.mp3", 12f);
        Intent intent = shadowOf(arranger).getNextStartedActivity();
        ArrangerSendActivity send = Robolectric.buildActivity(ArrangerSendActivity.class, intent).setup().get();
        assertFalse(send.isFinishing());

        send.findViewById(R.id.client_layer_help_button).performClick();
        // Idling the main looper runs any work the click posted before the latest toast is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请输入作品名称", ShadowToast.getTextOfLatestToast());

        ((EditText) send.findViewById(R.id.nameEdit)).setText("My idea");
        send.findViewById(R.id.client_layer_help_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请输入作品简介", ShadowToast.getTextOfLatestToast());
        // With the intro still empty, no screen has been started, so the queue of recorded starts
        // is empty.
        assertEquals(null, shadowOf(send).getNextStartedActivity());
    }
}
