package com.dalvotix.client.myhome.musiciancenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.activity.MainActivity;
import com.dalvotix.client.dialog.SongMenuDialog2Test;
import com.dalvotix.client.testing.Screens;
import com.dalvotix.client.testing.ServerSession;
import com.zaltatro.framework.download.provider.news.DownloadServiceUtils;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ApiServer;

/** The musician centre opens from a settled musician's "me" tab 音乐人中心 and shows its top card and notices. */
@RunWith(RobolectricTestRunner.class)
public class MusicianCenterActivityTest {

    @AfterClass
    public static void signOut() {
        MyApplication.getInstance().isLogin = false;
        ApiServer.stop();
    }

    @After
    public void unbind() {
        // the app's process ends: its download service goes with it
        DownloadServiceUtils.unbindFromService(RuntimeEnvironment.getApplication());
    }

    /** The musician centre, from the signed-in catalogue musician's (Chen Xi's) "me" tab 音乐人中心 on the main screen. */
    public static Activity centre() throws Exception {
        ServerSession.signIn("13800000003");
        MainActivity main = (MainActivity) SongMenuDialog2Test.mainScreen();
        ((RadioGroup) main.findViewById(R.id.main_radio)).getChildAt(MainActivity.myIndex).performClick();
        Screens.until(() -> Screens.shows(main.getWindow().getDecorView(), "Chen Xi"));
        Screens.view(main, "centerView").performClick();
        Activity centre = Screens.follow(main);
        assertEquals(MusicianCenterActivity.class, centre.getClass());
        Screens.until(() -> Screens.texts(centre.getWindow().getDecorView()).contains("Chen Xi"));
        return centre;
    }

    @Test
    public void theCentreOpensFromTheMeTabWithItsTopCard() throws Exception {
        Activity centre = centre();
        TextView works = (TextView) Screens.view(centre, "workCount");
        assertTrue(works.isShown());
        assertEquals("1", works.getText().toString()); // Quiet Harbour
        // the privileges (api/business musician_center/get_musician_right_imgs)
        Screens.until(() -> Screens.shows(centre.getWindow().getDecorView(), "首页推荐"));
        assertTrue(Screens.shows(centre.getWindow().getDecorView(), "首页推荐"));
        // the notices section (message/sysnotice) opens the notices to every musician and those to him
        Screens.until(() -> Screens.shows(centre.getWindow().getDecorView(), "公告"));
        // the notices row's own title bar (the topics' row has an rl_title too), scrolled to as for reading
        assertTrue(Screens.shows(centre.getWindow().getDecorView(), "公告"));
        Screens.inRow(centre.getWindow().getDecorView(), "公告", centre.getResources().getIdentifier("rl_title", "id", centre.getPackageName())).performClick();
        Activity notices = Screens.follow(centre);
        Screens.until(() -> Screens.shows(notices.getWindow().getDecorView(), "音乐人公告"));
        assertTrue(Screens.texts(notices.getWindow().getDecorView()).toString(), Screens.shows(notices.getWindow().getDecorView(), "音乐人公告"));
        assertTrue(Screens.shows(notices.getWindow().getDecorView(), "入驻通知"));
    }
}
