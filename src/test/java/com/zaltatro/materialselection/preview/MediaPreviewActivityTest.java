/*
 * Opens the picker through KGMaterialPickerActivityTest.openPicker, taps the image of the trip.mp4
 * row, and opens the preview from the intent the picker started. The pager holds two pages and
 * starts on the tapped video. videoOf finds each page's VideoView by the tag that page carries.
 * After both durations are set, the test moves the pager back and forth and checks that the
 * current page's video is started and the other paused. SelectionCounter is reset after the test
 * because its tallies are process-wide.
 */
package com.zaltatro.materialselection.preview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.VideoView;

import com.dalvotix.client.testing.Screens;
import com.example.materialselection.R;
import com.zaltatro.materialselection.b.SelectionCounter;
import com.zaltatro.materialselection.materialUi.KGMaterialPickerActivity;
import com.zaltatro.materialselection.materialUi.KGMaterialPickerActivityTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

/**
 * Tapping a video in the picker's grid opens the full-screen preview on that item;
 * the page's video plays, and swiping to the next video plays that one and pauses the first.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaPreviewActivityTest {

    @After
    public void tearDown() {
        SelectionCounter.reset();
    }

    private static VideoView videoOf(ViewPager pager, int position) {
        // Pages are found by a tag of the View class name plus the position, for example
        // "android.view.View1" for the second page.
        return pager.findViewWithTag(android.view.View.class.getName() + position).findViewById(R.id.pv_media_preview);
    }

    @Test
    public void theTappedVideoPlaysAndTheOneLeftIsPaused() throws Exception {
        KGMaterialPickerActivity picker = KGMaterialPickerActivityTest.openPicker();
        KGMaterialPickerActivityTest.row(picker, 0, KGMaterialPickerActivityTest.dir + "/trip.mp4")
                .findViewById(R.id.image_item_image).performClick();
        Intent next = shadowOf(picker).getNextStartedActivity();
        assertEquals(MediaPreviewActivity.class.getName(), next.getComponent().getClassName());

        MediaPreviewActivity preview = Screens.open(MediaPreviewActivity.class, next);
        ViewPager pager = preview.findViewById(R.id.vp_preview);
        assertEquals(2, pager.getAdapter().getCount());
        // Index 0 means the preview opens on the tapped item.
        assertEquals(0, pager.getCurrentItem());
        assertEquals(KGMaterialPickerActivityTest.dir + "/trip.mp4", shadowOf(videoOf(pager, 0)).getVideoPath());
        // the stand-in video views know no length (their decoder is absent): both clips last 5 s
        shadowOf(videoOf(pager, 0)).setDuration(5000);
        shadowOf(videoOf(pager, 1)).setDuration(5000);

        // Moving to page 1 must start its video and pause page 0's; idling lets posted page-change
        // work run before the states are read.
        pager.setCurrentItem(1);
        Screens.idle();
        assertEquals(ShadowVideoView.START, shadowOf(videoOf(pager, 1)).getCurrentVideoState());
        assertEquals(ShadowVideoView.PAUSE, shadowOf(videoOf(pager, 0)).getCurrentVideoState());
        // Going back checks that the swap works in both directions, not only on the first change.
        pager.setCurrentItem(0);
        Screens.idle();
        assertEquals(ShadowVideoView.START, shadowOf(videoOf(pager, 0)).getCurrentVideoState());
        assertEquals(ShadowVideoView.PAUSE, shadowOf(videoOf(pager, 1)).getCurrentVideoState());
    }
}
