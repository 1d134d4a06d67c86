package com.dalvotix.client.community.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.dalvotix.client.R;
import com.dalvotix.client.testing.Screens;
import com.dalvotix.client.testing.ServerSession;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.ApiServer;

/**
 * Songs to a circle: the song book (ChooseKuGouSongBookActivity, as the circle
 * post's 添加歌曲 dialog opens it) searches songs by name or singer (song_search_v2). From a circle
 * page's post button (歌曲), a song picked in the song book (its singer from image-service, its
 * page from share-service) and one found through 添加5sing歌曲's search (go/search) each open the
 * song post (EditMusicActivity) with that song. A found song sent from there (跳过, then
 * SendMusicCommunityActivity's 发布) shows with its song in the circle's list.
 */
@RunWith(RobolectricTestRunner.class)
public class ChooseKuGouSongBookActivityTest {

    @AfterClass
    public static void stopServer() {
        ApiServer.stop();
    }

    @Test
    public void aSearchListsTheSongsOfThatNameOrSinger() throws Exception {
        ApiServer.start();
        ChooseKuGouSongBookActivity book = Screens.open(ChooseKuGouSongBookActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChooseKuGouSongBookActivity.class));
        ((EditText) book.findViewById(R.id.et_search)).setText("lin yue");
        book.findViewById(R.id.icon_search).performClick();
        View root = book.getWindow().getDecorView();
        Screens.until(() -> Screens.texts(root).stream().anyMatch(t -> t.contains("Morning River")));
        assertTrue(Screens.texts(root).toString(), Screens.texts(root).stream().anyMatch(t -> t.contains("Morning River")));
        assertFalse(Screens.texts(root).stream().anyMatch(t -> t.contains("Paper Lanterns")));
    }

    /** The activity the screen last started for a result, opened from its intent. */
    private static Activity opened(Activity from) throws Exception {
        Intent next = shadowOf(from).peekNextStartedActivityForResult().intent;
        return Screens.open(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
    }

    /** Hands the picker's answer back to the screen that started it. */
    private static void answer(Activity from, Activity picker) throws Exception {
        Screens.until(picker::isFinishing);
        Intent asked = shadowOf(from).getNextStartedActivityForResult().intent;
        shadowOf(from).receiveResult(asked, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        Screens.idle();
    }

    /** The circle page's post button, then 歌曲: the sheet of where a song comes from. */
    private static Dialog songSheet(Activity circle) {
        circle.findViewById(R.id.to_apply).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.muiscLayout).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private static String textWith(View root, String part) {
        return Screens.texts(root).stream().filter(t -> t.contains(part)).findFirst().orElse(null);
    }

    @Test
    public void aSongBookSongAndAFoundSongEachOpenTheSongPost() throws Exception {
        ServerSession.signIn("13800000002");
        Activity circle = CommunityInfoListActivityTest.circlePage();

        songSheet(circle).findViewById(R.id.check_layout3).performClick();
        Activity book = opened(circle);
        ((EditText) book.findViewById(R.id.et_search)).setText("lin yue");
        book.findViewById(R.id.icon_search).performClick();
        View books = book.getWindow().getDecorView();
        Screens.until(() -> textWith(books, "Morning River") != null);
        Screens.clickText(books, textWith(books, "Morning River"));
        answer(circle, book);
        Activity post = Screens.follow(circle);
        assertEquals(EditMusicActivity.class, post.getClass());
        assertTrue(Screens.texts(post.getWindow().getDecorView()).toString(), textWith(post.getWindow().getDecorView(), "Morning River") != null);

        Activity songPost = foundSongPost(circle);
        assertEquals(EditMusicActivity.class, songPost.getClass());
        assertTrue(textWith(songPost.getWindow().getDecorView(), "Morning River") != null);
    }

    @Test
    public void aFoundSongPostedToTheCircleShowsInItsList() throws Exception {
        ServerSession.signIn("13800000002");
        Activity circle = CommunityInfoListActivityTest.circlePage();
        Activity edit = foundSongPost(circle);
        edit.findViewById(R.id.client_layer_help_button).performClick();
        Activity send = Screens.follow(edit);
        assertEquals(SendMusicCommunityActivity.class, send.getClass());
        Screens.idle();
        send.findViewById(R.id.agreement_check).performClick();
        send.findViewById(R.id.client_layer_help_button).performClick();
        Screens.until(send::isFinishing);

        View list = circle.getWindow().getDecorView();
        Screens.until(() -> Screens.shows(list, "发布了歌曲，试听解锁淘歌吧！") && textWith(list, "Morning River") != null);
        assertTrue(Screens.texts(list).toString(), textWith(list, "Morning River") != null);
    }

    /** The circle's 发布 → 歌曲: Morning River found by "river" and picked; the post page that opens. */
    private static Activity foundSongPost(Activity circle) throws Exception {
        songSheet(circle).findViewById(R.id.check_layout1).performClick();
        Activity choose = opened(circle);
        choose.findViewById(R.id.client_layer_help_button).performClick();
        Activity search = opened(choose);
        ((EditText) search.findViewById(R.id.et_search)).setText("river");
        search.findViewById(R.id.tv_search).performClick();
        View found = search.getWindow().getDecorView();
        Screens.until(() -> textWith(found, "Morning River") != null);
        Screens.clickText(found, textWith(found, "Morning River"));
        answer(choose, search);
        answer(circle, choose);
        return Screens.follow(circle);
    }
}
