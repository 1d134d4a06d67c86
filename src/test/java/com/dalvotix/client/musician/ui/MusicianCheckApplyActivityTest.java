package com.dalvotix.client.musician.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dalvotix.client.MyApplication;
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
 * Job myhome 21: review new musician applicants. The entry screen (审核音乐人申请) asks how many
 * applicants the judge has left: some lead on to the review tips, none to the finished page.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicianCheckApplyActivityTest {

    @After
    public void signOut() {
        MyApplication.getInstance().isLogin = false;
    }

    @AfterClass
    public static void stopServer() {
        ApiServer.stop();
    }

    private static String next(String phone) throws Exception {
        ServerSession.signIn(phone);
        MusicianCheckApplyActivity screen = Screens.open(MusicianCheckApplyActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MusicianCheckApplyActivity.class));
        assertTrue(Screens.texts(screen.getWindow().getDecorView()).contains("审核音乐人申请"));
        Screens.until(screen::isFinishing);
        assertTrue(screen.isFinishing());
        return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void aJudgeWithApplicantsLeftGoesOnToTheReviewTips() throws Exception {
        assertEquals(NewMusicApplyTipsActivity.class.getName(), next("13800000001"));
    }

    @Test
    public void nobodyLeftToReviewShowsTheFinishedPage() throws Exception {
        assertEquals(HasFinishActivity.class.getName(), next("13800000002"));
    }
}
