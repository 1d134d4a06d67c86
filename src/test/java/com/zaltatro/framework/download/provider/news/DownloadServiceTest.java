/*
 * Drives a chart's multi-select download from the main screen through two dialogs and checks what
 * lands in the download database. The test signs in and sets up external storage. It opens the
 * main screen, then the weekly chart. It selects and downloads in the chart's select dialog and
 * confirms in the quality dialog. It then polls downloads(), which reads every stored download row
 * as a song name, until two entries appear. The @After method unbinds the download service, so the
 * next test starts without a binding.
 */
package com.zaltatro.framework.download.provider.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import com.dalvotix.client.R;
import com.dalvotix.client.dialog.BatchDownloadDialog;
import com.dalvotix.client.dialog.MultiSelectSongListDialog;
import com.dalvotix.client.dialog.SongMenuDialog2Test;
import com.dalvotix.client.rank.MusicRankActivity2;
import com.dalvotix.client.testing.Screens;
import com.dalvotix.client.testing.ServerSession;
import com.dalvotix.client.util.FileUtil;
import com.zaltatro.download.DownloadFile;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.util.ArrayList;
import java.util.List;

/**
 * Downloading songs. The download service that the main screen's start binds
 * takes a chart's multi-select download: "全选", "下载", then the quality dialog's "下载" put every
 * song of the chart on the download list (the dialogs ask the service only when it is bound).
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

    @After
    public void unbind() {
        DownloadServiceUtils.unbindFromService(RuntimeEnvironment.getApplication());
    }

    @Test
    public void aChartsMultiSelectDownloadPutsItsSongsOnTheDownloadList() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ServerSession.signIn("13800000002");
        // Storage is shown as mounted, and the app's root path gets 100000 total, free and
        // available blocks, so any storage or space check made before queuing sees room.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(FileUtil.ROOT_PATH, 100000, 100000, 100000);
        SongMenuDialog2Test.mainScreen();

        // the weekly chart, as the main screen's push route opens it
        MusicRankActivity2 chart = Screens.open(MusicRankActivity2.class, new Intent(app, MusicRankActivity2.class)
                .putExtra("bigPhotoUrl", "https://static.example/app/images/all/rank/60750/hot_new_big.png"));
        // Waits for the chart's songs to arrive before opening the select dialog, so the selection
        // covers a loaded list.
        Screens.until(() -> Screens.shows(chart.getWindow().getDecorView(), "Quiet Harbour"));
        Screens.view(chart, "play_select").performClick();
        MultiSelectSongListDialog select = (MultiSelectSongListDialog) SongMenuDialog2Test.shown(MultiSelectSongListDialog.class);
        select.findViewById(R.id.client_layer_back_button).performClick();
        select.findViewById(R.id.download_layout).performClick();
        // Lets the quality dialog come up before it is looked up.
        Screens.idle();
        SongMenuDialog2Test.shown(BatchDownloadDialog.class).findViewById(R.id.download_btn).performClick();
        // The list fills after the click rather than during it, so the test waits for two entries
        // before asserting.
        Screens.until(() -> downloads().size() == 2);

        List<String> names = downloads();
        // The list's text is the failure message, so a failing run shows which names were found.
        assertEquals(names.toString(), 2, names.size());
        assertTrue(names.toString(), names.contains("Quiet Harbour") && names.contains("Morning River"));
    }

    /** The names of the download list's songs. */
    private static List<String> downloads() {
        List<String> names = new ArrayList<>();
        for (DownloadFile file : KGDBDownloadOperation.queryDownloadFile(RuntimeEnvironment.getApplication(), null, null)) {
            // A row without song info falls back to its file name, so it still counts toward the
            // size check.
            names.add(file.getSong() != null ? file.getSong().getName() : file.getFileName());
        }
        return names;
    }
}
