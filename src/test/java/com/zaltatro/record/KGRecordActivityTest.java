package com.zaltatro.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dalvotix.client.testing.Screens;
import com.dalvotix.client.vlog.kgsdk.record.KGRecordActivityIn5sing;
import com.example.svedit.R;
import com.zaltatro.SvEnvInnerManager;
import com.zaltatro.record.encoderhelper.EncodeModeHelper;
import com.zaltatro.svcommon.utils.SharedPreferencesUtil;
import com.zaltatro.svedit.backgroundmusic.musicselect.MusicSelectActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.ApiServer;

/**
 * The recorder's start: it asks the server's encode mode for this phone
 * model (hardware, mode 2, for a model the server does not list) and the filter list; its filter
 * panel, first opened once the list came, lists the server's filters, and the one picked shows its
 * name. Its music button opens the SDK music list, filled from the server's recommended songs.
 * The camera, encoder and GPU cannot start here, so the recorder is only created.
 */
@RunWith(RobolectricTestRunner.class)
public class KGRecordActivityTest {

    @BeforeClass
    public static void startServer() {
        ApiServer.start();
    }

    @AfterClass
    public static void stopServer() {
        ApiServer.stop();
    }

    private static Object pref(String key, Object none) {
        return SharedPreferencesUtil.getValue(SvEnvInnerManager.getInstance().getContext(), key, none);
    }

    private static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 4000, 2000);
    }

    @Test
    public void theStartAsksTheEncodeModeAndItsFilterPanelListsTheServedFilters() throws Exception {
        SharedPreferencesUtil.putValue(SvEnvInnerManager.getInstance().getContext(), "KEY_SV_V3_FILTERS", "");
        SharedPreferencesUtil.putValue(SvEnvInnerManager.getInstance().getContext(), "SvRecordEncodeMode", -1);
        // the recorder as the upload chooser opens it; started (not resumed: the camera opens there)
        KGRecordActivity recorder = Robolectric.buildActivity(KGRecordActivityIn5sing.class, new Intent())
                .create().start().get();
        Screens.until(() -> (Integer) pref("SvRecordEncodeMode", -1) != -1 && !TextUtils.isEmpty((String) pref("KEY_SV_V3_FILTERS", "")));
        Screens.idle();
        assertEquals(2, pref("SvRecordEncodeMode", -1));
        assertTrue(EncodeModeHelper.getInstance().isMode2Enabled());

        recorder.findViewById(R.id.sv_record_Filter_stiv).performClick();
        Screens.idle();
        Dialog panel = ShadowDialog.getLatestDialog();
        RecyclerView strip = panel.findViewById(R.id.sv_video_record_filter_listview);
        layout(strip);
        assertEquals("[默认, 夜色, 晨光]", Screens.texts(strip).toString());
        Screens.clickText(strip, "夜色");
        assertEquals("夜色", ((TextView) recorder.findViewById(R.id.tv_filter_name)).getText().toString());
        panel.dismiss();
    }

    @Test
    public void theMusicButtonOpensTheServersRecommendedSongs() throws Exception {
        KGRecordActivity recorder = Robolectric.buildActivity(KGRecordActivity.class, new Intent()).create().get();
        recorder.findViewById(R.id.sv_record_music_stiv).performClick();
        Intent started = shadowOf(recorder).getNextStartedActivity();
        assertEquals(MusicSelectActivity.class.getName(), started.getComponent().getClassName());

        MusicSelectActivity list = Screens.open(MusicSelectActivity.class, started);
        RecyclerView songs = list.findViewById(R.id.rv_musiclist);
        Screens.until(() -> songs.getAdapter() != null && songs.getAdapter().getItemCount() > 0);
        layout(songs);
        assertTrue(Screens.texts(songs).toString(), Screens.shows(songs, "Morning River"));
        assertEquals(4, songs.getAdapter().getItemCount());
    }
}
