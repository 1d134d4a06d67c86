package com.zaltatro.common.player;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.model.User;
import com.dalvotix.client.testing.Screens;
import com.dalvotix.client.util.FileUtil;
import com.zaltatro.android.player.PlaybackNotifier;
import com.zaltatro.android.player.PlayerObserver;
import com.zaltatro.common.player.manager.SongPlayerManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 * Test support: plays local songs through the app's own player (PlayerController binds
 * PlaybackService, which plays through the system MediaPlayer stand-in) and stops it again.
 * Play state 5 is playing, 6 paused.
 */
public final class LocalPlayback {
    private LocalPlayback() {
    }

    /** A local song (type "local") whose file the media player stand-in knows as 3 minutes long. */
    public static Song song(int id, String name, String singer) throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        File file = new File(app.getExternalFilesDir(null), "song" + id + ".mp3");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[2048]);
        }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()),
                new ShadowMediaPlayer.MediaInfo(180000, 10));
        Song song = new Song();
        song.setId(id);
        song.setType(Song.LOCAL_TYPE);
        song.setName(name);
        song.setSinger(singer);
        song.setFilePath(file.getPath());
        User user = new User();
        user.setId(id + 100);
        user.setName(singer);
        song.setUser(user);
        return song;
    }

    /**
     * Accepts the agreement (as the splash screen does) and binds this test's player service.
     * PlayerController keeps its binding in static fields, and a call made while it was unbound
     * (e.g. by ModifyPlayStateProvider after an earlier test's stop) binds that test's service
     * again: the binding is forgotten first, so this test's application gets its own service.
     * What an earlier test left in the shared song player is dropped too.
     */
    public static void bind() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        ((MyApplication) app).yesProtocol();
        forget();
        PlayerController.connect(app);
        Screens.until(PlayerController::isServiceReady);
    }

    /** The player as a new process has it: no binding, no song player (see bind). */
    public static void forget() {
        // the song player is shared too (a static singleton): what an earlier test left in it (a
        // song, its queue, a volume fade whose next step the main looper dropped between the tests)
        // goes as the app lets its player go when the service ends (PlaybackService.onDestroy):
        // release() clears the instance and the next getInstance() builds a fresh one
        SongPlayerManager.getInstance().release();
        // screens an earlier test left open (their application is not this test's) still observe
        // the shared notifier: each would look the new songs up (song/newget) and move the player on
        Application app = RuntimeEnvironment.getApplication();
        List<PlayerObserver> observers = ReflectionHelpers.getField(PlaybackNotifier.getInstance(), "observers");
        for (PlayerObserver observer : observers) {
            if (observer instanceof Activity && ((Activity) observer).getApplication() != app) {
                PlaybackNotifier.getInstance().removeObserver(observer);
            }
        }
        ReflectionHelpers.setStaticField(PlayerController.class, "isConnected", false);
        ReflectionHelpers.setStaticField(PlayerController.class, "connection", null);
        ReflectionHelpers.setStaticField(PlayerController.class, "service", null);
    }

    /**
     * A new process (see forget) on a phone on wifi with a card that has room, whose media player
     * stand-in decodes the songs that the download engine has fetched into the common player's cache.
     */
    public static void freshOnWifi() {
        forget();
        onWifiWithACard();
        Application app = RuntimeEnvironment.getApplication();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            File[] files = new File(SongPlayerManager.getInstance().getCacheDirectory(app), "down_c/tempPath").listFiles();
            for (File file : files == null ? new File[0] : files) {
                if (file.length() > 0 && source.equals(DataSource.toDataSource(file.getPath()))) {
                    return new ShadowMediaPlayer.MediaInfo(180000, 10);
                }
            }
            return null;
        });
    }

    /** A phone on wifi with a card that has room. */
    public static void onWifiWithACard() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(FileUtil.ROOT_PATH, 100000, 100000, 100000);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
    }

    /** Binds the player and plays the list from its first song. */
    public static void play(Song... songs) throws InterruptedException {
        bind();
        PlayerController.playSongList(Arrays.asList(songs), 0, true);
        Screens.until(() -> state() == 5 && playing(songs[0]));
        assertPlaying(songs[0]);
    }

    /** Plays one song as a song's own play button does (PlayerController.playSong). */
    public static void playSong(Song song) throws InterruptedException {
        bind();
        PlayerController.playSong(song);
        Screens.until(() -> state() == 5 && playing(song));
        assertPlaying(song);
    }

    /** Fails the test at once when the song does not play, instead of letting it go on without sound. */
    private static void assertPlaying(Song song) {
        Song current = PlayerController.fetchCurrentSong();
        assertTrue("song " + song.getId() + " does not play: play state " + state() + ", current song "
                + (current == null ? "none" : current.getId()), state() == 5 && playing(song));
    }

    /** Whether the player's current song is this one. */
    public static boolean playing(Song song) {
        Song current = PlayerController.fetchCurrentSong();
        return current != null && current.getId() == song.getId();
    }

    public static int state() {
        return SongPlayerManager.getInstance().getPlayState();
    }

    /**
     * Closes the player screen a test opened (null: none), as the user leaves it, and stops
     * playback (see stop): a screen left open keeps observing the shared player (PlaybackNotifier,
     * EventBus), and in later tests it would load the info of their songs and take them off the queue.
     */
    public static void leave(ActivityController<?> screen) {
        if (screen != null) {
            screen.pause().stop().destroy();
            Screens.idle();
        }
        stop();
    }

    /**
     * Stops playback as the app's stop does and unbinds the player (as the app does when it
     * exits), so the next test binds a fresh PlaybackService: the controller's binding is static.
     */
    public static void stop() {
        // with no song ever set (nothing played) there is nothing to stop, and the app's stop would
        // end in PlaybackService.onTrackStop(null)
        if (PlayerController.isServiceReady() && SongPlayerManager.getInstance().getCurrent() != null) {
            PlayerController.stop();
        }
        Screens.idle();
        PlayerController.disconnect(RuntimeEnvironment.getApplication());
        Screens.idle();
    }
}
