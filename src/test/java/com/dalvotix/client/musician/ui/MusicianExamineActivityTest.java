package com.dalvotix.client.musician.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.testing.Screens;
import com.dalvotix.client.testing.ServerSession;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ApiServer;

/** Job myhome 21: a judge is shown the next applicant (Musician/GetCandidateId); "换一个" sets them aside (Musician/AuditCandidate) and shows the one after. */
@RunWith(RobolectricTestRunner.class)
public class MusicianExamineActivityTest {

    @AfterClass
    public static void signOut() {
        MyApplication.getInstance().isLogin = false;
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
}
