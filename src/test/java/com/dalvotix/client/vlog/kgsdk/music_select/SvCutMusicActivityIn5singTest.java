package com.dalvotix.client.vlog.kgsdk.music_select;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dalvotix.client.testing.Screens;
import com.dalvotix.client.vlog.kgsdk.KG5singSvEditActivity;
import com.example.svedit.R;
import com.zaltatro.api.session.SvEditSessionManager;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ApiServer;

/**
 * Cutting the background music. The cut icon of the chosen song (downloaded as
 * the 配乐 panel fetches it) opens the cut
 * screen with the song's file from "edit"; confirming there hands the cut back to the editor
 * (CutMusicEvent), which puts the cut song at the head of its strip and keeps it in the session
 * with the range the confirm wrote. The
 * lyric-line choice itself is not driven here (a drawn, touch-scrolled list over a decoded track).
 */
@RunWith(RobolectricTestRunner.class)
public class SvCutMusicActivityIn5singTest {

    @BeforeClass
    public static void startServer() {
        ApiServer.start();
    }

    @AfterClass
    public static void stopServer() {
        ApiServer.stop();
    }

    @After
    public void tearDown() {
        SvEditSessionManager.getInstance().clearSession(true);
    }

    @Test
    public void theCutIsHandedBackToTheEditor() throws Exception {
        String path = SvChangeMusicDelegateTest.signedInWithout(5003, "yc").getPath();
        KG5singSvEditActivity editor = SvChangeMusicDelegateTest.musicPanel();
        RecyclerView strip = editor.findViewById(R.id.videoedit_change_audio_recyclerview);
        Screens.clickText(strip, "Quiet Harbour");
        Screens.until(() -> path.equals(SvEditSessionManager.getInstance().getBackgroundAudioPath()));
        SvChangeMusicDelegateTest.layout(strip);
        assertEquals("Paper Lanterns", Screens.texts(strip).get(1));
        View cut = strip.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.tv_clip_music);
        assertEquals(View.VISIBLE, cut.getVisibility());
        cut.performClick();

        Intent toCut = shadowOf(editor).getNextStartedActivity();
        assertEquals(SvCutMusicActivityIn5sing.class.getName(), toCut.getComponent().getClassName());
        assertEquals("edit", toCut.getBundleExtra("data").getString("from"));
        assertEquals(path, toCut.getBundleExtra("data").getString("music_path"));

        SvCutMusicActivityIn5sing cutScreen = Screens.open(SvCutMusicActivityIn5sing.class, toCut);
        Screens.idle();
        cutScreen.findViewById(R.id.use_btn).performClick();
        Screens.idle();
        assertTrue(cutScreen.isFinishing());
        assertEquals(5003, SvEditSessionManager.getInstance().getBackgroundMusicPlayEntity().kadian.audio.audio_id);
        // the editor took the cut back: the cut song leads the strip, with the range the confirm wrote
        SvChangeMusicDelegateTest.layout(strip);
        assertEquals("Quiet Harbour", Screens.texts(strip).get(1));
        assertFalse(android.text.TextUtils.isEmpty(SvEditSessionManager.getInstance().getBackgroundMusicPlayEntity().kadian.audio.duration));
        assertEquals(path, SvEditSessionManager.getInstance().getBackgroundAudioPath());
    }
}
