package com.dalvotix.client.active;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.farm.FarmTopicActivity;
import com.dalvotix.client.farm.model.Topic;
import com.dalvotix.client.testing.Screens;
import com.dalvotix.client.testing.ServerSession;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import server.ApiServer;

/**
 * Create a self-built competition. The page lists the user-built competitions and
 * asks the server whether the user may start one: a user with none running gets the H5 create
 * page (FarmTopicActivity, topic "-1" with the modify.html URL); a user whose competition still
 * runs gets the tips dialog with the server's reason and no page.
 */
@RunWith(RobolectricTestRunner.class)
public class SelfCompetitionActivityTest {

    @BeforeClass
    public static void startServer() {
        ApiServer.start();
    }

    @AfterClass
    public static void stopServer() {
        ApiServer.stop();
    }

    @After
    public void signOut() {
        MyApplication.getInstance().isLogin = false;
    }

    /** Opens the page and waits for its list and the eligibility answer. */
    private static SelfCompetitionActivity openChecked() throws Exception {
        SelfCompetitionActivity page = Screens.open(SelfCompetitionActivity.class, new Intent());
        Field joinState = SelfCompetitionActivity.class.getDeclaredField("joinState");
        joinState.setAccessible(true);
        Screens.until(() -> {
            try {
                return joinState.getInt(page) != 0;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        return page;
    }

    @Test
    public void aUserWithNoRunningCompetitionGetsTheCreatePage() throws Exception {
        ServerSession.signIn("13800000003");
        SelfCompetitionActivity page = openChecked();
        assertTrue(Screens.texts(page.getWindow().getDecorView()).contains("自建比赛"));

        page.findViewById(R.id.to_apply).performClick();
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(FarmTopicActivity.class.getName(), next.getComponent().getClassName());
        Topic topic = (Topic) next.getSerializableExtra("topic");
        assertEquals("-1", topic.getId());
        assertEquals("https://music.example/subject/activity_tpl/modify.html", topic.getUrl());
    }

    @Test
    public void aUserWhoseCompetitionRunsGetsTheReasonInstead() throws Exception {
        ServerSession.signIn("13800000001");
        SelfCompetitionActivity page = openChecked();

        page.findViewById(R.id.to_apply).performClick();
        Dialog tips = ShadowDialog.getLatestDialog();
        assertTrue(tips.isShowing());
        assertEquals("你已有1场比赛在进行中，结束后才能创建新的比赛",
                ((TextView) tips.findViewById(R.id.tv_logoutdialog_title)).getText().toString());
        assertNull(shadowOf(page).getNextStartedActivity());
    }
}
