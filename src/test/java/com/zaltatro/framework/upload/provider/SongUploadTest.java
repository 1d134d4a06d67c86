package com.zaltatro.framework.upload.provider;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.testing.Screens;
import com.dalvotix.client.testing.ServerSession;
import com.dalvotix.client.uploads.v663.FillMusicInfoActivitySet3;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;

import server.ApiServer;

/**
 * The upload's last screen (FillMusicInfoActivitySet3, opened as the info screen
 * FillMusicInfoActivitySet2 opens it) queues the song on its submit; the upload service's thread
 * asks for an upload server, sends the file there and then the song's info, and the row is done.
 */
@RunWith(RobolectricTestRunner.class)
public class SongUploadTest {

    @AfterClass
    public static void stopServer() {
        // the uploaded song stays in the server's Store: later tests start from the catalogue
        ApiServer.stop();
    }

    @Test
    public void aSubmittedSongIsUploadedAndItsRowDone() throws Exception {
        ServerSession.signIn("13800000001");
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        File song = new File(app.getExternalFilesDir(null), "mine.mp3");
        song.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(song)) {
            // one part of the upload thread's 256 KB parts
            out.write(new byte[64 * 1024]);
        }
        // what FillMusicInfoActivitySet2 hands on for an original song with its four rows filled
        UploadInfo info = new UploadInfo();
        info.file_name = song.getName();
        info.file_path = song.getPath();
        info.file_size = song.length();
        info.type = 1;
        info.name = "Mine";
        info.singer = "Me";
        info.lyricist = "Me";
        info.composer = "Me";
        Intent intent = new Intent(app, FillMusicInfoActivitySet3.class).putExtra("info", (Serializable) info);
        FillMusicInfoActivitySet3 screen = Screens.open(FillMusicInfoActivitySet3.class, intent);

        ((EditText) Screens.view(screen, "et_arrangement")).setText("Me too");
        Screens.view(screen, "protocolLayout").performClick();
        Screens.view(screen, "upload_know").performClick();

        // the upload thread writes its end to the row: 200 done, 400 failed (upload/getserver, the
        // upload host's file parts, song/addsongcloud)
        String[] row = {"", ""};
        for (int i = 0; i < 6 && !row[0].matches("200|400"); i++) {
            Screens.until(() -> read(row).matches("200|400"));
        }
        assertEquals(row[1], "200", row[0]);
    }

    private static String read(String[] row) {
        try (Cursor cursor = MyApplication.getMyApplication().getUploadManager().query(
                new String[] {UploadFiled.STATUS, UploadFiled.ERR_MESSAGE}, UploadFiled.NAME + "=?", new String[] {"Mine"}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                row[0] = String.valueOf(cursor.getInt(0));
                row[1] = String.valueOf(cursor.getString(1));
            }
        }
        return row[0];
    }
}
