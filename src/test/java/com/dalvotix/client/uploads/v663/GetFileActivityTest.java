package com.dalvotix.client.uploads.v663;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.testing.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Pick a local audio file for another feature, its guard: GetFileActivity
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

    /**
     * The folder page lists the card with its sizes on a device whose locale writes a decimal
     * comma: 1.5 GiB in all and 1 GiB free show as "1.5G" and "1G". Opened as the upload choice
     * sheet (VlogChoiceDialog, "upload a song") opens it, after the storage permission.
     */
    @Test
    @Config(qualifiers = "de-rDE")
    public void theFolderPageListsTheCardOnADecimalCommaDevice() {
        // 4096-byte blocks: 393216 are 1.5 GiB, 262144 are 1 GiB.
        ShadowStatFs.registerStats(MyApplication.getExternalFilesDir(), 393216, 262144, 262144);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GetFileActivity.class).putExtra("key_permission", true);
        GetFileActivity picker = Screens.open(GetFileActivity.class, intent);
        picker.findViewById(R.id.rb_dir).performClick();
        Screens.idle();
        assertTrue(Screens.texts(picker.getWindow().getDecorView()).toString(),
                Screens.shows(picker.getWindow().getDecorView(), "内部储存(可用1G,共1.5G)"));
    }
}
