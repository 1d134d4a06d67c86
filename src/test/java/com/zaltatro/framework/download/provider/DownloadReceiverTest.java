package com.zaltatro.framework.download.provider;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.dalvotix.client.util.ToolUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * Download completion. The manifest's receiver moves a finished file out of
 * 5sing/download into the folder the user chose in the settings ("down_path" in LoginPref), naming
 * it with the URL's extension; a path that leaves 5sing/download is not touched.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadReceiverTest {

    private static Intent complete(Application app, long id, String path) {
        return new Intent("com.zaltatro.action.DOWNLOAD_COMPLETE")
                .setPackage(app.getPackageName())
                .putExtra("extra_download_id", id)
                .putExtra("extra_download_path", path)
                .putExtra("extra_download_url", "http://media.example/song/a.mp3?x=1");
    }

    @Test
    public void aFinishedFileMovesIntoTheChosenFolderAndOutsidePathsStayPut() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File chosen = new File(Environment.getExternalStorageDirectory(), "Music/mine");
        // what the download-folder setting screen saves
        ToolUtils.writePrefValue("LoginPref", app, "down_path", chosen.getPath() + "/");
        File downloads = new File(DownloadReceiver.DOWNLOAD_DIR);
        downloads.mkdirs();
        File finished = new File(downloads, "a");
        assertTrue(finished.createNewFile());
        File outside = new File(downloads.getParentFile(), "b");
        assertTrue(outside.createNewFile());

        app.sendBroadcast(complete(app, 1L, finished.getPath()));
        app.sendBroadcast(complete(app, 2L, downloads.getPath() + "/../b"));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(new File(chosen, "a.mp3").isFile());
        assertFalse(finished.exists());
        assertTrue(outside.isFile());
        assertFalse(new File(chosen, "b.mp3").exists());
    }
}
