/*
 * Tests that a tap through the stored launch ad leads, by way of the splash and the main screen,
 * to the page the ad's type names. tap() builds that path. It starts the API server, accepts the
 * protocol and saves a SplashImage with a local picture through SplashImageManager. It then opens
 * the splash, clicks its splashJump button, builds MainActivity from the intent the splash started
 * and lets it run a second. Each test then checks which activity the main screen started next and
 * the extra that activity was given.
 */
package com.dalvotix.client.splash;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.activity.MainActivity;
import com.dalvotix.client.dj.DjListDetailActivity2;
import com.dalvotix.client.dj.entity.DJSongList;
import com.dalvotix.client.farm.FarmTopicActivity;
import com.dalvotix.client.farm.model.Topic;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * A tap on the launch ad (a song list's, as SplashImageManager stored it) opens the main
 * screen with the ad's link, and the main screen opens that song list.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchAdTest {

    @Test
    public void tappingASongListAdOpensThatSongList() throws Exception {
        // Type "2" with address "321": the song list handed on under "djsonglist_bundle_data" must
        // have the id 321.
        MainActivity home = tap("2", "321");
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(DjListDetailActivity2.class.getName(), next.getComponent().getClassName());
        assertEquals("321", ((DJSongList) next.getSerializableExtra("djsonglist_bundle_data")).getId());
    }

    @Test
    public void tappingATopicAdOpensTheTopicAtItsWholeAddress() throws Exception {
        // The address has a query with two parameters, and the topic must get the whole string,
        // query included.
        MainActivity home = tap("4", "https://h5.example/topic?id=7&from=ad");
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(FarmTopicActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://h5.example/topic?id=7&from=ad", ((Topic<?>) next.getSerializableExtra("topic")).getUrl());
    }

    /** The main screen a tap on the launch ad of this type and address opens, a second after it opened. */
    public static MainActivity tap(String urlType, String url) throws Exception {
        server.ApiServer.start();
        Application app = RuntimeEnvironment.getApplication();
        ((MyApplication) app).yesProtocol();
        // The saved path must point at a file that exists; its single byte is not a real picture.
        File picture = new File(app.getFilesDir(), "ad.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(new byte[]{1});
        }
        SplashImage ad = new SplashImage();
        // Begin and end are in seconds, one day (86400 s) either side of now, so the ad is inside
        // its window: with now = 1000000, begin is 913600 and end is 1086400.
        long now = System.currentTimeMillis() / 1000;
        ad.setBegin(now - 86400);
        ad.setEnd(now + 86400);
        ad.setDays(3);
        ad.setSeconds(3);
        ad.setUrlType(urlType);
        ad.setUrl(url);
        ad.setPic("http://img.example/ad.png");
        // Stores the ad with the local picture's path, so the splash finds it without downloading
        // anything.
        SplashImageManager.getInstance().saveImage(app, 1, ad, 1, picture.getPath());

        EntryMainActivity splash = Robolectric.buildActivity(EntryMainActivity.class, new Intent()).setup().get();
        // Lets the splash's main-looper tasks that fall due within 100 ms run before its button is
        // clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        splash.findViewById(R.id.splashJump).performClick();
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

        // Built from the intent the splash started, so every extra the splash put there reaches
        // the main screen.
        MainActivity home = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // Runs the main screen's delayed work for a second; callers then read the activity it
        // started from this instance.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return home;
    }
}
