package com.dalvotix.client.myhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.activity.MainActivity;
import com.dalvotix.client.push.entity.PushEntity;
import com.dalvotix.client.testing.Screens;
import com.dalvotix.client.testing.ServerSession;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ApiServer;

/** Job myhome 40: the message centre, opened by the main screen from a comment push (action 504). */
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
}
