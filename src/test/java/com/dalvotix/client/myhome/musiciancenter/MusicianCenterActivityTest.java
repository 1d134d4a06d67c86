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

/** Issue 21 and job myhome 14: the musician centre opens from a settled musician's "me" tab 音乐人中心 and shows its top card and notices. */
@RunWith(RobolectricTestRunner.class)
public class MusicianCenterActivityTest {

    @AfterClass
    public static void signOut() {
        MyApplication.getInstance().isLogin = false;
        ApiServer.stop();
    }

    @Test
    public void theCentreOpensFromTheMeTabWithItsTopCard() throws Exception {
        ServerSession.signIn("13800000003");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MyHomeFragment()).commitNow();
        Screens.until(() -> Screens.shows(host.getWindow().getDecorView(), "Chen Xi"));
        Screens.view(host, "centerView").performClick();
        Activity centre = Screens.follow(host);
        assertEquals(MusicianCenterActivity.class, centre.getClass());
        Screens.until(() -> Screens.texts(centre.getWindow().getDecorView()).contains("Chen Xi"));
        TextView works = (TextView) Screens.view(centre, "workCount");
        assertTrue(works.isShown());
        assertEquals("1", works.getText().toString()); // Quiet Harbour
        // job myhome 14: the notices section (message/sysnotice) opens the notices to every musician and those to him
        Screens.until(() -> Screens.shows(centre.getWindow().getDecorView(), "公告"));
        Screens.view(centre, "rl_title").performClick();
        Activity notices = Screens.follow(centre);
        Screens.until(() -> Screens.shows(notices.getWindow().getDecorView(), "音乐人公告"));
        assertTrue(Screens.texts(notices.getWindow().getDecorView()).toString(), Screens.shows(notices.getWindow().getDecorView(), "音乐人公告"));
        assertTrue(Screens.shows(notices.getWindow().getDecorView(), "入驻通知"));
    }
}
