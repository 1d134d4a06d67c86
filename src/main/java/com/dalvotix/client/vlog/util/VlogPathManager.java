package com.dalvotix.client.vlog.util;

import android.os.Environment;

import com.dalvotix.client.model.Song;

import java.io.File;

/**
 * Where the vlog files live under the app's storage folder: the camera takes, the cut clip, the
 * final video with its covers, the downloaded songs and their PCM decodes.
 */
public class VlogPathManager {

    private static final VlogPathManager INSTANCE = new VlogPathManager();

    private final String rootDir = Environment.getExternalStorageDirectory().getPath()
            + File.separator + "5sing" + File.separator + "vlog";

    public static VlogPathManager getInstance() {
        return INSTANCE;
    }

    private static String ensureDir(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return path;
    }

    public String getVlogRootDir() {
        return ensureDir(rootDir);
    }

    public String getCameraDir() {
        return ensureDir(rootDir + File.separator + "camera");
    }

    /** The clip cut from the chosen video. */
    public String getCutVideoPath() {
        return getVlogRootDir() + File.separator + "cut.mp4";
    }

    /** The video that is published, with its music mixed in. */
    public String getFinalVideoPath() {
        return getVlogRootDir() + File.separator + "final.mp4";
    }

    /** The cover shown while editing. */
    public String getShowCoverPath() {
        return getVlogRootDir() + File.separator + "show_cover.jpg";
    }

    /** The cover uploaded with the video. */
    public String getFinalCoverPath() {
        return getVlogRootDir() + File.separator + "final_cover.jpg";
    }

    /** The downloaded file of a song, by its type and id. */
    public String getSongFilePath(Song song) {
        return ensureDir(rootDir + File.separator + "song") + File.separator
                + song.getType() + "_" + song.getId() + ".mp3";
    }

    /** Where the PCM decode of an audio file goes. */
    public String toPcmPath(String audioPath) {
        return ensureDir(rootDir + File.separator + "pcm") + File.separator
                + new File(audioPath).getName() + ".pcm";
    }
}
