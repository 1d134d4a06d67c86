package com.dalvotix.client.play;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;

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

import server.ApiServer;

/**
 * Job music 22 (guest book messages): the guest book page (LyFragment, page 1 of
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
        ServerSession.signIn("13800000002");
        // user 1002 leaves a message on user 1001's guest book, as CommentDialog sends it
        ReplyParams message = new ReplyParams("1001", "guestBook", 1001);
        message.setSign(UserApi.getLoginSign(RuntimeEnvironment.getApplication()));
        message.setContent("Lovely cover of the harbour song");
        assertTrue(new CommentApi().createComment(message, 0).isOk());

        // MessageActivity, its host, stops before its pages (see the report): the page is hosted
        // as MessageActivity hosts it, with the user id in the host's intent
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FragmentActivity.class);
        intent.putExtra("com.dalvotix.client.userId", 1001);
        FragmentActivity host = Screens.open(FragmentActivity.class, intent);
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, LyFragment.newInstance(true)).commitNow();
        Screens.idle();
        View root = host.getWindow().getDecorView();
        // the user pulls the list down
        ((XExpandAbleListView) root.findViewById(R.id.xhv_musicdetail)).startRefresh();
        Screens.until(() -> Screens.shows(root, "Lovely cover of the harbour song"));
        assertTrue(Screens.texts(root).toString(), Screens.shows(root, "Lovely cover of the harbour song"));
    }
}
