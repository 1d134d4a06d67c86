package com.zaltatro.svedit.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dalvotix.client.testing.Screens;
import com.dalvotix.client.vlog.kgsdk.KG5singSvEditActivity;
import com.dalvotix.client.vlog.kgsdk.record.KGRecordActivityIn5sing;
import com.example.svedit.R;
import com.zaltatro.SvEnvInnerManager;
import com.zaltatro.api.session.SvEditSessionManager;
import com.zaltatro.materialselection.data.MaterialItem;
import com.zaltatro.svcommon.utils.SharedPreferencesUtil;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import server.ApiServer;

/**
 * The filter strips. The recorder's start (the app's first video screen)
 * asks the server's filters/v3 list and caches it (switched-off ones left out, in the server's
 * order); the editor opened after it lists them after "默认" in its 滤镜 panel, and the filter
 * tapped is the one the edit session keeps. The recorder's own camera and encoder cannot start
 * here, so it is only created.
 */
@RunWith(RobolectricTestRunner.class)
public class FilterDelegateTest {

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

    private static String cached() {
        return (String) SharedPreferencesUtil.getValue(SvEnvInnerManager.getInstance().getContext(), "KEY_SV_V3_FILTERS", "");
    }

    @Test
    public void theServersFiltersAreListedAndTheOneTappedIsKept() throws Exception {
        SharedPreferencesUtil.putValue(SvEnvInnerManager.getInstance().getContext(), "KEY_SV_V3_FILTERS", "");
        org.robolectric.Robolectric.buildActivity(KGRecordActivityIn5sing.class, new Intent()).create();
        Screens.until(() -> !TextUtils.isEmpty(cached()));
        assertTrue(cached().contains("晨光"));

        ArrayList<MaterialItem> list = new ArrayList<>();
        list.add(new MaterialItem("/sdcard/DCIM/a.mp4", "video/mp4", 1000, 720, 1280, 5000));
        Bundle ext = new Bundle();
        ext.putParcelableArrayList("mediaList", list);
        KG5singSvEditActivity editor = Screens.open(KG5singSvEditActivity.class, new Intent().putExtra("ext", ext));
        View root = editor.getWindow().getDecorView();
        Screens.clickText(root, "滤镜");

        // the strip scrolls sideways: give it room for every row
        RecyclerView strip = editor.findViewById(R.id.sv_video_edit_filter_listview);
        strip.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        strip.layout(0, 0, 4000, 300);
        assertEquals("[默认, 夜色, 晨光]", Screens.texts(strip).toString());

        Screens.clickText(strip, "晨光");
        assertEquals("晨光", SvEditSessionManager.getInstance().getSvFilterDataEntity().getName());
        android.widget.TextView name = editor.findViewById(R.id.tv_filter_name);
        assertEquals("晨光", name.getText().toString()); // the name flashes over the preview
        assertEquals(0.8f, SvEditSessionManager.getInstance().getSvFilterDataEntity().getAndroid_strength(), 0.001f);
    }
}
