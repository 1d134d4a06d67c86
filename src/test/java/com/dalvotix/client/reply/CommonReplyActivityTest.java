package com.dalvotix.client.reply;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.testing.Screens;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.dalvotix.client.interaction.DynamicDetailActivityTest;

import server.ApiServer;

/**
 * A comment on a dynamic with three replies folds them under "共3条回复>" in the
 * dynamic's detail, which opens the comment's reply thread (CommonReplyActivity) with its replies.
 * A like of a song's comment on the song's comment page (as the song
 * menu's 歌曲评论 opens it) is sent (song/songcommentlike) and counts again when the page is opened
 * anew; its thread opened by the comment's id (comments/FindComment) shows the count and the
 * asker's like.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonReplyActivityTest {

    @AfterClass
    public static void stopServer() {
        MyApplication.getInstance().logout();
        ApiServer.stop();
    }

    /** Sends the text from the detail's comment bar and waits until the page shows what it became. */
    private static void send(Activity detail, String text, String shown) throws Exception {
        ((EditText) detail.findViewById(R.id.mEditText)).setText(text);
        View root = detail.getWindow().getDecorView();
        DynamicDetailActivityTest.withClick(root, R.id.send).performClick();
        Screens.until(() -> Screens.shows(root, shown));
        assertTrue(Screens.texts(root).toString(), Screens.shows(root, shown));
    }

    @Test
    public void threeRepliesFoldUnderACountThatOpensTheThread() throws Exception {
        Activity detail = DynamicDetailActivityTest.openDynamic("13800000003");
        View root = detail.getWindow().getDecorView();
        Screens.until(() -> Screens.shows(root, "说点什么吧"));
        send(detail, "which chords?", "which chords?");
        MyApplication.getInstance().logout();

        Activity other = DynamicDetailActivityTest.openDynamic("13800000001");
        View page = other.getWindow().getDecorView();
        Screens.until(() -> Screens.shows(page, "which chords?"));
        // a tap on the comment answers it; two replies show under it, the third folds them under their count
        Screens.clickText(page, "which chords?");
        send(other, "C and G", "Lin Yue 回复 Chen Xi：C and G");
        Screens.clickText(page, "which chords?");
        send(other, "then A minor", "Lin Yue 回复 Chen Xi：then A minor");
        Screens.clickText(page, "which chords?");
        send(other, "and F", "共3条回复>");
        Screens.clickText(page, "共3条回复>");
        Activity thread = Screens.follow(other);
        assertEquals(CommonReplyActivity.class, thread.getClass());
        View replies = thread.getWindow().getDecorView();
        Screens.until(() -> Screens.shows(replies, "and F"));
        // the comment, its count, and each reply in a row of its own
        assertTrue(Screens.texts(replies).toString(), Screens.shows(replies, "回复(3)"));
        assertTrue(Screens.shows(replies, "which chords?"));
        for (String reply : new String[]{"C and G", "then A minor", "and F"}) {
            assertTrue(reply, Screens.shows(replies, reply));
        }
    }

    /** The view of the id in the row that shows the text, once the list has laid the row out. */
    static View inRow(View root, String text, int id) {
        Screens.shows(root, text);
        return Screens.inRow(root, text, id);
    }

    /** The song's comment page, opened as the song menu opens it, once the comment shows. */
    private static Activity songComments(String comment) throws Exception {
        com.dalvotix.client.model.Song song = new com.dalvotix.client.model.Song(5001, "yc");
        Activity menu = org.robolectric.Robolectric.buildActivity(Activity.class).setup().get();
        com.dalvotix.client.util.ActivityUtils.toMusicCommentActivity(menu, song);
        Activity page = Screens.follow(menu);
        if (comment != null) {
            ((EditText) page.findViewById(R.id.mEditText)).setText(comment);
            page.findViewById(R.id.send).performClick();
        }
        Screens.until(() -> Screens.shows(page.getWindow().getDecorView(), comment == null ? "lovely tune" : comment));
        return page;
    }

    @Test
    public void aSongCommentsLikeCountsAgainWhenThePageOpensAnew() throws Exception {
        com.dalvotix.client.testing.ServerSession.signIn("13800000002");
        Activity page = songComments("lovely tune");
        View root = page.getWindow().getDecorView();
        Screens.until(() -> inRow(root, "lovely tune", R.id.likeLayout) != null && inRow(root, "lovely tune", R.id.likeLayout).isShown());
        inRow(root, "lovely tune", R.id.likeLayout).performClick();
        Screens.until(() -> "1".equals(String.valueOf(((android.widget.TextView) inRow(root, "lovely tune", R.id.like_tv)).getText())));

        Activity again = songComments(null);
        View shown = again.getWindow().getDecorView();
        assertEquals("1", String.valueOf(((android.widget.TextView) inRow(shown, "lovely tune", R.id.like_tv)).getText()));

        // the comment's thread opened by its id (comments/FindComment) shows the count and that this user likes it
        String id = ((com.dalvotix.client.model.Comments) inRow(shown, "lovely tune", R.id.likeLayout).getTag(R.id.djsong_comment_item)).getId();
        Activity menu = org.robolectric.Robolectric.buildActivity(Activity.class).setup().get();
        com.dalvotix.client.util.ActivityUtils.toCommentReplyActivity(menu, "5001", "yc", 1001, 1, id);
        Activity thread = Screens.follow(menu);
        assertEquals(CommonReplyActivity.class, thread.getClass());
        View byId = thread.getWindow().getDecorView();
        Screens.until(() -> Screens.shows(byId, "lovely tune"));
        android.widget.TextView likes = (android.widget.TextView) inRow(byId, "lovely tune", R.id.like_tv);
        assertEquals(Screens.texts(byId).toString(), "1", String.valueOf(likes.getText()));
        assertEquals(com.zaltatro.common.skin.SkinManager.getInstance().getInteger(R.color.b_color_c8), likes.getCurrentTextColor());
    }

    @Test
    public void aThreadByIdLinksEachReplyToItsCommentsAuthor() throws Exception {
        int author = com.dalvotix.client.testing.ServerSession.signIn("13800000002");
        songComments("nice bridge");
        MyApplication.getInstance().logout();
        com.dalvotix.client.testing.ServerSession.signIn("13800000001");
        Activity menu = org.robolectric.Robolectric.buildActivity(Activity.class).setup().get();
        com.dalvotix.client.util.ActivityUtils.toMusicCommentActivity(menu, new com.dalvotix.client.model.Song(5001, "yc"));
        Activity page = Screens.follow(menu);
        View root = page.getWindow().getDecorView();
        Screens.until(() -> inRow(root, "nice bridge", R.id.likeLayout) != null && inRow(root, "nice bridge", R.id.likeLayout).isShown());
        inRow(root, "nice bridge", R.id.likeLayout).performClick();
        Screens.clickText(root, "nice bridge");
        ((EditText) page.findViewById(R.id.mEditText)).setText("thank you");
        page.findViewById(R.id.send).performClick();
        Screens.until(() -> Screens.shows(root, "thank you"));

        // loaded by its id (comments/FindComment), the liked comment's reply carries the comment author's id
        String id = ((com.dalvotix.client.model.Comments) inRow(root, "nice bridge", R.id.likeLayout).getTag(R.id.djsong_comment_item)).getId();
        final com.dalvotix.client.model.Comments[] loaded = new com.dalvotix.client.model.Comments[1];
        com.dalvotix.client.api.CommentLoader.getInstance().loadComment(id, "5001", "1", "test", new com.dalvotix.client.api.CommentLoader.CommentCallback() {
            @Override
            public void onSuccess(com.dalvotix.client.model.Comments comment) {
                loaded[0] = comment;
            }

            @Override
            public void onFailed(String message) {
                throw new AssertionError(message);
            }
        });
        Screens.until(() -> loaded[0] != null);
        assertTrue(loaded[0].isPraise());
        assertEquals(1, loaded[0].getReplys().size());
        assertEquals(String.valueOf(author), loaded[0].getReplys().get(0).getCommentUserId());
    }
}
