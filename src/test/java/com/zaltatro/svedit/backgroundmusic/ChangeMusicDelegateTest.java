package com.zaltatro.svedit.backgroundmusic;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dalvotix.client.testing.Screens;
import com.dalvotix.client.vlog.kgsdk.KG5singSvEditActivity;
import com.example.svedit.R;
import com.zaltatro.api.session.SvEditSessionManager;
import com.zaltatro.materialselection.data.MaterialItem;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

import server.ApiServer;

/**
 * Job: the editor's 配乐 panel. Tapping 配乐 lists the server's songs; after the screen is rotated
 * the editor comes back, and 配乐 lists them again.
 */
@RunWith(RobolectricTestRunner.class)
public class ChangeMusicDelegateTest {

    @BeforeClass
    public static void startServer() {
        ApiServer.start();
    }

    @AfterClass
    public static void stopServer() {
        ApiServer.stop();
    }

    @After
    public void tearDown() {
        SvEditSessionManager.getInstance().clearSession(true);
    }

    private static RecyclerView songs(KG5singSvEditActivity editor) {
        return editor.findViewById(R.id.videoedit_change_audio_recyclerview);
    }

    @Test
    public void songsShowAgainAfterTheEditorIsRotated() throws Exception {
        ArrayList<MaterialItem> list = new ArrayList<>();
        list.add(new MaterialItem("/sdcard/DCIM/a.mp4", "video/mp4", 1000, 720, 1280, 5000));
        Bundle ext = new Bundle();
        ext.putParcelableArrayList("mediaList", list);
        ActivityController<KG5singSvEditActivity> controller = Robolectric.buildActivity(
                KG5singSvEditActivity.class, new Intent().putExtra("ext", ext)).setup();
        Screens.idle();
        Screens.clickText(controller.get().getWindow().getDecorView(), "配乐");
        Screens.until(() -> songs(controller.get()).getAdapter().getItemCount() > 0);
        assertTrue(songs(controller.get()).getAdapter().getItemCount() > 0);

        // a configuration change recreates the editor while its view model keeps the song list
        controller.recreate();
        Screens.idle();
        View root = controller.get().getWindow().getDecorView();
        Screens.clickText(root, "配乐");
        Screens.until(() -> songs(controller.get()).getAdapter().getItemCount() > 0);
        assertTrue(songs(controller.get()).getAdapter().getItemCount() > 0);
    }
}
