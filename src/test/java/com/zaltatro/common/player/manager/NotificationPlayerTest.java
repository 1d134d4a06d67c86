package com.zaltatro.common.player.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.play.ui.PlayerActivity;
import com.dalvotix.client.splash.EntryActivity;
import com.dalvotix.client.testing.Screens;
import com.zaltatro.common.player.LocalPlayback;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * While a song plays, the player keeps an ongoing notification with its title
 * and singer that opens the play screen; its play/pause button pauses and swaps the icon; its
 * "favourite" button, for a user who is not signed in, opens the app and hints that signing in
 * comes first. A screen of the app's worker base (which connects the player as it resumes) binds
 * the older player service beside the common one; that service, with nothing of its own to play,
 * hears the same buttons and leaves them to the common one.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationPlayerTest {

    @After
    public void stopPlayback() {
        LocalPlayback.stop();
    }

    private static Notification playerNotification(Application app) {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(667667);
        assertNotNull("no player notification", notification);
        return notification;
    }

    private static View bigView(Application app, Notification notification) {
        return notification.bigContentView.apply(app, new FrameLayout(app));
    }

    private static int playIcon(Application app) {
        ImageView play = bigView(app, playerNotification(app)).findViewById(R.id.notification_play);
        return shadowOf(play.getDrawable()).getCreatedFromResId();
    }

    private static void tap(Application app, String action) {
        app.sendBroadcast(new Intent(action).setPackage(app.getPackageName()));
        Screens.idle();
    }

    @Test
    public void playingSongIsShownAndItsPlayButtonPauses() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LocalPlayback.play(LocalPlayback.song(31, "晴天", "小林"));
        Screens.idle();

        Notification notification = playerNotification(app);
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        List<String> texts = Screens.texts(bigView(app, notification));
        assertTrue(texts.toString(), texts.contains("晴天"));
        assertTrue(texts.toString(), texts.contains("小林"));
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(PlayerActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("isFromPlay", open.getStringExtra("isFrom"));
        assertEquals(R.drawable.desktop_dropdown_suspend, playIcon(app));

        Screens.open(com.dalvotix.client.splash.QuestionnaireActivity.class,
                new Intent(app, com.dalvotix.client.splash.QuestionnaireActivity.class));
        Screens.idle();
        assertTrue("the older player service was not bound", com.zaltatro.android.player.PlaybackServiceUtil.isInitialized());
        tap(app, "com.dalvotix.client.click_action_pause");

        Screens.until(() -> LocalPlayback.state() != 5);
        assertEquals(6, LocalPlayback.state());
        assertEquals(R.drawable.desktop_dropdown_start, playIcon(app));
    }

    @Test
    public void favouriteWithoutSigningInOpensTheAppAndAsksToSignIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ((MyApplication) app).logout();
        LocalPlayback.play(LocalPlayback.song(32, "雨天", "小林"));
        shadowOf(app).clearNextStartedActivities();

        tap(app, "com.dalvotix.client.click_action_collection");

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertNotNull("the app was not opened", opened);
        assertEquals(EntryActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(Screens.toasted("登录后才能收藏哦"));
    }
}
