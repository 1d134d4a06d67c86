package com.dalvotix.client.inducted;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.farm.view.SingJsInterface;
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
 * Job myhome 18: apply to become a musician. The intro page (音乐人宣传) hands the page's
 * "join" button to the app through its JS bridge (weblistener.musicianJoin()).
 */
@RunWith(RobolectricTestRunner.class)
public class PropagandaActivityTest {

    @After
    public void signOut() {
        MyApplication.getInstance().isLogin = false;
    }

    @AfterClass
    public static void stopServer() {
        ApiServer.stop();
    }

    private static PropagandaActivity tapJoin() throws Exception {
        PropagandaActivity intro = Screens.open(PropagandaActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PropagandaActivity.class));
        assertTrue(Screens.texts(intro.getWindow().getDecorView()).contains("音乐人宣传"));
        WebView page = (WebView) Screens.view(intro, "wv_topic");
        ((SingJsInterface) shadowOf(page).getJavascriptInterface("weblistener")).musicianJoin();
        return intro;
    }

    @Test
    public void aUserWithoutRealNameGoesOnToTheIdentityPage() throws Exception {
        ServerSession.signIn("13800000002");
        PropagandaActivity intro = tapJoin();
        Screens.until(() -> shadowOf(intro).peekNextStartedActivity() != null);
        assertEquals(IdentityActivity.class.getName(),
                shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aSettledMusicianIsToldSoAndStays() throws Exception {
        ServerSession.signIn("13800000003");
        PropagandaActivity intro = tapJoin();
        Screens.until(() -> Screens.toasted("你已经是入驻音乐人了"));
        assertTrue(Screens.toasted("你已经是入驻音乐人了"));
        assertNull(shadowOf(intro).getNextStartedActivity());
    }
}
