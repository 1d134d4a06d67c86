package com.dalvotix.client.inducted;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.RadioGroup;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.activity.MainActivity;
import com.dalvotix.client.dialog.SongMenuDialog2Test;
import com.dalvotix.client.farm.view.SingJsInterface;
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

/**
 * Job myhome 18: apply to become a musician. A user who never applied (user/get's
 * musicianSettleStatus -2) reaches the intro page (音乐人宣传) from the "me" tab's 音乐人中心; the
 * page hands its "join" button to the app through its JS bridge (weblistener.musicianJoin()).
 */
@RunWith(RobolectricTestRunner.class)
public class PropagandaActivityTest {

    @After
    public void signOut() {
        DownloadServiceUtils.unbindFromService(RuntimeEnvironment.getApplication());
        MyApplication.getInstance().isLogin = false;
    }

    @AfterClass
    public static void stopServer() {
        ApiServer.stop();
    }

    private static PropagandaActivity tapJoin(PropagandaActivity intro) throws Exception {
        assertTrue(Screens.texts(intro.getWindow().getDecorView()).contains("音乐人宣传"));
        WebView page = (WebView) Screens.view(intro, "wv_topic");
        ((SingJsInterface) shadowOf(page).getJavascriptInterface("weblistener")).musicianJoin();
        return intro;
    }

    @Test
    public void aUserWithoutRealNameGoesOnToTheIdentityPage() throws Exception {
        ServerSession.signIn("13800000002");
        MainActivity main = (MainActivity) SongMenuDialog2Test.mainScreen();
        ((RadioGroup) main.findViewById(R.id.main_radio)).getChildAt(MainActivity.myIndex).performClick();
        Screens.idle();
        Screens.until(() -> Screens.shows(main.getWindow().getDecorView(), "Zhou Ming"));
        Screens.view(main, "centerView").performClick();
        Activity next = Screens.follow(main);
        assertEquals(PropagandaActivity.class, next.getClass());
        PropagandaActivity intro = tapJoin((PropagandaActivity) next);
        Screens.until(() -> shadowOf(intro).peekNextStartedActivity() != null);
        assertEquals(IdentityActivity.class.getName(),
                shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aSettledMusicianIsToldSoAndStays() throws Exception {
        ServerSession.signIn("13800000003");
        PropagandaActivity intro = tapJoin(Screens.open(PropagandaActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PropagandaActivity.class)));
        Screens.until(() -> Screens.toasted("你已经是入驻音乐人了"));
        assertTrue(Screens.toasted("你已经是入驻音乐人了"));
        assertNull(shadowOf(intro).getNextStartedActivity());
    }
}
