/*
 * Signs in against the test ApiServer, writes a short file into the cache, uploads it through
 * ArrangerTaskList and waits for the callback with what 2 to carry the mix address. The shared
 * helper then opens ArrangerSendActivity from a throwaway host, passing the task list's file and
 * path. Each test fills the name and intro, presses publish or save, waits for the send screen to
 * finish, and follows the MyArrangerAcivity it starts until the new title shows.
 */
package com.dalvotix.client.arranger.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.arranger.request.ArrangerTaskList;
import com.dalvotix.client.testing.Screens;
import com.dalvotix.client.testing.ServerSession;
import com.jalratia.wsing.base.LogicResult;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import server.ApiServer;

/**
 * Record an inspiration and publish it: a recording goes up to be mixed
 * (ArrangerTaskList.uploadFile, as ArrangerActivity.submitArrangement sends the recorder's file;
 * arranger mixAudioAsync answers its temp path and mix address), the send screen ArrangerActivity
 * then opens publishes it under its name (saveAudio) or saves it on the phone (the mix file
 * downloaded into the arranger provider), and "my inspirations" lists it.
 */
@RunWith(RobolectricTestRunner.class)
public class ArrangerPublishTest {

    @AfterClass
    public static void signOut() {
        // Clears the application's login flag and stops the shared server once every test in the
        // class has run.
        MyApplication.getInstance().isLogin = false;
        ApiServer.stop();
    }

    /** The send screen as ArrangerActivity opens it once the recorder's file is mixed (arranger mixAudioAsync). */
    private static ArrangerSendActivity mixedSendScreen() throws Exception {
        ServerSession.signIn("13800000001");
        File recording = new File(RuntimeEnvironment.getApplication().getCacheDir(), "arranger.mp3");
        try (FileOutputStream out = new FileOutputStream(recording)) {
            out.write(new byte[]{(byte) 0xff, (byte) 0xfb, 0x10, 0x44, 1, 2, 3, 4});
        }
        // A one-slot array lets the callback lambda store the result, since a lambda can only
        // capture effectively final locals.
        final LogicResult[] mixed = new LogicResult[1];
        ArrangerTaskList arranger = new ArrangerTaskList("ArrangerActivity", (result, what) -> {
            // Only the callback with what 2 is kept as the mix result; any other what value is
            // ignored, so the wait below ends only when that one arrives.
            if (what == 2) {
                mixed[0] = result;
            }
        });
        arranger.uploadFile(recording, null, "4", "100", "1", "0.0", "0", "0.0", "mixTag");
        Screens.until(() -> mixed[0] != null);
        // The assertNotNull after the wait gives a named failure if the callback with what 2 never
        // came.
        assertNotNull("the mix's address", mixed[0]);
        String mixUrl = (String) mixed[0].getReturnObject();
        assertTrue(mixUrl, mixUrl.startsWith("http://web.example/arranger/mix/"));

        // The plain activity only serves as the caller of startActivity, so the intent it records
        // can be followed into the send screen.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ArrangerSendActivity.startActivity(from, arranger.getFile(), arranger.getPath(), mixUrl, 12f);
        return (ArrangerSendActivity) Screens.follow(from);
    }

    @Test
    public void theMixedRecordingIsPublishedToMyInspirations() throws Exception {
        ArrangerSendActivity send = mixedSendScreen();
        ((EditText) send.findViewById(R.id.nameEdit)).setText("River idea");
        ((EditText) send.findViewById(R.id.memoEdit)).setText("hummed by the river");
        send.findViewById(R.id.btu).performClick();
        Screens.until(send::isFinishing);
        assertTrue(send.isFinishing());

        // The list screen is expected to be started by the send screen itself, so its intent is
        // read from the send screen's recorded starts.
        Intent mine = shadowOf(send).getNextStartedActivity();
        assertEquals(MyArrangerAcivity.class.getName(), mine.getComponent().getClassName());
        MyArrangerAcivity list = Screens.open(MyArrangerAcivity.class, mine);
        View root = list.getWindow().getDecorView();
        Screens.until(() -> Screens.shows(root, "River idea"));
        assertTrue(Screens.texts(root).toString(), Screens.shows(root, "River idea"));
    }

    @Test
    public void theMixIsSavedOnThePhone() throws Exception {
        ArrangerSendActivity send = mixedSendScreen();
        ((EditText) send.findViewById(R.id.nameEdit)).setText("Quiet idea");
        ((EditText) send.findViewById(R.id.memoEdit)).setText("kept for later");
        // Here client_layer_help_button is the save-to-phone action, unlike btu in the publish
        // test, and success is read from the "保存成功" toast.
        send.findViewById(R.id.client_layer_help_button).performClick();
        Screens.until(send::isFinishing);
        assertTrue(Screens.toasted("保存成功"));

        Intent mine = shadowOf(send).getNextStartedActivity();
        assertEquals(MyArrangerAcivity.class.getName(), mine.getComponent().getClassName());
        MyArrangerAcivity list = Screens.open(MyArrangerAcivity.class, mine);
        View root = list.getWindow().getDecorView();
        Screens.until(() -> Screens.shows(root, "Quiet idea"));
        assertTrue(Screens.texts(root).toString(), Screens.shows(root, "Quiet idea"));
    }
}
