package com.dalvotix.client.community.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.dalvotix.client.R;
import com.dalvotix.client.testing.Screens;
import com.dalvotix.client.testing.ServerSession;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.ApiServer;

/**
 * The intro: a circle page's ⋯ opens the circle's intro (CommunityIntroduceActivity),
 * which asks for its moderators (circle/block_manager_list) and shows them in the 大版主 and 小版主
 * grids with the seats each kind has. The 申请版主 tile waits for the user's standing in the circle
 * (circle/get_user_fans_level), then opens the application (CommunityApplyManagerActivity).
 */
@RunWith(RobolectricTestRunner.class)
public class CommunityIntroduceActivityTest {

    @AfterClass
    public static void stopServer() {
        ApiServer.stop();
    }

    @Test
    public void theIntroShowsTheCirclesModeratorsAndSeats() throws Exception {
        ServerSession.signIn("13800000002");
        Activity page = CommunityInfoListActivityTest.circlePage();
        page.findViewById(R.id.more_iv).performClick();
        Activity intro = Screens.follow(page);
        assertEquals(CommunityIntroduceActivity.class, intro.getClass());
        Screens.until(() -> Screens.texts(intro.getWindow().getDecorView()).contains("大版主（1/2）"));
        assertTrue(Screens.texts(intro.getWindow().getDecorView()).toString(),
                Screens.texts(intro.getWindow().getDecorView()).contains("大版主（1/2）"));
        assertTrue(Screens.texts(intro.getWindow().getDecorView()).contains("小版主（0/6）"));
        assertTrue(Screens.shows(intro.getWindow().getDecorView(), "Lin Yue"));
        assertTrue(Screens.shows(intro.getWindow().getDecorView(), "Folk and guitar"));

        // the tile goes on once the user's standing in the circle has come; a tap before does nothing
        Screens.until(() -> {
            Screens.clickText(intro.findViewById(R.id.smallBossRec), "申请版主");
            return org.robolectric.Shadows.shadowOf(intro).peekNextStartedActivity() != null;
        });
        assertEquals(CommunityApplyManagerActivity.class, Screens.follow(intro).getClass());
    }

    @Test
    public void unfollowingFromTheIntroKeepsTheFanCountsWording() throws Exception {
        ServerSession.signIn("13800000003");
        Activity page = CommunityInfoListActivityTest.circlePage();
        TextView care = page.findViewById(R.id.care_btn);
        care.performClick();
        Screens.until(() -> care.getText().toString().contains("1天"));
        page.findViewById(R.id.more_iv).performClick();
        Activity intro = Screens.follow(page);
        TextView count = intro.findViewById(R.id.followCountTv);
        assertEquals("1个粉丝", count.getText().toString());

        // 取消关注 asks first; once the circle is left (circle/attend_block) the count keeps its wording
        Screens.until(() -> intro.findViewById(R.id.care_tv) != null && intro.findViewById(R.id.care_tv).isShown());
        intro.findViewById(R.id.care_tv).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.bt_logout_dailog_exit).performClick();
        Screens.until(() -> !count.getText().toString().startsWith("1"));
        assertEquals("0个粉丝", count.getText().toString());
    }
}
