package com.dalvotix.client.musician.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.dalvotix.client.MyApplication;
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

/**
 * Review new musician applicants. The entry screen (审核音乐人申请), opened from the
 * main screen's review offer, asks how many applicants the judge has left: some lead on to the
 * review tips, none to the finished page.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicianCheckApplyActivityTest {

    @After
    public void signOut() {
        MyApplication.getInstance().isLogin = false;
        // the app's process ends: its download service goes with it
        DownloadServiceUtils.unbindFromService(RuntimeEnvironment.getApplication());
    }

    @AfterClass
    public static void stopServer() {
        ApiServer.stop();
    }

    private static String next(String phone) throws Exception {
        ServerSession.signIn(phone);
        return next(Screens.open(MusicianCheckApplyActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MusicianCheckApplyActivity.class)));
    }

    private static String next(MusicianCheckApplyActivity screen) throws Exception {
        assertTrue(Screens.texts(screen.getWindow().getDecorView()).contains("审核音乐人申请"));
        Screens.until(screen::isFinishing);
        assertTrue(screen.isFinishing());
        return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
    }

    /** The main screen's start offers a signed-in judge the review (Musician/AuditorWindow); 去点评 opens the entry screen. */
    @Test
    public void aJudgeWithApplicantsLeftGoesOnToTheReviewTips() throws Exception {
        assertEquals(NewMusicApplyTipsActivity.class.getName(), next(Screens.open(MusicianCheckApplyActivity.class, reviewOffer())));
    }

    /** Lin Yue, a judge, signs in; the main screen's start offers the review and 去点评 starts the entry screen: its intent. */
    static Intent reviewOffer() throws Exception {
        ServerSession.signIn("13800000001");
        Activity main = SongMenuDialog2Test.mainScreen();
        Screens.until(() -> SongMenuDialog2Test.shown(MusicianExamineDialog.class) != null);
        ((AlertDialog) SongMenuDialog2Test.shown(MusicianExamineDialog.class)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent entry;
        do {
            entry = shadowOf(main).getNextStartedActivity();
        } while (entry != null && !MusicianCheckApplyActivity.class.getName().equals(entry.getComponent().getClassName()));
        return entry;
    }

    @Test
    public void nobodyLeftToReviewShowsTheFinishedPage() throws Exception {
        assertEquals(HasFinishActivity.class.getName(), next("13800000002"));
    }
}
