/*
 * Opens MusicianClassfyActivity against the local API server, once with identity and style extras
 * and once with none, and checks which musicians the list shows. Each test waits for an expected
 * name to appear, because results load asynchronously, before asserting.
 */
package com.dalvotix.client.search;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.dalvotix.client.testing.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Musicians by category: MusicianClassfyActivity with the identity and style
 * the search page's category entry sends (ActivityUtils.toMusicianClassify) lists the musicians of
 * that identity and style (complex/classification), not the others; opened with none (全部/全部),
 * it lists every musician.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicianClassfyActivityTest {

    @Test
    public void aCategoryListsItsMusicians() throws Exception {
        server.ApiServer.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MusicianClassfyActivity.class)
                .putExtra("identity", "原唱歌手").putExtra("style", "民谣");
        MusicianClassfyActivity classify = Screens.open(MusicianClassfyActivity.class, intent);
        View root = classify.getWindow().getDecorView();
        // Polls until the request has filled the list; the following assert passes the screen
        // texts as its message, so a failure shows what was listed.
        Screens.until(() -> Screens.shows(root, "Lin Yue"));
        assertTrue(Screens.texts(root).toString(), Screens.shows(root, "Lin Yue"));
        // Runs only after the positive check has passed, so an empty list cannot satisfy it.
        assertFalse(Screens.shows(root, "Chen Xi"));
    }

    @Test
    public void withoutACategoryEveryMusicianIsListed() throws Exception {
        server.ApiServer.start();
        MusicianClassfyActivity classify = Screens.open(MusicianClassfyActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MusicianClassfyActivity.class));
        View root = classify.getWindow().getDecorView();
        // The wait is on the second name because it only appears when no filter is applied.
        Screens.until(() -> Screens.shows(root, "Chen Xi"));
        assertTrue(Screens.texts(root).toString(), Screens.shows(root, "Lin Yue"));
        assertTrue(Screens.texts(root).toString(), Screens.shows(root, "Chen Xi"));
    }
}
