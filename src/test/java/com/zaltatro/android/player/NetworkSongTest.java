package com.zaltatro.android.player;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import server.ApiServer;

/**
 * Job framework 2: the older player service (as the older screens bind it) plays a network song
 * by asking the server for its address (song/getSongUrl) and fetching the catalogue's address of
 * that song to cache it.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkSongTest {

    @Test
    public void aNetworkSongIsFetchedFromTheAddressTheServerGives() throws Exception {
        ApiServer.start();
        Application app = RuntimeEnvironment.getApplication();
        ((MyApplication) app).yesProtocol();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(FileUtil.ROOT_PATH, 100000, 100000, 100000);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        PlaybackServiceUtil.bindToService(app);
        Screens.until(PlaybackServiceUtil::isInitialized);
        Song song = new Song(5001, "yc");
        song.setName("Morning River");
        User singer = new User();
        singer.setId(1001);
        song.setUser(singer);

        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true, "UTF-8"));
        try {
            PlaybackServiceUtil.playMusic(song, false);
            Screens.until(() -> log.toString().contains("media.example/song/5001.mp3"));
        } finally {
            System.setOut(out);
            PlaybackServiceUtil.pause();
            // the binding is static: later test classes bind their own service
            org.robolectric.util.ReflectionHelpers.setStaticField(PlaybackServiceUtil.class, "service", null);
        }
        assertTrue(log.toString("UTF-8"), log.toString("UTF-8").contains("song/getSongUrl 200"));
        assertTrue(log.toString("UTF-8"), log.toString("UTF-8").contains("media.example/song/5001.mp3"));
    }
}
