package com.zaltatro.framework.upload.provider;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.testing.Screens;
import com.dalvotix.client.testing.ServerSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

/**
 * Job framework 15: a song the upload's last step (FillMusicInfoActivitySet3) hands to
 * UploadUtils.startUpload is queued for the upload service, whose upload thread first asks the
 * server for an upload server and token (upload/getserver).
 */
@RunWith(RobolectricTestRunner.class)
public class SongUploadTest {

    @Test
    public void aQueuedSongAsksForItsUploadServer() throws Exception {
        ServerSession.signIn("13800000001");
        Application app = RuntimeEnvironment.getApplication();
        File song = new File(app.getExternalFilesDir(null), "mine.mp3");
        song.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(song)) {
            out.write(new byte[4096]);
        }
        UploadInfo info = new UploadInfo();
        info.name = "Mine";
        info.file_name = song.getName();
        info.file_path = song.getPath();
        info.file_size = song.length();
        info.type = 1;
        info.userid = String.valueOf(UserApi.getUserId());

        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true, "UTF-8"));
        try {
            UploadUtils.startUpload(info);
            Screens.until(() -> log.toString().contains("upload/getserver"));
        } finally {
            System.setOut(out);
        }
        assertTrue(log.toString("UTF-8"), log.toString("UTF-8").contains("upload/getserver 200"));
    }
}
