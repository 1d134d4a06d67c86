package com.dalvotix.client.dj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.dalvotix.client.R;
import com.dalvotix.client.dialog.SongMenuDialog2Test;
import com.dalvotix.client.testing.Screens;
import com.dalvotix.client.testing.ServerSession;
import com.dalvotix.client.videorecord.dialog.LoadingDialog;
import com.dalvotix.client.widget.LogoutDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/**
 * My song lists: the me tab's 歌单 entry (MyHomeCenterAdapter) opens
 * DJCollectionActivity, whose 收藏歌单 page lists the song list I collected
 * (song/songlistcollectionlist) beside the one I made (rows read "0首": the parser's hidden keys).
 * A long press un-collects a collected list; the stand-in has no song/songlistcollectiondelete
 * (a 404), so the page closes its spinner and tells the server error.
 */
@RunWith(RobolectricTestRunner.class)
public class DJCollectionActivityTest {

    @Test
    public void theCollectedPageListsTheListsICollected() throws Exception {
        ServerSession.signIn("13800000001");
        DJCollectionActivity page = Screens.open(DJCollectionActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DJCollectionActivity.class));
        ((ViewPager) page.findViewById(R.id.viewPager)).setCurrentItem(1, false);
        View root = page.getWindow().getDecorView();
        Screens.until(() -> Collections.frequency(Screens.texts(root), "0首") == 2);
        assertEquals(Screens.texts(root).toString(), 2, Collections.frequency(Screens.texts(root), "0首"));
    }

    @Test
    public void aFailedUncollectClosesItsSpinnerAndSaysWhy() throws Exception {
        ServerSession.signIn("13800000001");
        DJCollectionActivity page = Screens.open(DJCollectionActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DJCollectionActivity.class));
        ((ViewPager) page.findViewById(R.id.viewPager)).setCurrentItem(1, false);
        Screens.idle();
        View collected = page.getSupportFragmentManager().getFragments().get(1).getView();
        Screens.until(() -> Screens.shows(collected, "0首"));
        View row = Screens.inRow(collected, "0首", R.id.songs_count);
        while (!row.isLongClickable()) {
            row = (View) row.getParent();
        }
        row.performLongClick();
        Screens.idle();
        Dialog ask = SongMenuDialog2Test.shown(LogoutDialog.class);
        assertEquals("是否取消收藏该歌单?", ((TextView) ask.findViewById(R.id.tv_logoutdialog_title)).getText().toString());
        ask.findViewById(R.id.bt_logout_dailog_exit).performClick();
        Screens.until(() -> Screens.toasted("Server error"));
        assertTrue(Screens.toasted("Server error"));
        assertNull(SongMenuDialog2Test.shown(LoadingDialog.class));
    }
}
