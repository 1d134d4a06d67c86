/*
 * Reads private fields by reflection to check two player effects: the equalizer band count of
 * SystemPlayer, and the left volume of the MediaPlayer inside DefaultPlayer while
 * FadeVolumeController fades it. The fade runs on the main looper, so the test advances that
 * looper's clock by fixed amounts and checks the volume after each.
 */
package com.zaltatro.android.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.MediaPlayer;
import android.os.Looper;

import com.zaltatro.common.player.kgplayer.DefaultPlayer;
import com.zaltatro.common.player.kgplayer.FadeVolumeController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Audio effects. The system player sets up an equalizer on its audio session
 * and reads its band count; the volume fades one handler step (a tenth of the fade time) at a time,
 * and tells its caller when the fade is over.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioEffectsTest {

    @Test
    public void theSystemPlayerReadsItsEqualizersBands() {
        SystemPlayer player = new SystemPlayer(RuntimeEnvironment.getApplication());
        // bandCount is private; a count above zero shows the equalizer was set up and queried.
        short bands = ReflectionHelpers.getField(player, "bandCount");
        assertTrue("bands: " + bands, bands > 0);
    }

    @Test
    public void volumeFadesDownStepByStepAndTellsWhenItIsOver() {
        Application app = RuntimeEnvironment.getApplication();
        DefaultPlayer player = new DefaultPlayer(app);
        MediaPlayer system = ReflectionHelpers.getField(player, "mediaPlayer");
        ShadowMediaPlayer volume = shadowOf(system);
        // Bound to the main looper, so nothing moves until the test idles that looper.
        FadeVolumeController fade = new FadeVolumeController(app, Looper.getMainLooper(), player);
        AtomicBoolean over = new AtomicBoolean();

        // Each 50 ms step lowers the volume by 0.1: 1.0 to 0.9 to 0.8, and ten steps reach 0.
        fade.fadeTo(2, new FadeVolumeController.FadeCallback() {
            @Override public void onFadeStart() { }
            @Override public void onFadeEnd() { over.set(true); }
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // After the first 50 ms exactly one step has run.
        assertEquals(0.9f, volume.getLeftVolume(), 0.001f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertEquals(0.8f, volume.getLeftVolume(), 0.001f);
        // After two steps the fade is still running, so onFadeEnd has not fired.
        assertTrue(!over.get());

        // 500 more ms covers the remaining eight steps with time to spare, so the volume reaches 0
        // and onFadeEnd sets the flag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(0f, volume.getLeftVolume(), 0.001f);
        assertTrue(over.get());
    }
}
