package com.dalvotix.client.play;

import android.os.Message;

import com.dalvotix.client.model.Song;
import com.dalvotix.client.widget.ConfirmDialog;

import java.util.ArrayList;

/**
 * Confirm button of PlayListFragment's "delete this song" dialog (long press on a row): hands
 * the one song to the fragment's worker (what 2, TYPE_DELETE) without the progress dialog.
 */
class DeleteSongListener implements ConfirmDialog.RightClickListener {

    private final PlayListFragment fragment;
    private final Song song;
    private final int position;

    DeleteSongListener(PlayListFragment fragment, Song song, int position) {
        this.fragment = fragment;
        this.song = song;
        this.position = position;
    }

    @Override
    public void rightClick() {
        ArrayList<Song> one = new ArrayList<Song>();
        one.add(song);
        Message msg = Message.obtain();
        msg.what = 2;
        msg.obj = one;
        fragment.sendBackgroundMessage(msg);
    }
}
