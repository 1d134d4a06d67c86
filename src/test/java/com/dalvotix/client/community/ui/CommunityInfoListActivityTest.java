package com.dalvotix.client.community.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.dalvotix.client.R;
import com.dalvotix.client.testing.Screens;
import com.dalvotix.client.testing.ServerSession;
import com.dalvotix.client.util.ActivityUtils;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.ApiServer;

/**
 * A circle's page (ActivityUtils.toCmyInfoListActivity, as the circle lists open
 * it) loads the circle (circle/block_detail) with its description and counts; 关注 follows it
 * (circle/attend_block) and signs in for the day (circle/signin): the button shows the days.
 * Its fan count opens the list of those who follow it.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunityInfoListActivityTest {

    @AfterClass
    public static void stopServer() {
        ApiServer.stop();
    }

    /** Lin Yue Fans' circle page (301), opened as ActivityUtils.toCmyInfoListActivity opens it, once its head has loaded. */
    public static Activity circlePage() throws Exception {
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityUtils.toCmyInfoListActivity(list, "Lin Yue Fans", 301, "", 0);
        Activity page = Screens.follow(list);
        Screens.until(() -> page.findViewById(R.id.cmy_info_list_desct_tv) != null
                && "Folk and guitar".equals(((TextView) page.findViewById(R.id.cmy_info_list_desct_tv)).getText().toString()));
        return page;
    }

    @Test
    public void aCircleLoadsThenIsFollowedAndSignedIn() throws Exception {
        ServerSession.signIn("13800000002");
        Activity page = circlePage();
        assertEquals("Folk and guitar", ((TextView) page.findViewById(R.id.cmy_info_list_desct_tv)).getText().toString());
        assertEquals("1个贴子", ((TextView) page.findViewById(R.id.cmy_note_num_tv)).getText().toString());
        TextView care = page.findViewById(R.id.care_btn);
        assertEquals("关注", care.getText().toString());

        // following signs in for the day at once (circle/signin): the button shows the days signed in
        care.performClick();
        Screens.until(() -> care.getText().toString().contains("1天"));
        assertEquals("1个粉丝", ((TextView) page.findViewById(R.id.cmy_care_num_tv)).getText().toString());
        assertTrue(care.getText().toString(), care.getText().toString().contains("1天"));
        assertTrue(Screens.toasted("签到成功"));

        // the fan count opens the circle's fans (circle/circle_fans_list)
        page.findViewById(R.id.cmy_care_num_tv).performClick();
        Activity fans = Screens.follow(page);
        assertEquals(com.dalvotix.client.community.active.CircleFansListActivity.class, fans.getClass());
        Screens.until(() -> Screens.shows(fans.getWindow().getDecorView(), "Zhou Ming"));
        assertTrue(Screens.shows(fans.getWindow().getDecorView(), "Zhou Ming"));
        assertFalse(Screens.shows(fans.getWindow().getDecorView(), "Lin Yue"));
    }
}
