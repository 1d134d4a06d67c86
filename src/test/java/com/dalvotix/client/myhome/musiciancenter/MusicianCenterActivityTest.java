package com.dalvotix.client.myhome.musiciancenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.myhome.visitor.MyHomeFragment;
import com.dalvotix.client.testing.Screens;
import com.dalvotix.client.testing.ServerSession;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.ApiServer;

/** Issue 21: the musician centre opens from the "me" tab's 音乐人中心 and shows its top card. */
@RunWith(RobolectricTestRunner.class)
public class MusicianCenterActivityTest {

    @AfterClass
    public static void signOut() {
        MyApplication.getInstance().isLogin = false;
        ApiServer.stop();
    }

    @Test
    public void theCentreOpensFromTheMeTabWithItsTopCard() throws Exception {
        ServerSession.signIn("13800000001");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MyHomeFragment()).commitNow();
        Screens.until(() -> Screens.shows(host.getWindow().getDecorView(), "Lin Yue"));
        Screens.view(host, "centerView").performClick();
        Activity centre = Screens.follow(host);
        assertEquals(MusicianCenterActivity.class, centre.getClass());
        Screens.until(() -> Screens.texts(centre.getWindow().getDecorView()).contains("Lin Yue"));
        TextView works = (TextView) Screens.view(centre, "workCount");
        assertTrue(works.isShown());
        assertEquals("2", works.getText().toString()); // Morning River and Long Road Home
    }
}
