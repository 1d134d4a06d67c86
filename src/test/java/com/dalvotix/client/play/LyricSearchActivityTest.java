package com.dalvotix.client.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.dalvotix.client.drama.lyric.DjRecommendSectionTest;
import com.dalvotix.client.R;
import com.dalvotix.client.dialog.NewPlayerMenuDialog;
import com.dalvotix.client.play.ui.PlayerActivity;
import com.dalvotix.client.testing.Screens;
import com.zaltatro.common.player.LocalPlayback;
import com.zaltatro.framework.lyric.LyricInfo;
import com.zaltatro.framework.lyric.loader.KrcLoader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * Search for and pick lyrics: the player's more menu "歌词搜索" opens
 * LyricSearchActivity for the playing song, which searches "singer-title" (lyric-search.example)
 * and shows each candidate on a page with its downloaded krc (lyrics.example); "use" closes the
 * search and the player's lyric panel takes the chosen lyric.
 */
@RunWith(RobolectricTestRunner.class)
public class LyricSearchActivityTest {

    private ActivityController<PlayerActivity> screen;

    @After
    public void stopPlayback() {
        LocalPlayback.leave(screen);
    }

    @Test
    public void theMenusLyricSearchPicksALyricForThePlayer() throws Exception {
        screen = DjRecommendSectionTest.playerPlayingMorningRiver();
        PlayerActivity player = screen.get();
        // the lyric page's view that its panel (DramaLyricPanel) shows, inside the close layout
        View lyricView = player.findViewById(R.id.closeLayout).findViewById(R.id.lyricInspiration).findViewById(R.id.slideLyricView);
        // the player's own lookup finds no synced lyric for the song (its lyric page says so first)
        Screens.until(() -> Integer.valueOf(3).equals(lyricView.getTag()));
        assertEquals(3, lyricView.getTag());

        player.findViewById(R.id.iv_more).performClick();
        Screens.idle();
        Dialog menu = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof NewPlayerMenuDialog && dialog.isShowing()) {
                menu = dialog;
            }
        }
        Screens.clickText(menu.getWindow().getDecorView(), "歌词搜索");
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(next);
        LyricSearchActivity search = Screens.open(LyricSearchActivity.class, next);
        // the one candidate's page, its lyric downloaded
        Screens.until(() -> search.findViewById(R.id.use) != null && search.findViewById(R.id.use).getTag() != null);
        assertTrue(Screens.texts(search.getWindow().getDecorView()).contains("1/1"));
        View use = search.findViewById(R.id.use);
        assertNotNull(use.getTag());
        use.performClick();
        Screens.until(() -> Integer.valueOf(2).equals(lyricView.getTag()));
        assertTrue(search.isFinishing());
        assertEquals(2, lyricView.getTag());
        LyricInfo chosen = new KrcLoader().load(LyricStore.lyricDir + File.separator + "yc_5001.krc");
        assertEquals("Light on the water", chosen.lyricData.getWords()[1][0]);
    }
}
