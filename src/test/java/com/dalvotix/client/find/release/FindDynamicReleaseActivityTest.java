package com.dalvotix.client.find.release;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.dalvotix.client.model.Song;
import com.dalvotix.client.subject.SubjectListActivity;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.testing.Screens;
import com.dalvotix.client.testing.ServerSession;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import server.ApiServer;

/**
 * Job social 4: publishing a dynamic takes at most five topics, each picked through the topic list.
 * Job social 6: forwarding a song opens the release page with the song attached as a card, and
 * publishing sends it. Job social 5: the page shows the recommendation cards the user has left.
 */
@RunWith(RobolectricTestRunner.class)
public class FindDynamicReleaseActivityTest {

    @AfterClass
    public static void stopServer() {
        ApiServer.stop();
    }

    /** Taps the topic icon, picks the topic in the list it opens and hands the list's answer back. */
    private static void pickTopic(FindDynamicReleaseActivity release, String title) throws Exception {
        Screens.view(release, "subject_iv").performClick();
        ShadowActivity.IntentForResult asked = shadowOf(release).getNextStartedActivityForResult();
        SubjectListActivity topics = Screens.open(SubjectListActivity.class, asked.intent);
        Screens.until(() -> Screens.texts(topics.getWindow().getDecorView()).contains(title));
        Screens.clickText(topics.getWindow().getDecorView(), title);
        shadowOf(release).receiveResult(asked.intent, shadowOf(topics).getResultCode(), shadowOf(topics).getResultIntent());
        Screens.idle();
    }

    @Test
    public void aSixthTopicIsRefused() throws Exception {
        ServerSession.signIn("13800000002");
        // The publish dialog's 文字 entry starts the page with a plain intent.
        FindDynamicReleaseActivity release = Screens.open(FindDynamicReleaseActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FindDynamicReleaseActivity.class));
        String[] titles = {"#Folk at night#", "#Friday covers#", "#Piano corner#", "#First song#", "#Rainy day#"};
        for (String title : titles) {
            pickTopic(release, title);
        }
        assertFalse(Screens.toasted("最多只能选择5个话题哦"));
        String text = String.valueOf(((android.widget.TextView) Screens.view(release, "edit_msg")).getText());
        assertTrue(text, text.contains("Rainy day"));

        pickTopic(release, "#Road trip#");
        assertTrue(Screens.toasted("最多只能选择5个话题哦"));
        text = String.valueOf(((android.widget.TextView) Screens.view(release, "edit_msg")).getText());
        assertFalse(text, text.contains("Road trip"));
    }

    @Test
    public void aForwardedSongIsAttachedAsACard() throws Exception {
        int me = ServerSession.signIn("13800000003");
        // the login screens hand the sign to the background service, which keeps the user (signsx.data)
        android.app.Application app = RuntimeEnvironment.getApplication();
        com.dalvotix.client.service.BackgroundServiceUtils.unbind(app);
        com.dalvotix.client.service.BackgroundSerivce.startUserLogin(app, com.dalvotix.client.myhome.UserApi.getLoginSign(app), me, "", "", false);
        Screens.until(() -> com.dalvotix.client.util.ToolUtils.loadObjectFromFile(app, "signsx.data") != null);
        Activity player = Robolectric.buildActivity(Activity.class).setup().get();
        Song song = new Song();
        song.setId(5001);
        song.setType("yc");
        song.setName("Morning River");
        song.setSinger("Lin Yue");
        ActivityUtils.toDynamicForward(player, null, null, song, 1);
        Activity release = Screens.follow(player);
        assertEquals(FindDynamicReleaseActivity.class, release.getClass());
        assertEquals(View.VISIBLE, Screens.view(release, "contentSource").getVisibility());
        assertEquals("Morning River", String.valueOf(((android.widget.TextView) Screens.view(release, "song_name")).getText()));
        assertEquals("Lin Yue", String.valueOf(((android.widget.TextView) Screens.view(release, "tv_singer")).getText()));

        // job social 5: the page starts with the user's recommendation cards left (user/MyStarFindCards)
        Screens.until(() -> String.valueOf(((android.widget.TextView) Screens.view(release, "card_count")).getText()).startsWith("使用推荐卡"));
        assertEquals("使用推荐卡(本周剩余1", String.valueOf(((android.widget.TextView) Screens.view(release, "card_count")).getText()));

        // 发布 sends the sign (no user id): the stand-in takes the user from it, and the page closes
        ((android.widget.TextView) Screens.view(release, "edit_msg")).setText("listen to this");
        ((android.widget.CheckBox) Screens.view(release, "agreement_check")).setChecked(true);
        Screens.view(release, "client_layer_help_button").performClick();
        Screens.until(release::isFinishing);
        assertFalse(Screens.toasted("请先登录"));
        assertTrue(release.isFinishing());
        com.dalvotix.client.service.BackgroundServiceUtils.unbind(app);
        assertTrue(server.SocialRoutes.of(ApiServer.start().getStore()).postedSong(me, "5001", "listen to this"));
    }
}
