package com.dalvotix.client.mv.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.mv.entity.MVDetailEntity;
import com.dalvotix.client.myhome.MyCollectActivity;
import com.dalvotix.client.testing.Screens;
import com.dalvotix.client.testing.ServerSession;

import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.ApiServer;

/** My collected MVs: the MV tab of my collections (MyCollectActivity) lists the MVs I collected (mv/CollectList); a row's sheet offers its delete, which asks first. */
@RunWith(RobolectricTestRunner.class)
public class CollectMVListFragmentTest {

    @AfterClass
    public static void signOut() {
        MyApplication.getInstance().isLogin = false;
        ApiServer.stop();
    }

    @Test
    public void theMvTabListsTheMvsICollected() throws Exception {
        MyCollectActivity screen = openMvTab();
        View root = screen.getWindow().getDecorView();
        assertTrue(Screens.texts(root).toString(), Screens.shows(root, "Night market"));
        assertTrue(Screens.texts(root).toString(), Screens.shows(root, "Harbour lights"));
        assertFalse(Screens.texts(root).toString(), Screens.shows(root, "Paper kites"));

        // a row's action sheet names its delete row; the delete question names its confirm button
        Screens.shows(root, "Night market"); // scrolls the row into view, where inRow finds it
        Screens.inRow(root, "Night market", R.id.delete_iv).performClick();
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(Screens.texts(sheet).toString(), Screens.shows(sheet, "删除"));
        Screens.clickText(sheet, "删除");
        View question = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(Screens.texts(question).toString(), Screens.shows(question, "确定删除视频?"));
        assertTrue(Screens.texts(question).toString(), Screens.shows(question, "确定"));
    }

    @Test
    public void aRowsShareForwardsThatRowsMv() throws Exception {
        MyCollectActivity screen = openMvTab();
        View root = screen.getWindow().getDecorView();

        // one row's sheet shares its MV to the 5sing feed, then the other row's does the same
        for (String title : Arrays.asList("Night market", "Harbour lights")) {
            Screens.shows(root, title); // scrolls the row into view, where inRow finds it
            Screens.inRow(root, title, R.id.delete_iv).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.mv_share_ll).performClick();
            Screens.idle();
            Screens.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "5sing动态");
            Intent forward = shadowOf(screen).getNextStartedActivity();
            MVDetailEntity shared = forward.getParcelableExtra("mvDetailEntity");
            assertEquals(title, shared.getTitle());
        }
    }

    /** Signs in and opens my collections on the MV tab, once its first row shows. */
    private static MyCollectActivity openMvTab() throws Exception {
        ServerSession.signIn("13800000001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyCollectActivity.class);
        intent.putExtra(MyCollectActivity.KEY_INDEX, 5);
        MyCollectActivity screen = Screens.open(MyCollectActivity.class, intent);
        View root = screen.getWindow().getDecorView();
        Screens.until(() -> Screens.shows(root, "Night market"));
        return screen;
    }
}
