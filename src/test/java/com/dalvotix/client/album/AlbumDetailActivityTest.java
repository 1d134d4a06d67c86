/*
 * Opens albums through MainActivity deep links and follows the page MainActivity starts. Album 77
 * must load with its price and the owner's other album. A comment posted on it must show when its
 * comments are opened again. Album 9999 must show "专辑不存在" and its play controls must start
 * nothing, and album 78 must raise a dialog saying it is off the shelf. linked() does the common
 * setup and returns the album page.
 */
package com.dalvotix.client.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.activity.MainActivity;
import com.dalvotix.client.testing.Screens;
import com.dalvotix.client.testing.ServerSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Open an album: the deep link page=albumDetail with isBuy=0 opens
 * AlbumDetailActivity, which shows the album (songlist/AlbumDetail) with its price and the owner's
 * other albums (songlist/AlbumListOther); its 评论 opens the album's
 * comments (AlbumCommentActivity), which list what was posted there (song/songlistcommentlist).
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumDetailActivityTest {

    /**
     * Starts the server, accepts the agreement and requires the followed activity to be
     * AlbumDetailActivity, so a link that opens anything else fails here.
     */
    private Activity linked(String albumId) throws Exception {
        server.ApiServer.start();
        ((MyApplication) RuntimeEnvironment.getApplication()).yesProtocol();
        // The same id goes into both albumID and ID.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("wusingapps://app.tunebox.example/main?page=albumDetail&isBuy=0&albumID="
                + albumId + "&ID=" + albumId));
        link.setClassName(RuntimeEnvironment.getApplication(), MainActivity.class.getName());
        // follow returns the activity MainActivity started for the link.
        Activity album = Screens.follow(Screens.open(MainActivity.class, link));
        assertEquals(AlbumDetailActivity.class, album.getClass());
        return album;
    }

    @Test
    public void theLinkedAlbumIsShown() throws Exception {
        Activity album = linked("77");
        View page = album.getWindow().getDecorView();
        // Waits for the other-album row, since it comes from a separate request from the album
        // itself.
        Screens.until(() -> Screens.shows(page, "River Nights"));
        assertTrue(Screens.shows(page, "Harbour Songs"));
        assertTrue(Screens.shows(page, "数字专辑销售中 ¥12/张"));
        // the owner's other album (songlist/AlbumListOther), not the one shown
        assertTrue(Screens.texts(page).toString(), Screens.shows(page, "River Nights"));
    }

    @Test
    public void theAlbumsCommentsOpenAndListWhatWasPosted() throws Exception {
        // Signs in first so that the comment can be posted.
        ServerSession.signIn("13800000001");
        Activity album = linked("77");
        Screens.until(() -> Screens.shows(album.getWindow().getDecorView(), "Harbour Songs"));
        album.findViewById(R.id.layout_comment).performClick();
        Activity comments = Screens.follow(album);
        // The comment bar becomes visible only after the comments page has loaded; typing earlier
        // could miss it.
        Screens.until(() -> comments.findViewById(R.id.comments_view).getVisibility() == View.VISIBLE);
        ViewGroup bar = comments.findViewById(R.id.comments_view);
        ((EditText) bar.findViewById(R.id.mEditText)).setText("Lovely album");
        // The send button is looked for among the bar's direct children by id, and every such
        // child is clicked.
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i).getId() == R.id.send) {
                bar.getChildAt(i).performClick();
            }
        }
        Screens.idle();
        // Opening the comments again builds a new page that loads the list afresh, so the posted
        // comment must come from the server.
        album.findViewById(R.id.layout_comment).performClick();
        Activity again = Screens.follow(album);
        Screens.until(() -> Screens.shows(again.getWindow().getDecorView(), "Lovely album"));
        assertTrue(Screens.texts(again.getWindow().getDecorView()).toString(),
                Screens.shows(again.getWindow().getDecorView(), "Lovely album"));
    }

    @Test
    public void playAllOnAnAlbumThatDidNotLoadDoesNothing() throws Exception {
        // The server does not know album 9999, so the page shows "专辑不存在".
        Activity album = linked("9999");
        View page = album.getWindow().getDecorView();
        Screens.until(() -> Screens.shows(page, "专辑不存在"));
        assertTrue(Screens.texts(page).toString(), Screens.shows(page, "专辑不存在"));
        // Clicks all three play controls; with no album loaded none of them may start an activity.
        album.findViewById(R.id.play_icon).performClick();
        album.findViewById(R.id.play_name).performClick();
        album.findViewById(R.id.play_select).performClick();
        Screens.idle();
        assertEquals(null, org.robolectric.Shadows.shadowOf(album).getNextStartedActivity());
    }

    @Test
    public void anAlbumOffTheShelfSaysSo() throws Exception {
        linked("78");
        // Waits for any dialog, then checks that the latest one says "专辑已下架".
        Screens.until(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(Screens.shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "专辑已下架"));
    }
}
