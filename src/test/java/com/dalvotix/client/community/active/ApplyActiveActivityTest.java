package com.dalvotix.client.community.active;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.dalvotix.client.R;
import com.dalvotix.client.testing.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Create a circle event: the event form opened as a circle's page opens it
 * (extra block_id) asks for a background image before anything is sent; the upload label shows
 * only while an image uploads, so with none picked the answer is 请添加背景图.
 */
@RunWith(RobolectricTestRunner.class)
public class ApplyActiveActivityTest {

    @Test
    public void submittingWithoutABackgroundImageAsksForOne() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ApplyActiveActivity.class)
                .putExtra("block_id", "1");
        ApplyActiveActivity form = Screens.open(ApplyActiveActivity.class, intent);
        assertEquals(View.GONE, form.findViewById(R.id.uploading).getVisibility());
        form.findViewById(R.id.submit).performClick();
        assertTrue(Screens.toasted("请添加背景图"));
    }
}
