/*
 * Opens RecentActivity for the signed-in user, passing a UserInfo built from the id that signIn
 * returns. It checks that the user's own dynamic is listed and another one is not. It then taps
 * that row and inspects the started-for-result intent: its target, request code and the
 * DynamicData it carries.
 */
package com.dalvotix.client.myhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.dalvotix.client.dynamic.DynamicData;
import com.dalvotix.client.find.FindDynamicDetailsActivity_;
import com.dalvotix.client.model.UserInfo;
import com.dalvotix.client.testing.Screens;
import com.dalvotix.client.testing.ServerSession;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import server.ApiServer;

/**
 * A user's dynamics on their home page: 近况 (RecentActivity) shows the user's
 * dynamics in the older feed, FindDynamicFragment_ for that user (message/selfdynamic); a row
 * opens the older detail page (FindDynamicDetailsActivity_) with that dynamic.
 */
@RunWith(RobolectricTestRunner.class)
public class RecentActivityTest {

    @AfterClass
    public static void stopServer() {
        // Only stops the server; this class does not reset the login flag.
        ApiServer.stop();
    }

    @Test
    public void theUsersDynamicsAreListedAndOneOpensItsDetail() throws Exception {
        int me = ServerSession.signIn("13800000002");
        UserInfo user = new UserInfo();
        user.setId(me);
        user.setName("Zhou Ming");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecentActivity.class);
        // The screen reads the user from this extra key, so the id must be the one that was signed
        // in.
        intent.putExtra("com.dalvotix.client.userInfo", user);
        RecentActivity recent = Screens.open(RecentActivity.class, intent);
        View root = recent.getWindow().getDecorView();
        Screens.until(() -> Screens.shows(root, "Friday cover is up"));
        assertTrue(Screens.texts(root).toString(), Screens.shows(root, "Friday cover is up"));
        // only this user's dynamics
        assertTrue(!Screens.shows(root, "Piano sketch in D minor"));

        ListView list = (ListView) Screens.view(recent, "list");
        View row = null;
        // Scans only the rows currently laid out, and stops at the first row whose texts include
        // the dynamic.
        for (int i = 0; i < list.getChildCount() && row == null; i++) {
            if (Screens.texts(list.getChildAt(i)).contains("Friday cover is up")) {
                row = list.getChildAt(i);
            }
        }
        assertNotNull(row);
        // Passes the row's adapter position, so the click reaches the list's item listener just as
        // a tap would.
        list.performItemClick(row, list.getPositionForView(row), 0);
        ShadowActivity.IntentForResult detail = shadowOf(recent).getNextStartedActivityForResult();
        assertEquals(FindDynamicDetailsActivity_.class.getName(), detail.intent.getComponent().getClassName());
        // The detail page is started for a result, with request code 101.
        assertEquals(101, detail.requestCode);
        // The tapped dynamic travels as a serializable "dynamicData" extra, and its content
        // identifies the row that was tapped.
        assertEquals("Friday cover is up", ((DynamicData) detail.intent.getSerializableExtra("dynamicData")).getContent());
    }
}
