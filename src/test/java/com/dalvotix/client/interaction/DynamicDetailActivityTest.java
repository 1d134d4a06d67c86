package com.dalvotix.client.interaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.activity.MainActivity;
import com.dalvotix.client.testing.Screens;
import com.dalvotix.client.testing.ServerSession;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ApiServer;

/**
 * A dynamic of the 动态 tab's feed opens its detail (DynamicDetailActivity),
 * which shows the dynamic and, as nobody has commented on it yet (comments/list), its error row
 * (CommentAdapter's ErrVH on item_err, through ErrViewUtil) asking for a comment.
 * A row of the 动态 tab's square opens the dynamic's detail (message/dynamicdetail); an
 * empty comment is refused on the page, and a comment is sent (comments/createv2): it shows in the
 * dynamic's comments, and again when the dynamic is opened anew (comments/list).
 */
@RunWith(RobolectricTestRunner.class)
public class DynamicDetailActivityTest {

    @AfterClass
    public static void stopServer() {
        MyApplication.getInstance().isLogin = false;
        ApiServer.stop();
    }

    private static DynamicFragment feed(FragmentManager manager) {
        for (Fragment fragment : manager.getFragments()) {
            if (fragment instanceof DynamicFragment) {
                return (DynamicFragment) fragment;
            }
            if (fragment.isAdded()) {
                DynamicFragment inner = feed(fragment.getChildFragmentManager());
                if (inner != null) {
                    return inner;
                }
            }
        }
        return null;
    }

    private static TextView textStarting(View view, String start) {
        if (view instanceof TextView && view.isShown() && String.valueOf(((TextView) view).getText()).startsWith(start)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = textStarting(((ViewGroup) view).getChildAt(i), start);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aDynamicWithNoCommentsShowsItsErrorRow() throws Exception {
        ServerSession.signIn("13800000003");
        Application app = RuntimeEnvironment.getApplication();
        ((MyApplication) app).yesProtocol();
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("splash_key", true)).setup().get();
        Screens.idle();
        ((RadioGroup) main.findViewById(R.id.main_radio)).getChildAt(MainActivity.dynamicIndex).performClick();
        Screens.until(() -> feed(main.getSupportFragmentManager()) != null
                && feed(main.getSupportFragmentManager()).getView() != null
                && feed(main.getSupportFragmentManager()).getView().findViewById(R.id.all_fcous) != null
                && Screens.shows(feed(main.getSupportFragmentManager()).getView(), "Lin Yue"));
        View feed = feed(main.getSupportFragmentManager()).getView();
        feed.findViewById(R.id.all_fcous).performClick();
        Screens.until(() -> Screens.texts(feed).stream().anyMatch(text -> text.startsWith("New chords for an old song")));

        TextView row = textStarting(feed, "New chords for an old song");
        assertNotNull(Screens.texts(feed).toString(), row);
        row.performClick();
        Screens.until(() -> shadowOf(main).peekNextStartedActivity() != null);
        Activity detail = Screens.follow(main);
        assertEquals(DynamicDetailActivity.class, detail.getClass());
        View root = detail.getWindow().getDecorView();
        Screens.until(() -> Screens.shows(root, "说点什么吧"));
        assertTrue(Screens.texts(root).toString(), Screens.shows(root, "说点什么吧"));
        // the dynamic's own row above them: its author and its text
        assertTrue(Screens.shows(root, "Lin Yue"));
        assertTrue(Screens.texts(root).toString(), Screens.texts(root).stream().anyMatch(text -> text.startsWith("New chords for an old song")));
    }

    @After
    public void signOut() {
        MyApplication.getInstance().logout();
    }

    private static DynamicPlazaFragment hot(FragmentManager manager) {
        for (Fragment fragment : manager.getFragments()) {
            if (fragment instanceof DynamicPlazaFragment && fragment.getArguments().getInt("type") == 2) {
                return (DynamicPlazaFragment) fragment;
            }
            if (fragment.isAdded()) {
                DynamicPlazaFragment inner = hot(fragment.getChildFragmentManager());
                if (inner != null) {
                    return inner;
                }
            }
        }
        return null;
    }

    /** The text shown that holds the part (a dynamic's text ends with its topic marks, an essence one starts with its mark), row by row down a list, or null. */
    public static String shown(View root, String part) {
        RecyclerView list = root instanceof RecyclerView ? (RecyclerView) root : null;
        int rows = list == null || list.getAdapter() == null ? 1 : list.getAdapter().getItemCount();
        for (int position = 0; position < rows; position++) {
            if (list != null) {
                list.scrollToPosition(position);
            }
            for (String text : Screens.texts(root)) {
                if (text.contains(part)) {
                    return text;
                }
            }
        }
        return null;
    }

    /** Signed in with the phone, the 动态 tab's square opens the dynamic "Friday cover is up". */
    public static Activity openDynamic(String phone) throws Exception {
        ServerSession.signIn(phone);
        return fromSquare("Friday cover is up");
    }

    /** A new main screen: its 动态 tab's square opens the dynamic whose text starts so. */
    public static Activity fromSquare(String text) throws Exception {
        MainActivity main = square(text);
        RecyclerView square = (RecyclerView) hot(main.getSupportFragmentManager()).getScrollableView();
        // the row's whole text, read again until the list holds still
        String[] row = {null};
        Screens.until(() -> (row[0] = shown(square, text)) != null && Screens.shows(square, row[0]));
        assertNotNull(Screens.texts(square).toString(), row[0]);
        Screens.clickText(square, row[0]);
        return Screens.follow(main);
    }

    /** A new main screen on its 动态 tab, once the square (热门) lists the text. */
    private static MainActivity square(String text) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ((MyApplication) app).yesProtocol();
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("splash_key", true)).setup().get();
        Screens.idle();
        ((RadioGroup) main.findViewById(R.id.main_radio)).getChildAt(MainActivity.dynamicIndex).performClick();
        Screens.until(() -> hot(main.getSupportFragmentManager()) != null && hot(main.getSupportFragmentManager()).getView() != null
                && shown(hot(main.getSupportFragmentManager()).getScrollableView(), text) != null);
        return main;
    }

    /** The view of this id that answers a tap. */
    public static View withClick(View view, int id) {
        if (view.getId() == id && view.hasOnClickListeners()) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = withClick(((android.view.ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aSquareRowOpensTheDynamicWhichTakesAComment() throws Exception {
        ServerSession.signIn("13800000003");
        Application app = RuntimeEnvironment.getApplication();
        ((MyApplication) app).yesProtocol();
        Intent fromSplash = new Intent(app, MainActivity.class).putExtra("splash_key", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, fromSplash).setup().get();
        Screens.idle();
        ((RadioGroup) main.findViewById(R.id.main_radio)).getChildAt(MainActivity.dynamicIndex).performClick();
        Screens.until(() -> hot(main.getSupportFragmentManager()) != null && hot(main.getSupportFragmentManager()).getView() != null
                && shown(hot(main.getSupportFragmentManager()).getScrollableView(), "Friday cover is up") != null);
        RecyclerView square = (RecyclerView) hot(main.getSupportFragmentManager()).getScrollableView();
        Screens.clickText(square, shown(square, "Friday cover is up"));
        Activity opened = Screens.follow(main);
        assertEquals(DynamicDetailActivity.class, opened.getClass());
        View root = opened.getWindow().getDecorView();
        Screens.until(() -> shown(root, "Friday cover is up") != null);
        assertTrue(Screens.texts(root).toString(), shown(root, "Friday cover is up") != null);

        // the comment bar's button (a row of the list holds a view of the same id)
        View send = withClick(root, R.id.send);
        send.performClick();
        assertTrue(Screens.toasted("回复不能为空哦"));
        ((EditText) opened.findViewById(R.id.mEditText)).setText("nice cover");
        send.performClick();
        Screens.until(() -> Screens.toasted("评论成功") || Screens.shows(root, "nice cover"));
        assertTrue(Screens.shows(root, "nice cover"));

        // opened again, the dynamic lists the comment from the server (comments/list)
        Screens.clickText(square, shown(square, "Friday cover is up"));
        Activity again = Screens.follow(main);
        Screens.until(() -> Screens.shows(again.getWindow().getDecorView(), "nice cover"));
        assertTrue(Screens.shows(again.getWindow().getDecorView(), "nice cover"));
    }

    /** The view of the id in the comment row that shows the text, once the list has laid the row out. */
    private static View inComment(View page, String text, int id) {
        Screens.shows(page, text);
        return Screens.inRow(page, text, id);
    }

    /** The ⋯ menu's (CommentActionDialog) item of this id. */
    private static TextView menuItem(View page, int id) {
        withClick(page, R.id.layout_more).performClick();
        Screens.idle();
        return (TextView) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(id);
    }

    /**
     * Zhou Ming, whom Chen Xi's dynamic is for (为Zhou Ming打榜), likes it, likes
     * his comment on it and makes it essence (message/operateLike, comments/DynamicCommentLike,
     * message/SupportOperate); opened anew each shows again. Chen Xi then deletes it (recent/delete)
     * and the square no longer lists it.
     */
    @Test
    public void likesAndEssenceShowAgainOnReopeningAndTheOwnerDeletesTheDynamic() throws Exception {
        ServerSession.signIn("13800000002");
        Activity detail = fromSquare("Piano sketch");
        View root = detail.getWindow().getDecorView();
        Screens.until(() -> Screens.shows(root, "说点什么吧"));
        // back at the top, the dynamic's own row
        assertTrue(Screens.shows(root, "Chen Xi"));
        withClick(root, R.id.layout_opt).performClick();
        menuItem(root, R.id.essenceTv).performClick();
        ((EditText) detail.findViewById(R.id.mEditText)).setText("lovely sketch");
        withClick(root, R.id.send).performClick();
        Screens.until(() -> Screens.shows(root, "lovely sketch"));
        inComment(root, "lovely sketch", R.id.likeLayout).performClick();
        Screens.until(() -> "1".equals(String.valueOf(((TextView) inComment(root, "lovely sketch", R.id.like_tv)).getText())));

        Activity again = fromSquare("Piano sketch");
        View page = again.getWindow().getDecorView();
        Screens.until(() -> inComment(page, "lovely sketch", R.id.like_tv) != null);
        assertEquals("1", String.valueOf(((TextView) inComment(page, "lovely sketch", R.id.like_tv)).getText()));
        // back at the top, the dynamic's own row
        assertTrue(Screens.shows(page, "Chen Xi"));
        assertEquals("10", String.valueOf(((TextView) again.findViewById(R.id.tv_opt)).getText()));
        assertEquals(View.VISIBLE, again.findViewById(R.id.iv_opt).getVisibility());
        assertEquals("取消精华", String.valueOf(menuItem(page, R.id.essenceTv).getText()));
        MyApplication.getInstance().logout();

        ServerSession.signIn("13800000003");
        Activity own = fromSquare("Piano sketch");
        Screens.until(() -> Screens.shows(own.getWindow().getDecorView(), "说点什么吧"));
        assertTrue(Screens.shows(own.getWindow().getDecorView(), "Chen Xi"));
        menuItem(own.getWindow().getDecorView(), R.id.delete_tv).performClick();
        Screens.idle();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.bt_logout_dailog_exit).performClick();
        Screens.until(own::isFinishing);
        assertTrue(own.isFinishing());
        MainActivity main = square("Friday cover is up");
        assertNull(shown(hot(main.getSupportFragmentManager()).getScrollableView(), "Piano sketch"));
    }

    /**
     * A comment row that last showed a comment whose sending failed (its like row hidden) and then
     * gets a sent comment liked 5 times shows that count.
     */
    @Test
    public void aRowThatShowedAFailedCommentShowsTheNextCommentsLikes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        com.dalvotix.client.reply.CommentViewHolder row = new com.dalvotix.client.reply.CommentViewHolder(
                activity.getLayoutInflater().inflate(R.layout.item_dynamic_comment, null), null);
        com.dalvotix.client.model.Comments failed = new com.dalvotix.client.model.Comments();
        failed.setUser(new com.dalvotix.client.model.User());
        failed.setContent("lost");
        failed.setState(3);
        row.showComment(failed);
        com.dalvotix.client.model.Comments sent = new com.dalvotix.client.model.Comments();
        sent.setUser(new com.dalvotix.client.model.User());
        sent.setContent("kept");
        sent.setState(2);
        sent.setPraiseCount(5);
        row.showComment(sent);
        assertEquals("5", String.valueOf(((TextView) row.itemView.findViewById(R.id.like_tv)).getText()));
    }

    /**
     * Zhou Ming comments on a dynamic and another user replies to it; the dynamic's comments
     * (comments/list, through CommentPresenter) link the reply to the comment's author.
     */
    @Test
    public void aListedReplyCarriesItsCommentsAuthor() throws Exception {
        int author = ServerSession.signIn("13800000002");
        Activity detail = fromSquare("Friday cover is up");
        View root = detail.getWindow().getDecorView();
        Screens.until(() -> Screens.shows(root, "说点什么吧"));
        ((EditText) detail.findViewById(R.id.mEditText)).setText("warm tone");
        withClick(root, R.id.send).performClick();
        Screens.until(() -> Screens.shows(root, "warm tone"));
        MyApplication.getInstance().logout();

        ServerSession.signIn("13800000003");
        Activity again = fromSquare("Friday cover is up");
        View page = again.getWindow().getDecorView();
        Screens.until(() -> Screens.shows(page, "warm tone"));
        Screens.clickText(page, "warm tone");
        ((EditText) again.findViewById(R.id.mEditText)).setText("thanks for listening");
        withClick(page, R.id.send).performClick();
        Screens.until(() -> Screens.shows(page, "thanks for listening"));

        java.util.List<com.dalvotix.client.model.Comments> listed = new java.util.ArrayList<>();
        com.dalvotix.client.interaction.comment.CommentPresenter presenter = new com.dalvotix.client.interaction.comment.CommentPresenter("test",
                (result, what) -> {
                    if (what == com.jalratia.wsing.template.list.ListLogic.LOAD_SUCCESS) {
                        listed.addAll((java.util.List<com.dalvotix.client.model.Comments>) result.getReturnObject());
                    }
                });
        com.dalvotix.client.interaction.entity.Dynamic dynamic = (com.dalvotix.client.interaction.entity.Dynamic) again.getIntent().getSerializableExtra("dynamic");
        presenter.setDynamic(dynamic);
        presenter.sendComment("0", 20, dynamic);
        Screens.until(() -> !listed.isEmpty());
        com.dalvotix.client.model.Comments comment = listed.stream().filter(c -> "warm tone".equals(c.getContent())).findFirst().get();
        assertEquals(1, comment.getReplys().size());
        assertEquals(String.valueOf(author), comment.getReplys().get(0).getCommentUserId());
    }
}
