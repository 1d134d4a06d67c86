/*
 * Drives the apply-to-manage page against a local API server: signs in, opens the page from a bare
 * host activity, and checks both the page's toasts and what the server's store recorded. The
 * empty-reason case is checked in the store as well as on screen, so the page must refuse it
 * before any request. The same host opens the page a second time, so the refusal of the duplicate
 * has to come from the server's answer and not from the page's state.
 */
package com.dalvotix.client.community.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.dalvotix.client.R;
import com.dalvotix.client.testing.Screens;
import com.dalvotix.client.testing.ServerSession;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.ApiServer;
import server.SocialRoutes;

/**
 * Applying to help run a circle (申请小版主, as the circle intro's manager grid opens
 * CommunityApplyManagerActivity): no reason is refused on the page; a reason is sent
 * (circle/operate_manager) and the page closes; a second application is refused by the server.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunityApplyManagerActivityTest {

    @AfterClass
    public static void stopServer() {
        ApiServer.stop();
    }

    private static Activity apply(Activity intro) throws Exception {
        // Circle "301" is the circle whose applications are read back from the store below; the 2
        // and "" are passed as the starter takes them.
        CommunityApplyManagerActivity.toCommunityApplyManagerActivity(intro, "301", 2, "");
        return Screens.follow(intro);
    }

    @Test
    public void aReasonIsNeededAndTheApplicationIsSentOnce() throws Exception {
        int me = ServerSession.signIn("13800000002");
        Activity intro = Robolectric.buildActivity(Activity.class).setup().get();
        Activity page = apply(intro);
        page.findViewById(R.id.subTv).performClick();
        assertTrue(Screens.toasted("请填写申请原因"));
        // The refused click must leave no application in the store for circle 301.
        assertTrue(SocialRoutes.of(ApiServer.start().getStore()).managerApplications("301").isEmpty());

        ((EditText) page.findViewById(R.id.mEditText)).setText("I post every week");
        page.findViewById(R.id.subTv).performClick();
        // The send and the page's close happen after the server answers, so the test polls before
        // asserting.
        Screens.until(page::isFinishing);
        assertTrue(page.isFinishing());
        assertEquals(1, SocialRoutes.of(ApiServer.start().getStore()).managerApplications("301").size());
        // The one stored application must belong to the id that signIn returned, tying the record
        // to the signed-in user.
        assertEquals(me, SocialRoutes.of(ApiServer.start().getStore()).managerApplications("301").get(0).get("user_id").getAsInt());

        Activity again = apply(intro);
        ((EditText) again.findViewById(R.id.mEditText)).setText("once more");
        again.findViewById(R.id.subTv).performClick();
        // The refusal arrives asynchronously; the page must then stay open rather than finish as
        // it did on success.
        Screens.until(() -> Screens.toasted("你已经申请过了"));
        assertTrue(Screens.toasted("你已经申请过了"));
        assertFalse(again.isFinishing());
    }
}
