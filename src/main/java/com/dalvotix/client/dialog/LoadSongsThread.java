package com.dalvotix.client.dialog;

import android.content.Context;
import android.os.Message;

import com.zaltatro.android.player.KGDBMusicOperation;
import com.zaltatro.android.player.PlaybackServiceUtil;
import com.dalvotix.client.R;
import com.dalvotix.client.model.Playlist;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.play.CollectionManager;

import java.util.ArrayList;

/**
 * Reads the songs of one PlayMoreDialog tab off the UI thread: the play queue, the recently
 * played songs, or the collected songs. The result goes to the dialog's handler.
 */
class LoadSongsThread extends Thread {

    private final PlayMoreDialog dialog;
    private final int listId;
    private final int data;
    /** Every caller passes false; nothing depends on it. */
    private final boolean failed;

    LoadSongsThread(PlayMoreDialog dialog, int listId, int data, boolean failed) {
        this.dialog = dialog;
        this.listId = listId;
        this.data = data;
        this.failed = failed;
    }

    @Override
    public void run() {
        Context context = dialog.getContext();
        ArrayList<Song> loaded = new ArrayList<Song>();
        if (listId == R.id.tabLocalTv) {
            Playlist playlist = PlaybackServiceUtil.getPlaylist();
            if (playlist != null) {
                loaded.addAll(playlist.getList());
            }
        } else if (listId == R.id.tabHisTv) {
            loaded.addAll(KGDBMusicOperation.getHistoryPlayList(context));
        } else if (listId == R.id.tabNetTv) {
            loaded.addAll(CollectionManager.getInstance().getAllSongs(context));
        }
        Message msg = dialog.handler.obtainMessage(PlayMoreHandler.MSG_SONGS_LOADED, listId, data, loaded);
        dialog.handler.sendMessage(msg);
    }
}
