/*
 * Opens the local video picker page, checks its title and folder button, and captures the chooser
 * the button starts for a result. It then feeds that request two picked files through
 * receiveResult: one that was never created and one that exists but holds plain text. The toasts
 * and the page staying open show how each answer is checked.
 */
package com.dalvotix.client.vlog.localvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.dalvotix.client.R;
import com.dalvotix.client.testing.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Pick a local video for a web page's upload. "文件夹" opens the system picker
 * for an mp4; a picked file that is not there says "文件不存在", one that is no H.264 video says
 * "该文件暂不支持编辑", and the page stays open without a result in both cases.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalVideoListActivityTest {

    @Test
    public void theSystemPickerAnswerIsCheckedBeforeItIsReturned() throws Exception {
        LocalVideoListActivity page = Screens.open(LocalVideoListActivity.class, new Intent());
        assertEquals("本地视频", ((TextView) page.findViewById(R.id.client_layer_title_text)).getText().toString());

        TextView folder = page.findViewById(R.id.client_layer_help_button);
        assertEquals("文件夹", folder.getText().toString());
        folder.performClick();
        // The chooser wraps the real GET_CONTENT request in EXTRA_INTENT, which is why the type is
        // read from the inner intent.
        ShadowActivity.IntentForResult picker = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(1, picker.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, picker.intent.getAction());
        Intent wanted = picker.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, wanted.getAction());
        assertEquals("video/mp4", wanted.getType());

        File missing = new File(page.getFilesDir(), "gone.mp4");
        // receiveResult matches the result to the request started with picker.intent, so it
        // reaches the page under request code 1.
        shadowOf(page).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(missing)));
        Screens.idle();
        assertTrue(Screens.toasted("文件不存在"));

        // The file has an .mp4 name and really exists, so only its content, and not the name or
        // the existence check, can cause the rejection.
        File notVideo = new File(page.getFilesDir(), "notes.mp4");
        try (FileOutputStream out = new FileOutputStream(notVideo)) {
            out.write("not a video".getBytes("UTF-8"));
        }
        shadowOf(page).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(notVideo)));
        Screens.idle();
        assertTrue(Screens.toasted("该文件暂不支持编辑"));
        // Neither bad answer finishes the page, so the user can pick again.
        assertFalse(page.isFinishing());
    }
}
