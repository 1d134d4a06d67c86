/*
 * Covers two outcomes of the intro page's join call. A user without real-name certification goes
 * through the identity choice and the agreement and ends at the certification topic page. A
 * settled musician only gets a toast, and no screen starts. tapJoin checks the intro title and
 * then calls musicianJoin on the page's bridge directly. Each test signs in a different account;
 * after each one the download service is unbound and the login flag cleared, and the server stops
 * after the class.
 */
package com.dalvotix.client.inducted;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.RadioGroup;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.activity.MainActivity;
import com.dalvotix.client.dialog.SongMenuDialog2Test;
import com.dalvotix.client.farm.FarmTopicActivity;
import com.dalvotix.client.farm.model.Topic;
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

import java.time.Duration;
import java.util.Arrays;

import server.ApiServer;

/**
 * Apply to become a musician. A user who never applied (user/get's
 * musicianSettleStatus -2) reaches the intro page (音乐人宣传) from the "me" tab's 音乐人中心; the
 * page hands its "join" button to the app through its JS bridge (weblistener.musicianJoin()). On
 * the identity page (音乐人身份) the identity chosen (weblistener.musicianApply) opens the
 * application at its agreement, whose button unlocks 5 seconds after the page has loaded; agreeing
 * checks the real name first.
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

    /**
     * Returns the same intro screen, so a caller can open the page and tap join in one expression.
     */
    private static PropagandaActivity tapJoin(PropagandaActivity intro) throws Exception {
        assertTrue(Screens.texts(intro.getWindow().getDecorView()).contains("音乐人宣传"));
        WebView page = (WebView) Screens.view(intro, "wv_topic");
        ((SingJsInterface) shadowOf(page).getJavascriptInterface("weblistener")).musicianJoin();
        return intro;
    }

    @Test
    public void aUserWithoutRealNameChoosesAnIdentityAndIsAskedToCertifyOnAgreeing() throws Exception {
        ServerSession.signIn("13800000001");
        // Reuses another test's helper to bring up MainActivity in its ready state.
        MainActivity main = (MainActivity) SongMenuDialog2Test.mainScreen();
        ((RadioGroup) main.findViewById(R.id.main_radio)).getChildAt(MainActivity.myIndex).performClick();
        Screens.idle();
        // Waits until the signed-in user's nickname shows, so the "me" tab has its user data
        // before the centre entry is tapped.
        Screens.until(() -> Screens.shows(main.getWindow().getDecorView(), "Lin Yue"));
        Screens.view(main, "centerView").performClick();
        Activity next = Screens.follow(main);
        assertEquals(PropagandaActivity.class, next.getClass());
        PropagandaActivity intro = tapJoin((PropagandaActivity) next);
        // The join call may go to the server first, so the test waits for the started activity
        // before following it.
        Screens.until(() -> shadowOf(intro).peekNextStartedActivity() != null);
        Activity identity = Screens.follow(intro);
        assertEquals(IdentityActivity.class, identity.getClass());

        // the join page's choice: 2002, a singer, applies in four steps (no claimed works)
        ((SingJsInterface) shadowOf((WebView) Screens.view(identity, "wv_topic")).getJavascriptInterface("weblistener")).musicianApply(2002);
        Activity apply = Screens.follow(identity);
        assertEquals(AllApplyActivity.class, apply.getClass());
        assertTrue(Screens.texts(apply.getWindow().getDecorView()).containsAll(Arrays.asList("阅读协议", "实名认证", "基础信息", "提交审核")));
        // The singer identity has no work-claiming step, so only the four listed steps appear.
        assertTrue(!Screens.texts(apply.getWindow().getDecorView()).contains("认领作品"));
        WebView agreement = (WebView) Screens.view(apply, "wv_topic");
        shadowOf(agreement).getWebViewClient().onPageFinished(agreement, shadowOf(agreement).getLastLoadedUrl());
        // Three seconds after onPageFinished the button is still disabled; the next three seconds
        // pass the 5-second mark.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(!Screens.view(apply, "next").isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Screens.clickText(apply.getWindow().getDecorView(), "阅读并同意");
        // Agreeing checks the real name first, which here may involve the server; the test waits
        // for the screen that starts.
        Screens.until(() -> shadowOf(apply).peekNextStartedActivity() != null);
        Intent certify = shadowOf(apply).getNextStartedActivity();
        assertEquals(FarmTopicActivity.class.getName(), certify.getComponent().getClassName());
        // Without certification, agreeing opens a FarmTopicActivity whose topic is the
        // certification page, not the next application step.
        assertEquals("实名认证", ((Topic) certify.getSerializableExtra("topic")).getTitle());
    }

    @Test
    public void aSettledMusicianIsToldSoAndStays() throws Exception {
        ServerSession.signIn("13800000003");
        PropagandaActivity intro = tapJoin(Screens.open(PropagandaActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PropagandaActivity.class)));
        // The settled status comes from the server, so the toast is awaited.
        Screens.until(() -> Screens.toasted("你已经是入驻音乐人了"));
        assertTrue(Screens.toasted("你已经是入驻音乐人了"));
        // A settled musician stays on the intro page: no activity is started.
        assertNull(shadowOf(intro).getNextStartedActivity());
    }
}
