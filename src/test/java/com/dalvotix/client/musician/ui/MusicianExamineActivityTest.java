package com.dalvotix.client.musician.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.testing.Screens;
import com.dalvotix.client.testing.ServerSession;
import com.zaltatro.common.player.LocalPlayback;
import com.zaltatro.common.player.PlayerController;
import com.zaltatro.framework.download.provider.news.DownloadServiceUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ApiServer;

/** A judge is shown the next applicant (Musician/GetCandidateId); "换一个" sets them aside (Musician/AuditCandidate) and shows the one after. */
@RunWith(RobolectricTestRunner.class)
public class MusicianExamineActivityTest {

    @After
    public void signOut() {
        LocalPlayback.stop();
        MyApplication.getInstance().isLogin = false;
        // the app's process ends: its download service goes with it
        DownloadServiceUtils.unbindFromService(RuntimeEnvironment.getApplication());
        ApiServer.stop();
    }

    @Test
    public void aSetAsideApplicantIsFollowedByTheNext() throws Exception {
        ServerSession.signIn("13800000001");
        MusicianExamineActivity examine = Screens.open(MusicianExamineActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MusicianExamineActivity.class));
        TextView nickname = (TextView) Screens.view(examine, "tv_nickname");
        Screens.until(() -> "Zhou Ming".contentEquals(nickname.getText()));
        assertEquals("Zhou Ming", nickname.getText().toString());

        Screens.view(examine, "take_change").performClick();
        Screens.until(() -> "Chen Xi".contentEquals(nickname.getText()));
        assertEquals("Chen Xi", nickname.getText().toString());
    }

    /**
     * From the main screen's review offer (去点评 → entry → tips → start) the applicant's
     * works list (song/user_songs) shows their song; playing it lets 通过 go through
     * (Musician/AuditCandidate), and the next applicant is shown.
     */
    @Test
    public void aJudgeHearsTheApplicantsWorkAndPassesThem() throws Exception {
        MusicianCheckApplyActivity check = Screens.open(MusicianCheckApplyActivity.class, MusicianCheckApplyActivityTest.reviewOffer());
        Screens.until(check::isFinishing);
        Activity tips = Screens.follow(check);
        Screens.view(tips, "start_tv").performClick();
        MusicianExamineActivity examine = (MusicianExamineActivity) Screens.follow(tips);
        TextView nickname = (TextView) Screens.view(examine, "tv_nickname");
        Screens.until(() -> "Zhou Ming".contentEquals(nickname.getText()));
        Screens.until(() -> Screens.shows(examine.getWindow().getDecorView(), "Paper Lanterns"));
        LocalPlayback.bind();
        Thread.sleep(1100); // the player drops a control within 1 s of the last, as a user waits
        Screens.clickText(examine.getWindow().getDecorView(), "Paper Lanterns");
        Screens.until(() -> PlayerController.fetchCurrentSong() != null && "Paper Lanterns".equals(PlayerController.fetchCurrentSong().getName()));
        assertEquals("Paper Lanterns", PlayerController.fetchCurrentSong().getName());
        Screens.view(examine, "pass").performClick();
        Screens.until(() -> "Chen Xi".contentEquals(nickname.getText()));
        assertEquals("Chen Xi", nickname.getText().toString());
        // a pass counts as an examination (a set-aside does not)
        assertEquals(1, MyApplication.getInstance().examineCount);
    }

    /** The applicant's song plays from its row's play icon, and a second tap while it plays pauses it. */
    @Test
    public void theApplicantsPlayingSongPausesFromItsPlayIcon() throws Exception {
        LocalPlayback.freshOnWifi();
        MyApplication.getInstance().yesProtocol();
        ServerSession.signIn("13800000001");
        MusicianExamineActivity examine = Screens.open(MusicianExamineActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MusicianExamineActivity.class));
        View root = examine.getWindow().getDecorView();
        Screens.until(() -> Screens.shows(root, "Paper Lanterns"));
        Screens.shows(root, "Paper Lanterns");
        Screens.inRow(root, "Paper Lanterns", R.id.play).performClick();
        Screens.until(() -> LocalPlayback.state() == 5);
        Screens.shows(root, "Paper Lanterns");
        Screens.inRow(root, "Paper Lanterns", R.id.play).performClick();
        assertEquals("play state after the second tap", 6, LocalPlayback.state());
    }
}
