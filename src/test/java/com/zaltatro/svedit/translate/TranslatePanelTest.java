package com.zaltatro.svedit.translate;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.example.svedit.R;

import com.dalvotix.client.testing.Screens;
import com.dalvotix.client.vlog.kgsdk.KG5singSvEditActivity;
import com.zaltatro.api.session.SvEditSessionManager;
import com.zaltatro.materialselection.data.MaterialItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/**
 * The editor's 转场 panel. With one clip no transition can be set; with two,
 * "转黑" on the first clip is kept in the session's transition nodes, and the last clip is
 * refused. The editor is opened as the album picker opens it (ext{mediaList}).
 */
@RunWith(RobolectricTestRunner.class)
public class TranslatePanelTest {

    @After
    public void tearDown() {
        SvEditSessionManager.getInstance().clearSession(true);
    }

    private static View editor(String... clips) {
        ArrayList<MaterialItem> list = new ArrayList<>();
        for (String clip : clips) {
            list.add(new MaterialItem(clip, "video/mp4", 1000, 720, 1280, 5000));
        }
        Bundle ext = new Bundle();
        ext.putParcelableArrayList("mediaList", list);
        KG5singSvEditActivity editor = Screens.open(KG5singSvEditActivity.class, new Intent().putExtra("ext", ext));
        View root = editor.getWindow().getDecorView();
        Screens.clickText(root, "转场");
        return root;
    }

    @Test
    public void aTransitionNeedsAFollowingClip() {
        View one = editor("/sdcard/DCIM/a.mp4");
        Screens.clickText(one, "转黑");
        assertEquals("只有一个素材不能设置转场", ShadowToast.getTextOfLatestToast());

        View two = editor("/sdcard/DCIM/a.mp4", "/sdcard/DCIM/b.mp4");
        Screens.clickText(two, "转黑");
        assertEquals(3, SvEditSessionManager.getInstance().getTranslateParamNodes().get(0).filterType);

        RecyclerView clips = two.findViewById(R.id.sv_video_edit_option_selector);
        Screens.texts(two); // lays the clip strip out
        clips.getChildAt(1).performClick();
        Screens.idle();
        Screens.clickText(two, "缩小");
        assertEquals("最后一个素材不能设置转场", ShadowToast.getTextOfLatestToast());
        assertEquals(3, SvEditSessionManager.getInstance().getTranslateParamNodes().get(0).filterType);
    }
}
