package com.dalvotix.client.myhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CompoundButton;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.activity.MainActivity;
import com.dalvotix.client.myhome.visitor.GuestBookTest;
import com.dalvotix.client.myhome.visitor.VisitorActivity;
import com.dalvotix.client.myhome.visitor.VisitorActivityTest;
import com.dalvotix.client.play.LyFragment;
import com.dalvotix.client.push.entity.PushEntity;
import com.dalvotix.client.testing.Screens;
import com.dalvotix.client.testing.ServerSession;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ApiServer;

/** The message centre, opened by the main screen from a comment push (action 504) or a letter push (501). */
@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {

    @AfterClass
    public static void signOut() {
        MyApplication.getInstance().isLogin = false;
        ApiServer.stop();
    }

    @Test
    public void aCommentPushOpensTheMessageCentre() throws Exception {
        ServerSession.signIn("13800000001");
        MyApplication.getInstance().yesProtocol();
        // the intent PushMessageHandler.showNotification puts behind the notification
        Intent push = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("push_data", new PushEntity(504, "评论", "有人评论了你", "", null));
        MainActivity main = Screens.open(MainActivity.class, push);
        Intent next;
        do {
            next = shadowOf(main).getNextStartedActivity();
        } while (next != null && !MessageActivity.class.getName().equals(next.getComponent().getClassName()));
        assertEquals(MessageActivity.class.getName(), next == null ? null : next.getComponent().getClassName());
        assertEquals("type_comment", next.getStringExtra("type"));
        MessageActivity centre = Screens.open(MessageActivity.class, next);
        assertTrue(Screens.texts(centre.getWindow().getDecorView()).contains("消息"));
    }

    /** Swiping the centre to 留言 and then to 站内信 ticks the radio of the page shown. */
    @Test
    public void swipingToAPageTicksItsRadio() throws Exception {
        ServerSession.signIn("13800000001");
        MessageActivity centre = Screens.open(MessageActivity.class, new Intent(RuntimeEnvironment.getApplication(), MessageActivity.class));
        ViewPager pages = (ViewPager) Screens.view(centre, "viewpager");
        pages.setCurrentItem(1);
        Screens.idle();
        assertTrue(((CompoundButton) Screens.view(centre, "message_lyrics")).isChecked());
        pages.setCurrentItem(2);
        Screens.idle();
        assertTrue(((CompoundButton) Screens.view(centre, "message_in_station")).isChecked());
    }

    /**
     * The message centre from a letter push (action 501): Zhou Ming leaves a message on Lin Yue's guest
     * book; her centre's 留言 (LyFragment, her id handed on by the push's opener) and 与我相关
     * (MsgFragment, message/listnotices) both list it.
     */
    @Test
    public void aLetterPushOpensTheCentreListingTheGuestBookAndNotices() throws Exception {
        ServerSession.signIn("13800000002");
        VisitorActivity herPage = GuestBookTest.board(VisitorActivityTest.fromPush(1001).getIntent());
        GuestBookTest.leave(herPage, "hi Lin");
        Screens.until(() -> Screens.shows(herPage.getWindow().getDecorView(), "hi Lin"));

        ServerSession.signIn("13800000001");
        Intent push = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("push_data", new PushEntity(501, "私信", "有人给你留言", "", null));
        MainActivity main = Screens.open(MainActivity.class, push);
        Intent next;
        do {
            next = shadowOf(main).getNextStartedActivity();
        } while (next != null && !MessageActivity.class.getName().equals(next.getComponent().getClassName()));
        MessageActivity centre = Screens.open(MessageActivity.class, next);
        for (Class<?> page : new Class<?>[] {LyFragment.class, MsgFragment.class}) {
            View list = null;
            for (Fragment fragment : centre.getSupportFragmentManager().getFragments()) {
                list = page.isInstance(fragment) ? fragment.getView() : list;
            }
            View shown = list;
            // each page's list, laid out on a phone-wide screen (the generated pager gives its pages no height)
            android.widget.ListView rows = (android.widget.ListView) list.findViewById(page == LyFragment.class ? R.id.xhv_musicdetail : R.id.messageListView);
            if (page == LyFragment.class) {
                // the user opens 留言: the board loads without a pull
                Screens.view(centre, "message_lyrics").performClick();
            }
            Screens.until(() -> {
                rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
                rows.layout(0, 0, 1080, 2000);
                return Screens.texts(shown).toString().contains("hi Lin");
            });
            // 与我相关 shows the sender, the time and the message in one text
            assertTrue(page + " " + Screens.texts(shown), Screens.texts(shown).toString().contains("hi Lin"));
        }
        assertFalse(Screens.toasted("参数传递错误"));
    }
}
