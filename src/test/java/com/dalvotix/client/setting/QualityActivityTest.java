/*
 * Checks that choosing rows on the quality page stores the play quality and the download quality
 * separately. QualityActivity.getQuality reads each of them back. Both stored values are reset to
 * DEFAULT_QUALITY first, so the test starts from a known state whatever ran before in this JVM.
 * The list holds both sections in one adapter, with play rows before download rows, and findRow
 * binds a holder at a position by scrolling, measuring and laying out at 1080x1920.
 */
package com.dalvotix.client.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.dalvotix.client.prefs.PrefsHelper;
import com.dalvotix.client.testing.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Sound quality: SettingActivity's 音质 row opens QualityActivity, whose rows
 * keep the play and download quality that the player and downloads read (QualityActivity.getQuality).
 */
@RunWith(RobolectricTestRunner.class)
public class QualityActivityTest {

    @Test
    public void choosingARowKeepsThatQualityForPlayOrDownload() throws Exception {
        server.ApiServer.start();
        android.content.Context app = RuntimeEnvironment.getApplication();
        // These are the same keys that PrefsHelper.getInt reads below.
        PrefsHelper.putInt(app, "quality_play", QualityActivity.DEFAULT_QUALITY);
        PrefsHelper.putInt(app, "quality_down", QualityActivity.DEFAULT_QUALITY);

        SettingActivity settings = Screens.open(SettingActivity.class, new Intent(app, SettingActivity.class));
        Screens.view(settings, "setting_quality").performClick();
        Activity quality = Screens.follow(settings);
        assertTrue(quality instanceof QualityActivity);
        View root = quality.getWindow().getDecorView();

        // row 3 is the play section's 清晰音质
        View row = findRow(root, 3);
        assertEquals("清晰音质", ((android.widget.TextView) row.findViewById(com.dalvotix.client.R.id.item_name_tv)).getText().toString());
        row.performClick();
        Screens.idle();
        assertEquals(QualityActivity.HIGHT_QUALITY, QualityActivity.getQuality(app, QualityActivity.QUALITY_TYPE_PLAY));
        assertEquals("播放音质已切换为清晰音质", ShadowToast.getTextOfLatestToast());
        // the download setting is untouched and still resolves "auto" by the network
        assertEquals(QualityActivity.DEFAULT_QUALITY, PrefsHelper.getInt(app, "quality_down", -1));
        // The stored download value is still DEFAULT_QUALITY, yet getQuality must return something
        // else, so only the inequality is checked.
        assertTrue(QualityActivity.getQuality(app, QualityActivity.QUALITY_TYPE_DOWN) != QualityActivity.DEFAULT_QUALITY);

        // the chosen row is marked and can't be chosen again
        View chosen = findRow(root, 3);
        assertFalse(chosen.isEnabled());
        assertEquals(View.VISIBLE, chosen.findViewById(com.dalvotix.client.R.id.item_selected_iv).getVisibility());
        assertTrue(findRow(root, 1).isEnabled());

        // the download section's 高清音质 (row 9) sets the download quality without a play tip
        ShadowToast.reset();
        findRow(root, 9).performClick();
        Screens.idle();
        assertEquals(QualityActivity.SMALL_QUALITY, QualityActivity.getQuality(app, QualityActivity.QUALITY_TYPE_DOWN));
        // The play value set earlier stays HIGHT_QUALITY after the download choice, which shows
        // the two settings are stored apart.
        assertEquals(QualityActivity.HIGHT_QUALITY, QualityActivity.getQuality(app, QualityActivity.QUALITY_TYPE_PLAY));
        assertEquals(0, ShadowToast.shownToastCount());
    }

    /**
     * This helper has no fallback. If no view has R.id.recycler_view, list is null and
     * scrollToPosition throws, and a position with no bound holder makes holder null.
     */
    private static View findRow(View root, int position) {
        android.support.v7.widget.RecyclerView list = root.findViewById(com.dalvotix.client.R.id.recycler_view);
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        android.support.v7.widget.RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder.itemView;
    }
}
