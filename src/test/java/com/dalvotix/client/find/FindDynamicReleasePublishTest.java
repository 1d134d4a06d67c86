package com.dalvotix.client.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dalvotix.client.ApiUrls;
import com.dalvotix.client.dynamic.DynamicData;
import com.dalvotix.client.entity.ApiResult;
import com.dalvotix.client.myhome.DynamicUtil;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.testing.ServerSession;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import server.ApiServer;

/**
 * Publishing a dynamic on the older release page (find.FindDynamicReleaseActivity_): its worker posts the
 * text (and photo) with DynamicFetcher.publish to recent/create in one form (userid, sign,
 * content, photo); the post then leads the user's own dynamics, the list the older feed loads
 * with DynamicFetcher.loadPage. The page's views use raw ids of another resource numbering, so
 * the request is made as its worker makes it.
 */
@RunWith(RobolectricTestRunner.class)
public class FindDynamicReleasePublishTest {

    @AfterClass
    public static void stopServer() {
        ApiServer.stop();
    }

    @Test
    public void aPublishedTextLeadsTheUsersOwnDynamics() throws Exception {
        int me = ServerSession.signIn("13800000002");
        Context context = RuntimeEnvironment.getApplication();
        // as handleWorkerMessage(13) does, with no photo chosen
        ApiResult sent = DynamicFetcher.publish(ApiUrls.apiBaseUrl + "recent/create", DynamicUtil.getUserId(context),
                null, "Rehearsal tonight at eight");
        assertTrue(sent.getMessage(), sent.isSuccess());

        ArrayList<DynamicData> mine = new ArrayList<>();
        ApiResult page = DynamicFetcher.getInstance().loadPage("com.dalvotix.client.dynamic.user", 0, 1, 20, me,
                UserApi.getLoginSign(context), "0", mine);
        assertTrue(page.getMessage(), page.isSuccess());
        StringBuilder shown = new StringBuilder(String.valueOf(sent.getData()));
        for (DynamicData row : mine) {
            shown.append(" | ").append(row.getId()).append(' ').append(row.getUser().getId()).append(' ').append(row.getContent());
        }
        assertEquals(shown.toString(), "Rehearsal tonight at eight", mine.get(0).getContent());
        assertEquals(me, mine.get(0).getUser().getId());
        // the user's earlier post follows it
        assertEquals("Friday cover is up", mine.get(1).getContent());
    }
}
