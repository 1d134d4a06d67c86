package com.dalvotix.client.myhome.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.testing.Screens;
import com.dalvotix.client.testing.ServerSession;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ApiServer;

/** Job myhome 35: purchased items (已购项目), opened on the songs tab (tab 1). */
@RunWith(RobolectricTestRunner.class)
public class AlbumBuyedActivityTest {

    @AfterClass
    public static void signOut() {
        MyApplication.getInstance().isLogin = false;
        ApiServer.stop();
    }

    @Test
    public void theSongsTabListsTheSongsIBought() throws Exception {
        ServerSession.signIn("13800000001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlbumBuyedActivity.class);
        intent.putExtra("tab", 1);
        AlbumBuyedActivity screen = Screens.open(AlbumBuyedActivity.class, intent);
        View root = screen.getWindow().getDecorView();
        Screens.until(() -> Screens.shows(root, "Quiet Harbour"));
        assertTrue(Screens.texts(root).toString(), Screens.texts(root).contains("已购项目"));
        assertTrue(Screens.texts(root).toString(), Screens.shows(root, "Quiet Harbour"));
        assertFalse(Screens.texts(root).toString(), Screens.shows(root, "Paper Lanterns"));
    }
}
