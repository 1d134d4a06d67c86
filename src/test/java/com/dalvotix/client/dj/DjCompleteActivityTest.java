/*
 * Tests the song list edit screen, opened with a DJSongList under the "complete" extra. The first
 * test starts the screen without signing in, checks that the name field is prefilled and that a
 * blank or tag-like name is refused with a toast while the screen stays open. The second signs in
 * and checks that a rename to "Chill" ends with the success toast.
 */
package com.dalvotix.client.dj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.dalvotix.client.R;
import com.dalvotix.client.dj.entity.DJSongList;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.testing.Screens;
import com.dalvotix.client.testing.ServerSession;

/**
 * Edit a song list: DjCompleteActivity as the song list page's edit button
 * opens it (extra "complete"), and the name rules its done button checks.
 */
@RunWith(RobolectricTestRunner.class)
public class DjCompleteActivityTest {

    @Test
    public void anEmptyOrIllegalNameIsRefused() {
        DJSongList list = new DJSongList();
        list.setId("7001");
        list.setName("Evening Folk");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DjCompleteActivity.class)
                .putExtra("complete", list);
        // buildActivity(...).setup() runs create, start and resume at once, and no sign-in happens
        // here, so both refusals are expected without the server taking part.
        DjCompleteActivity edit = Robolectric.buildActivity(DjCompleteActivity.class, intent).setup().get();
        EditText name = edit.findViewById(R.id.et_djcomplete_title);
        assertEquals("Evening Folk", name.getText().toString());

        // A name of two spaces must count as empty, as the expected toast shows.
        name.setText("  ");
        edit.findViewById(R.id.client_layer_help_button).performClick();
        // Idling the main looper runs the posted work, so the toast is recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("歌单名不能为空呐", ShadowToast.getTextOfLatestToast());

        // Angle brackets are expected to be refused as illegal characters, not as an empty name.
        name.setText("Folk<script>");
        edit.findViewById(R.id.client_layer_help_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("歌单名不能有非法字符呐", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
    }

    /**
     * Runs once after every test in the class, clearing the login flag and stopping the ApiServer
     * so the next class does not start signed in.
     */
    @AfterClass
    public static void signOut() {
        MyApplication.getInstance().isLogin = false;
        server.ApiServer.stop();
    }

    @Test
    public void theOwnersNewNameIsSaved() throws Exception {
        ServerSession.signIn("13800000001");
        DJSongList list = new DJSongList();
        list.setId("7001");
        list.setName("Evening Folk");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DjCompleteActivity.class)
                .putExtra("complete", list);
        DjCompleteActivity edit = Screens.open(DjCompleteActivity.class, intent);
        ((EditText) edit.findViewById(R.id.et_djcomplete_title)).setText("Chill");
        edit.findViewById(R.id.client_layer_help_button).performClick();
        // The rename goes through the server, so the test polls until the toast appears instead of
        // idling the looper once.
        Screens.until(() -> Screens.toasted("修改成功"));
        org.junit.Assert.assertTrue(Screens.toasted("修改成功"));
    }
}
