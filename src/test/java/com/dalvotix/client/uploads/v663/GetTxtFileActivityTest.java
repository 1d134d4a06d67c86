package com.dalvotix.client.uploads.v663;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import com.dalvotix.client.R;
import com.dalvotix.client.testing.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Upload my song, its lyric step: GetTxtFileActivity, opened as the static
 * lyric editor (LyricEditFragment, type 4) opens it, scans the storage for .txt files on its
 * first page; a scan that finds none shows the no-data view and ends the loading view.
 */
@RunWith(RobolectricTestRunner.class)
public class GetTxtFileActivityTest {

    @Test
    public void aScanThatFindsNoFileEndsLoadingAndShowsNoData() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GetTxtFileActivity.class);
        GetTxtFileActivity picker = Screens.open(GetTxtFileActivity.class, intent);
        picker.findViewById(R.id.rb_file).performClick();
        Screens.idle();
        View noData = picker.findViewById(R.id.noData);
        Screens.until(() -> noData.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, noData.getVisibility());
        assertEquals(View.GONE, picker.findViewById(R.id.loading).getVisibility());
    }
}
