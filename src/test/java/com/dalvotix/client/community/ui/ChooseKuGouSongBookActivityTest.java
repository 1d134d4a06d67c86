package com.dalvotix.client.community.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.dalvotix.client.R;
import com.dalvotix.client.testing.Screens;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ApiServer;

/**
 * Job social 32 (songs to a circle): the song book (ChooseKuGouSongBookActivity, as the circle
 * post's 添加歌曲 dialog opens it) searches songs by name or singer (song_search_v2).
 */
@RunWith(RobolectricTestRunner.class)
public class ChooseKuGouSongBookActivityTest {

    @AfterClass
    public static void stopServer() {
        ApiServer.stop();
    }

    @Test
    public void aSearchListsTheSongsOfThatNameOrSinger() throws Exception {
        ApiServer.start();
        ChooseKuGouSongBookActivity book = Screens.open(ChooseKuGouSongBookActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChooseKuGouSongBookActivity.class));
        ((EditText) book.findViewById(R.id.et_search)).setText("lin yue");
        book.findViewById(R.id.icon_search).performClick();
        View root = book.getWindow().getDecorView();
        Screens.until(() -> Screens.texts(root).stream().anyMatch(t -> t.contains("Morning River")));
        assertTrue(Screens.texts(root).toString(), Screens.texts(root).stream().anyMatch(t -> t.contains("Morning River")));
        assertFalse(Screens.texts(root).stream().anyMatch(t -> t.contains("Paper Lanterns")));
    }
}
