package com.dalvotix.client.myhome.musiciantask.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.myhome.musiciancenter.MusicianCenterActivityTest;
import com.dalvotix.client.testing.Screens;
import com.zaltatro.framework.download.provider.news.DownloadServiceUtils;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.ApiServer;

/** In the musician centre a finished task (status 1) is claimed: its 音豆 are added and the row turns to 已领取. */
@RunWith(RobolectricTestRunner.class)
public class TaskAdapterTest {

    @AfterClass
    public static void signOut() {
        MyApplication.getInstance().isLogin = false;
        ApiServer.stop();
    }

    @After
    public void unbind() {
        // the app's process ends: its download service goes with it
        DownloadServiceUtils.unbindFromService(RuntimeEnvironment.getApplication());
    }

    /** The view of the id in the nearest row around the text view showing the title. */
    private static View inRow(Activity activity, String title, String idName) {
        View view = Screens.inRow(activity.getWindow().getDecorView(), title,
                activity.getResources().getIdentifier(idName, "id", activity.getPackageName()));
        assertNotNull("no " + idName + " by " + title, view);
        return view;
    }

    @Test
    public void aFinishedTaskIsClaimedForItsBeans() throws Exception {
        Activity centre = MusicianCenterActivityTest.centre();
        View root = centre.getWindow().getDecorView();
        // Chen Xi's original song (Quiet Harbour) finishes the weekly 发布原创 task: ready to claim
        Screens.until(() -> Screens.shows(root, "每周·发布原创") && "领取".equals(((TextView) inRow(centre, "每周·发布原创", "btn")).getText().toString()));
        assertTrue(Screens.texts(root).toString(), Screens.shows(root, "每周·发布原创"));
        Screens.until(() -> Screens.shows(root, "每周·发布原创") && "200".equals(((TextView) Screens.view(centre, "bean_num")).getText().toString()));
        assertEquals("200", ((TextView) Screens.view(centre, "bean_num")).getText().toString());
        // the first-visit guide, once shown, is dismissed as a user does
        Dialog guide = ShadowDialog.getLatestDialog();
        if (guide != null && guide.isShowing()) {
            guide.cancel();
            Screens.idle();
        }
        Screens.shows(root, "每周·发布原创");
        TextView claim = (TextView) inRow(centre, "每周·发布原创", "btn");
        assertEquals("领取", claim.getText().toString());
        claim.performClick();
        Screens.until(() -> Screens.toasted("获得10音豆"));
        assertTrue(Screens.toasted("获得10音豆"));
        Screens.until(() -> Screens.shows(root, "每周·发布原创") && "已领取".equals(((TextView) inRow(centre, "每周·发布原创", "btn")).getText().toString()));
        assertEquals("已领取", ((TextView) inRow(centre, "每周·发布原创", "btn")).getText().toString());
        Screens.shows(root, "每周·发布原创");
        assertEquals("210", ((TextView) Screens.view(centre, "bean_num")).getText().toString());
    }
}
