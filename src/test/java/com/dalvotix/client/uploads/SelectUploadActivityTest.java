package com.dalvotix.client.uploads;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;

import com.dalvotix.client.testing.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Legacy song-upload flow, the lyric, its storage step: SelectUploadActivity,
 * opened as the lyric step's "添加歌词" opens it (filter 18), lists each storage card with its free
 * and total size.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectUploadActivityTest {

    /**
     * On a device whose locale writes a decimal comma the card is still listed: 1.5 GiB in all
     * and 1 GiB free show as "1.5G" and "1G".
     */
    @Test
    @Config(qualifiers = "de-rDE")
    public void theStoragePageListsTheCardOnADecimalCommaDevice() {
        // 4096-byte blocks: 393216 are 1.5 GiB, 262144 are 1 GiB.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 393216, 262144, 262144);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectUploadActivity.class).putExtra("filter", 18);
        SelectUploadActivity picker = Screens.open(SelectUploadActivity.class, intent);
        assertTrue(Screens.texts(picker.getWindow().getDecorView()).toString(),
                Screens.shows(picker.getWindow().getDecorView(), "默认储存(可用1G,共1.5G)"));
    }
}
