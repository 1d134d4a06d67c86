package com.dalvotix.client.doki;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;

import com.dalvotix.client.model.Song;
import com.dalvotix.client.testing.Screens;
import com.dalvotix.client.testing.ServerSession;
import com.zaltatro.common.player.LocalPlayback;
import com.zaltatro.common.player.PlaybackService;
import com.zaltatro.common.player.PlayerController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import server.ApiServer;
import server.DokiRoutes;

/**
 * Playing a musician's song credits a doki task in the background. Half-way
 * through the song the player hands the song's musician to the background service, which sends
 * the signed task (user/DokiTask) for the signed-in fan; the server counts it toward the fan's
 * support of that musician.
 */
@RunWith(RobolectricTestRunner.class)
public class DokiPlayCreditTest {

    @After
    public void stopPlayback() {
        LocalPlayback.stop();
    }

    @Test
    public void halfASongOfAMusicianCreditsTheListeningTask() throws Exception {
        ApiServer server = ApiServer.start();
        int fan = ServerSession.signIn("13800000003");
        // a three-minute song of the musician 1001 (LocalPlayback gives a song the user id + 100)
        Song song = LocalPlayback.song(901, "Morning River", "Lin Yue");
        LocalPlayback.playSong(song);
        DokiRoutes doki = DokiRoutes.of(server.getStore());

        // the player's worker posts the credit half-way through the song
        Object binder = ReflectionHelpers.getStaticField(PlayerController.class, "service");
        PlaybackService service = ReflectionHelpers.getField(binder, "this$0");
        Handler worker = ReflectionHelpers.getField(service, "serviceHandler");
        shadowOf(worker.getLooper()).idleFor(Duration.ofSeconds(91));
        Screens.until(() -> doki.support(fan, 1001) > 0);
        assertEquals(2, doki.support(fan, 1001, "task5"));
    }
}
