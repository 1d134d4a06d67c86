package com.dalvotix.client.widget;

import android.content.Context;

import com.zaltatro.android.player.NetPlayControler;
import com.zaltatro.download.DownloadFile;
import com.zaltatro.framework.download.provider.news.KGDBDownloadOperation;
import com.dalvotix.client.model.Song;

import java.io.File;

/**
 * Whether playing a song goes over the network: not for a local song, nor for one whose finished
 * download (state 12) is still on the device.
 */
public class SongNetworkCheck {

    private SongNetworkCheck() {
    }

    public static boolean needsNetwork(Song song, Context context) {
        if (song == null || song.isLocal()) {
            return false;
        }
        DownloadFile file = KGDBDownloadOperation.queryDownloadFile(context, NetPlayControler.getCacheKey(song));
        return !(file != null && file.getState() == 12 && file.getFilePath() != null
                && new File(file.getFilePath()).exists());
    }
}
