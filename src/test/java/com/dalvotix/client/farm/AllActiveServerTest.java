package com.dalvotix.client.farm;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.dalvotix.client.testing.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ApiServer;

/**
 * Activities tabs: the activities page lists events.example's event/list
 * and, on its second tab, crowdfunding.example's project_last (both https).
 */
@RunWith(RobolectricTestRunner.class)
public class AllActiveServerTest {

    @Test
    public void theActivitiesAndCrowdfundingTabsListTheServersRows() throws Exception {
        ApiServer.start();
        AllActiveActivity page = Screens.open(AllActiveActivity.class, new Intent(RuntimeEnvironment.getApplication(), AllActiveActivity.class));
        View root = page.getWindow().getDecorView();
        Screens.until(() -> Screens.shows(root, "Spring Song Contest"));
        assertTrue(Screens.texts(root).toString(), Screens.shows(root, "Spring Song Contest"));

        // the second tab, as a tap on it opens it
        Screens.clickText(root, " 众筹 ");
        View fundingRoot = root;
        Screens.until(() -> Screens.shows(fundingRoot, "Folk Album Pressing"));
        assertTrue(Screens.texts(fundingRoot).toString(), Screens.shows(fundingRoot, "Folk Album Pressing"));
        // the one whose end has passed shows as ended
        assertTrue(Screens.shows(fundingRoot, "Small Hall Concert"));
        assertTrue(Screens.shows(fundingRoot, "已结束"));
    }
}
