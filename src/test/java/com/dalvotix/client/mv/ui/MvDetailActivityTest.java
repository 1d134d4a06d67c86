package com.dalvotix.client.mv.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.activity.MainActivity;
import com.dalvotix.client.testing.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job "watch an MV" of part music: the deep link page=mv opens MvDetailActivity, whose detail
 * fragment asks mv/detail for the MV and shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class MvDetailActivityTest {

    private Activity linked(String mvId) throws Exception {
        server.ApiServer.start();
        ((MyApplication) RuntimeEnvironment.getApplication()).yesProtocol();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("wusingapps://app.tunebox.example/main?page=mv&mvid=" + mvId));
        link.setClassName(RuntimeEnvironment.getApplication(), MainActivity.class.getName());
        Activity mv = Screens.follow(Screens.open(MainActivity.class, link));
        assertEquals(MvDetailActivity.class, mv.getClass());
        return mv;
    }

    @Test
    public void theLinkedMvIsShown() throws Exception {
        Activity mv = linked("7101");
        Screens.until(() -> Screens.shows(mv.getWindow().getDecorView(), "Harbour lights"));
        assertTrue(Screens.shows(mv.getWindow().getDecorView(), "Harbour lights"));
    }
}
