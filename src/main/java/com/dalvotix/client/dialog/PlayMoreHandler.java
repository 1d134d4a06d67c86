package com.dalvotix.client.dialog;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dalvotix.client.R;
import com.dalvotix.client.model.Song;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * UI side of PlayMoreDialog's loads: puts the songs a LoadSongsThread found into the dialog's
 * list. A result for a tab that is no longer selected is dropped.
 */
class PlayMoreHandler extends Handler {

    /** obj: ArrayList of songs, arg1: the tab's view id. */
    static final int MSG_SONGS_LOADED = 1;

    private final WeakReference<PlayMoreDialog> dialogRef;

    PlayMoreHandler(PlayMoreDialog dialog) {
        super(Looper.getMainLooper());
        dialogRef = new WeakReference<PlayMoreDialog>(dialog);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void handleMessage(Message msg) {
        PlayMoreDialog dialog = dialogRef.get();
        if (dialog == null || msg.what != MSG_SONGS_LOADED || msg.arg1 != dialog.listId) {
            return;
        }
        ArrayList<Song> loaded = (ArrayList<Song>) msg.obj;
        dialog.songs.clear();
        if (loaded != null) {
            dialog.songs.addAll(loaded);
        }
        dialog.adapter.notifyDataSetChanged();
        if (dialog.songs.size() > 0) {
            dialog.showList();
        } else if (msg.arg1 == R.id.tabNetTv) {
            dialog.showMessage(dialog.collectHint);
        } else {
            dialog.showMessage(dialog.playHint);
        }
    }
}
