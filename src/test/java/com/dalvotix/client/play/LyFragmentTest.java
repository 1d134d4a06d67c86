package com.dalvotix.client.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.widget.XExpandAbleListView;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.testing.Screens;
import com.dalvotix.client.testing.ServerSession;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.ApiServer;

/**
 * Guest book messages: the guest book page (LyFragment, page 1 of
 * myhome.MessageActivity; its list is an XExpandAbleListView) shows the messages left on the
 * user's guest book (comments/list, rootKind guestBook).
 */
@RunWith(RobolectricTestRunner.class)
public class LyFragmentTest {

    @After
    public void signOut() {
        MyApplication.getInstance().logout();
    }

    @AfterClass
    public static void stopServer() {
        ApiServer.stop();
    }

    @Test
    public void aMessageLeftOnTheGuestBookIsListed() throws Exception {
        leaveMessage("Lovely cover of the harbour song");
        View root = openGuestBook();
        // the user pulls the list down
        ((XExpandAbleListView) root.findViewById(R.id.xhv_musicdetail)).startRefresh();
        Screens.until(() -> Screens.shows(root, "Lovely cover of the harbour song"));
        assertTrue(Screens.texts(root).toString(), Screens.shows(root, "Lovely cover of the harbour song"));
    }

    /** User 1002 leaves a message on user 1001's guest book, as CommentDialog sends it. */
    private static void leaveMessage(String content) throws Exception {
        ServerSession.signIn("13800000002");
        ReplyParams message = new ReplyParams("1001", "guestBook", 1001);
        message.setSign(UserApi.getLoginSign(RuntimeEnvironment.getApplication()));
        message.setContent(content);
        assertTrue(new CommentApi().createComment(message, 0).isOk());
    }

    /**
     * MessageActivity, its host, stops before its pages (see the report): the page is hosted as
     * MessageActivity hosts it, with the user id in the host's intent.
     */
    private static View openGuestBook() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FragmentActivity.class);
        intent.putExtra("com.dalvotix.client.userId", 1001);
        FragmentActivity host = Screens.open(FragmentActivity.class, intent);
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, LyFragment.newInstance(true)).commitNow();
        Screens.idle();
        return host.getWindow().getDecorView();
    }

    /** The rows of the page whose text holds the given text. */
    private static int rowsWith(View root, String text) {
        int rows = 0;
        for (String shown : Screens.texts(root)) {
            if (shown.contains(text)) {
                rows++;
            }
        }
        return rows;
    }

    /**
     * The owner answers a message from the reply dialog
     * with the keyboard's Enter key (its press and its release): the reply is sent once, and the
     * list read again from the server holds it once.
     */
    @Test
    public void aReplySentWithTheEnterKeyIsSentOnce() throws Exception {
        leaveMessage("Will you sing it live?");
        ServerSession.signIn("13800000001");
        View root = openGuestBook();
        XExpandAbleListView list = root.findViewById(R.id.xhv_musicdetail);
        list.startRefresh();
        Screens.until(() -> Screens.shows(root, "Will you sing it live?"));

        Screens.clickText(root, "Will you sing it live?");
        EditText input = ShadowDialog.getLatestDialog().findViewById(R.id.mEditText);
        input.setText("Next month, in town");
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        Screens.until(() -> !Screens.shows(root, "正在发送"));
        assertEquals(Screens.texts(root).toString(), 1, rowsWith(root, "Next month, in town"));

        list.startRefresh();
        Screens.until(() -> rowsWith(root, "Next month, in town") > 0);
        Thread.sleep(500);
        Screens.idle();
        assertEquals(Screens.texts(root).toString(), 1, rowsWith(root, "Next month, in town"));
    }
}
