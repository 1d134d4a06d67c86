/*
 * Opens DJSonglistActivity with a tag extra and checks that the song lists it loads include one of
 * that tag and leave out one of another.
 */
package com.dalvotix.client.musicbox.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.dalvotix.client.testing.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Browse song lists by tag: DJSonglistActivity with a tag lists the square's song lists of that tag (go/search/songSquare). */
@RunWith(RobolectricTestRunner.class)
public class DJSonglistActivityTest {

    @Test
    public void theListsOfTheTagAreShown() throws Exception {
        // Started inside the test and never stopped in this class.
        server.ApiServer.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DJSonglistActivity.class).putExtra("tag", "古风");
        DJSonglistActivity screen = Screens.open(DJSonglistActivity.class, intent);
        View root = screen.getWindow().getDecorView();
        Screens.until(() -> Screens.shows(root, "Evening Folk"));
        assertTrue(Screens.texts(root).toString(), Screens.shows(root, "Evening Folk"));
        // "Friday Covers" must be absent, so the list is filtered by the tag, not the whole
        // square.
        assertFalse(Screens.texts(root).toString(), Screens.shows(root, "Friday Covers"));
    }
}
