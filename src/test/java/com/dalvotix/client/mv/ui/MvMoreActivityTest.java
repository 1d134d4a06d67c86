package com.dalvotix.client.mv.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import android.view.View;

import com.dalvotix.client.testing.Screens;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ApiServer;

/**
 * Browse MVs by type. MvMoreActivity (opened by the classify page's "all MVs" entry
 * with a plain intent) fills its three tabs (recommended, hot, new) from mv/list, and a tap on an
 * MV opens MvDetailActivity with its id.
 */
@RunWith(RobolectricTestRunner.class)
public class MvMoreActivityTest {

    @AfterClass
    public static void stopServer() {
        ApiServer.stop();
    }

    @Test
    public void tabsFillAndATapOpensTheMv() throws Exception {
        ApiServer.start();
        MvMoreActivity page = Screens.open(MvMoreActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MvMoreActivity.class));
        View root = page.getWindow().getDecorView();
        Screens.until(() -> Screens.shows(root, "Harbour lights"));
        // the tabs in order: recommended (the two recommended MVs), hot (most played first), new
        // (newest first); each grid lays out its first row or two
        List<String> titles = new ArrayList<>(Screens.texts(root));
        titles.retainAll(Arrays.asList("Harbour lights", "Paper kites", "Night market"));
        assertEquals(Arrays.asList("Harbour lights", "Night market", "Paper kites", "Harbour lights",
                "Night market", "Paper kites"), titles);
        Screens.clickText(root, "Harbour lights");
        Intent detail = shadowOf(page).getNextStartedActivity();
        assertEquals(MvDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("7101", detail.getStringExtra("mvId"));
    }
}
