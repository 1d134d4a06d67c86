package com.dalvotix.client.myhome.musiciancenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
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

    /** The view of the id in the row that also shows the title text, or null. */
    private static View rowTitle(View view, String title, int id) {
        if (view instanceof ViewGroup) {
            ViewGroup row = (ViewGroup) view;
            for (int i = 0; i < row.getChildCount(); i++) {
                View child = row.getChildAt(i);
                if (child instanceof TextView && title.equals(((TextView) child).getText().toString()) && row.findViewById(id) != null) {
                    return row.findViewById(id);
                }
                View found = rowTitle(child, title, id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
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
        // the notices row's own title bar (the topics' row has an rl_title too), scrolled to as for reading
        assertTrue(Screens.shows(centre.getWindow().getDecorView(), "公告"));
        rowTitle(centre.getWindow().getDecorView(), "公告", centre.getResources().getIdentifier("rl_title", "id", centre.getPackageName())).performClick();
        Activity notices = Screens.follow(centre);
        Screens.until(() -> Screens.shows(notices.getWindow().getDecorView(), "音乐人公告"));
        assertTrue(Screens.texts(notices.getWindow().getDecorView()).toString(), Screens.shows(notices.getWindow().getDecorView(), "音乐人公告"));
        assertTrue(Screens.shows(notices.getWindow().getDecorView(), "入驻通知"));
    }
}
