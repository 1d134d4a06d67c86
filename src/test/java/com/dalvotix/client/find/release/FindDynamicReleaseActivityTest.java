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
 * Publishing a dynamic takes at most five topics, each picked through the topic list.
 * Forwarding a song opens the release page with the song attached as a card, and
 * publishing sends it. The page shows the recommendation cards the user has left; with
 * two album images, the card and the musician it counts for (a followed one) the dynamic shows
 * them in the square and in its detail. A dynamic forwarded from its detail's share
 * (5sing动态) shows the forwarded dynamic.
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
    public void aDraggedImageIsTheOneItsTileDeletes() throws Exception {
        ServerSession.signIn("13800000002");
        FindDynamicReleaseActivity release = Screens.open(FindDynamicReleaseActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FindDynamicReleaseActivity.class));
        android.support.v7.widget.RecyclerView grid = (android.support.v7.widget.RecyclerView) Screens.view(release, "rv");
        Screens.texts(grid);
        grid.getChildAt(0).performClick();
        ShadowActivity.IntentForResult album = shadowOf(release).getNextStartedActivityForResult();
        java.util.ArrayList<String> paths = new java.util.ArrayList<>();
        for (int i = 0; i < 2; i++) {
            java.io.File image = java.io.File.createTempFile("album", ".jpg");
            javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", image);
            paths.add(image.getPath());
        }
        shadowOf(release).receiveResult(album.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("RESULT_IMG_PATH", paths));
        Screens.texts(grid);

        // the first image dragged onto the second slot, as the grid's drag helper reports it; its tile's delete
        ((com.dalvotix.client.find.release.album.drag.DragCallback.DragListener) grid.getAdapter()).onItemMove(0, 1);
        Screens.texts(grid);
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(com.dalvotix.client.R.id.delete).performClick();
        Screens.texts(grid);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent details = shadowOf(release).getNextStartedActivityForResult().intent;
        assertEquals(java.util.Collections.singletonList(paths.get(1)), details.getStringArrayListExtra("image_data"));
    }

    @Test
    public void aForwardedSongIsAttachedAsACard() throws Exception {
        int me = ServerSession.signIn("13800000003");
        // the login screens hand the sign to the background service, which keeps the user (signsx.data)
        android.app.Application app = RuntimeEnvironment.getApplication();
        com.dalvotix.client.service.BackgroundServiceUtils.unbind(app);
        com.dalvotix.client.service.BackgroundSerivce.startUserLogin(app, com.dalvotix.client.myhome.UserApi.getLoginSign(app), me, "", "", false);
        Screens.until(() -> com.dalvotix.client.util.ToolUtils.loadObjectFromFile(app, "signsx.data") != null);
        // Chen Xi follows Zhou Ming, a musician the card can count for
        final boolean[] followed = {false};
        com.dalvotix.client.api.FollowManager.getInstance().follow(1002, "test", new com.dalvotix.client.api.FollowManager.FollowCallback() {
            @Override
            public void onSuccess(int position) {
                followed[0] = true;
            }

            @Override
            public void onFailed(int position, String message) {
            }
        });
        Screens.until(() -> followed[0]);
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

        // the page starts with the user's recommendation cards left (user/MyStarFindCards)
        Screens.until(() -> String.valueOf(((android.widget.TextView) Screens.view(release, "card_count")).getText()).startsWith("使用推荐卡"));
        assertEquals("使用推荐卡(本周剩余1", String.valueOf(((android.widget.TextView) Screens.view(release, "card_count")).getText()));

        // two images from the album picker, the card, and Zhou Ming (followed from the musician search) to count for
        android.support.v7.widget.RecyclerView grid = (android.support.v7.widget.RecyclerView) Screens.view(release, "rv");
        Screens.texts(grid);
        grid.getChildAt(0).performClick();
        ShadowActivity.IntentForResult album = shadowOf(release).getNextStartedActivityForResult();
        java.util.ArrayList<String> paths = new java.util.ArrayList<>();
        for (int i = 0; i < 2; i++) {
            java.io.File image = java.io.File.createTempFile("album", ".jpg");
            javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", image);
            paths.add(image.getPath());
        }
        shadowOf(release).receiveResult(album.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("RESULT_IMG_PATH", paths));
        ((android.widget.CheckBox) Screens.view(release, "user_card")).setChecked(true);
        Screens.view(release, "tv_get_ranking_musician").performClick();
        ShadowActivity.IntentForResult asked = shadowOf(release).getNextStartedActivityForResult();
        GetRankMusicianActivity musicians = Screens.open(GetRankMusicianActivity.class, asked.intent);
        Screens.until(() -> Screens.shows(musicians.getWindow().getDecorView(), "Zhou Ming"));
        Screens.clickText(musicians.getWindow().getDecorView(), "Zhou Ming");
        Screens.until(musicians::isFinishing);
        shadowOf(release).receiveResult(asked.intent, shadowOf(musicians).getResultCode(), shadowOf(musicians).getResultIntent());

        // 发布 sends the sign (no user id): the stand-in takes the user from it, and the page closes
        ((android.widget.TextView) Screens.view(release, "edit_msg")).setText("listen to this");
        ((android.widget.CheckBox) Screens.view(release, "agreement_check")).setChecked(true);
        Screens.view(release, "client_layer_help_button").performClick();
        // the first use of a card tells where the dynamic will show; closing the note publishes
        org.robolectric.shadows.ShadowDialog.getLatestDialog().cancel();
        Screens.until(release::isFinishing);
        assertFalse(Screens.toasted("请先登录"));
        assertTrue(release.isFinishing());
        com.dalvotix.client.service.BackgroundServiceUtils.unbind(app);
        assertTrue(server.SocialRoutes.of(ApiServer.start().getStore()).postedSong(me, "5001", "listen to this"));

        Activity detail = com.dalvotix.client.interaction.DynamicDetailActivityTest.fromSquare("listen to this");
        View page = detail.getWindow().getDecorView();
        Screens.until(() -> Screens.shows(page, "为Zhou Ming打榜"));
        assertTrue(Screens.texts(page).toString(), Screens.shows(page, "为Zhou Ming打榜"));
        // a song dynamic's pictures stand in place of the song's cover
        assertEquals(2, ((android.support.v7.widget.RecyclerView) detail.findViewById(com.dalvotix.client.R.id.rv_song_photos)).getAdapter().getItemCount());
    }

    @Test
    public void aDynamicForwardedFromItsDetailShowsTheForwardedDynamic() throws Exception {
        Activity detail = com.dalvotix.client.interaction.DynamicDetailActivityTest.openDynamic("13800000001");
        View page = detail.getWindow().getDecorView();
        Screens.until(() -> Screens.shows(page, "说点什么吧"));
        // back at the top, the dynamic's own row
        assertTrue(Screens.shows(page, "Zhou Ming"));
        com.dalvotix.client.interaction.DynamicDetailActivityTest.withClick(page, com.dalvotix.client.R.id.layout_share).performClick();
        Screens.idle();
        Screens.clickText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "5sing动态");
        Activity release = Screens.follow(detail);
        ((android.widget.TextView) Screens.view(release, "edit_msg")).setText("so good");
        ((android.widget.CheckBox) Screens.view(release, "agreement_check")).setChecked(true);
        Screens.view(release, "client_layer_help_button").performClick();
        Screens.until(release::isFinishing);
        assertTrue(release.isFinishing());

        Activity forward = com.dalvotix.client.interaction.DynamicDetailActivityTest.fromSquare("so good");
        View shown = forward.getWindow().getDecorView();
        // the forwarded dynamic under the forward: its author and text
        Screens.until(() -> Screens.texts(shown).stream().anyMatch(t -> t.contains("Friday cover is up")));
        assertTrue(Screens.texts(shown).toString(), Screens.texts(shown).stream().anyMatch(t -> t.contains("@Zhou Ming") && t.contains("Friday cover is up")));
        // a tap on it opens the forwarded dynamic's own detail (by its id)
        com.dalvotix.client.interaction.DynamicDetailActivityTest.withClick(shown, com.dalvotix.client.R.id.layourt_src).performClick();
        Activity source = Screens.follow(forward);
        View opened = source.getWindow().getDecorView();
        Screens.until(() -> com.dalvotix.client.interaction.DynamicDetailActivityTest.shown(opened, "Friday cover is up") != null);
        assertFalse(source.isFinishing());
        assertTrue(Screens.texts(opened).toString(), com.dalvotix.client.interaction.DynamicDetailActivityTest.shown(opened, "Friday cover is up") != null);
    }
}
