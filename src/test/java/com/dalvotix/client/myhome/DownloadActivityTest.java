/*
 * Downloads two songs through the song menu and its quality dialog on a Robolectric main screen,
 * then waits until the downloads provider holds two rows in state "12". After that it opens the me
 * tab's download page and checks that both songs are listed. The download helper and the provider
 * count share the application's content resolver. The steps depend on their order: sign-in,
 * storage set-up and the main screen must all come before any download.
 */
package com.dalvotix.client.myhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.activity.MainActivity;
import com.dalvotix.client.dialog.SongMenuDialog2Test;
import com.dalvotix.client.app.AppPreference;
import com.dalvotix.client.dialog.SongMenuDialog2;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.model.User;
import com.dalvotix.client.testing.Screens;
import com.dalvotix.client.testing.ServerSession;
import com.dalvotix.client.util.FileUtil;
import com.dalvotix.client.widget.QualityDialog;
import com.zaltatro.framework.download.provider.news.DownloadServiceUtils;
import com.zaltatro.framework.download.provider.news.Downloads;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import server.ApiServer;

/**
 * Two songs downloaded through the song menu (下载歌曲, the server's
 * quality, the download service fetching each song's file) are listed in the "me" tab's 下载
 * (DownloadActivity), each a download_list_items row of the 已下载 page.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadActivityTest {

    /**
     * Runs once after every test in the class: it unbinds the download service, clears the login
     * flag so later classes start signed out, and stops the server.
     */
    @AfterClass
    public static void signOut() {
        DownloadServiceUtils.unbindFromService(RuntimeEnvironment.getApplication());
        MyApplication.getInstance().isLogin = false;
        ApiServer.stop();
    }

    /**
     * Builds a song with just an id, a name and a singer, setting the singer both as a User and as
     * a plain id. It then walks the menu: show it, idle so its layout exists, tap the download
     * row, wait for the quality dialog and press that dialog's download button.
     */
    private static void download(Activity list, int id, String name, int singerId) throws Exception {
        Song song = new Song(id, "yc");
        song.setName(name);
        User singer = new User();
        singer.setId(singerId);
        song.setUser(singer);
        song.setUserId(singerId);
        SongMenuDialog2 menu = new SongMenuDialog2(list, song);
        menu.show();
        Screens.idle();
        Screens.clickText(menu.getWindow().getDecorView(), "下载歌曲");
        Screens.until(() -> SongMenuDialog2Test.shown(QualityDialog.class) != null);
        Dialog qualities = SongMenuDialog2Test.shown(QualityDialog.class);
        qualities.findViewById(R.id.download_btn).performClick();
        Screens.idle();
    }

    /**
     * Counts provider rows whose state column is "12". A null cursor counts as zero, and the
     * cursor is closed so repeated polling from Screens.until does not leave cursors open.
     */
    private static int downloaded() {
        Cursor rows = RuntimeEnvironment.getApplication().getContentResolver().query(
                Downloads.CONTENT_URI, null, "state = ?", new String[]{"12"}, null);
        int count = rows == null ? 0 : rows.getCount();
        if (rows != null) {
            rows.close();
        }
        return count;
    }

    @Test
    public void twoDownloadedSongsAreListedFromTheMeTab() throws Exception {
        ServerSession.signIn("13800000002");
        AppPreference.getInstance().setNetworkDownloadAlert(true);
        // a phone with its card in and room on it (the download refuses otherwise)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers block counts for FileUtil.ROOT_PATH with Robolectric's StatFs shadow, so space
        // queries on that path report free room.
        ShadowStatFs.registerStats(FileUtil.ROOT_PATH, 100000, 100000, 100000);
        Activity list = SongMenuDialog2Test.mainScreen();
        download(list, 5001, "Morning River", 1001);
        download(list, 5003, "Quiet Harbour", 1003);
        Screens.until(() -> downloaded() == 2);
        assertEquals(2, downloaded());

        MainActivity host = (MainActivity) list;
        ((RadioGroup) host.findViewById(R.id.main_radio)).getChildAt(MainActivity.myIndex).performClick();
        Screens.idle();
        Screens.until(() -> Screens.shows(host.getWindow().getDecorView(), "Zhou Ming"));
        Screens.view(host, "downloadTv").performClick();
        Activity downloads = Screens.follow(host);
        assertEquals(DownloadActivity.class, downloads.getClass());
        View root = downloads.getWindow().getDecorView();
        // the 已下载 page, newest first: its header counts both songs, then the rows one under the other
        Screens.until(() -> Screens.shows(root, "全部播放 (共2首)"));
        assertTrue(Screens.texts(root).toString(), Screens.shows(root, "全部播放 (共2首)"));
        assertTrue(Screens.shows(root, "Quiet Harbour"));
        ListView rows = (ListView) Screens.view(downloads, "list_download");
        // Scrolls to the last entry, because the ListView lays out only visible rows. The older
        // song, Morning River, is found only after this scroll and the idle that follows it.
        rows.setSelection(rows.getCount() - 1);
        Screens.idle();
        assertTrue(Screens.texts(root).toString(), Screens.shows(root, "Morning River"));
    }
}
