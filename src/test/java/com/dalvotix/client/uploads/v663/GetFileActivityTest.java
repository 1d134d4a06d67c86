package com.dalvotix.client.uploads.v663;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.dalvotix.client.R;
import com.dalvotix.client.testing.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job "pick a local audio file for another feature" of part music, its guard: GetFileActivity
 * opened as ChooseLocalMusicActivity opens it (key_get_file) answers "next" with nothing picked by
 * "请选中需要上传的歌曲" and stays open without a result.
 */
@RunWith(RobolectricTestRunner.class)
public class GetFileActivityTest {

    @Test
    public void nextWithoutAPickedSongAsksForOne() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GetFileActivity.class).putExtra("key_get_file", true);
        GetFileActivity picker = Screens.open(GetFileActivity.class, intent);
        picker.findViewById(R.id.client_layer_help_button).performClick();
        Screens.idle();
        assertTrue(Screens.toasted("请选中需要上传的歌曲"));
        assertFalse(picker.isFinishing());
    }
}
