package com.dalvotix.client.play;

import android.os.Message;

import com.dalvotix.client.dialog.LoadingDialog;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.widget.ConfirmDialog;

import java.util.ArrayList;

/**
 * Confirm button of PlayListFragment's "delete the selected songs" dialog: shows the fragment's
 * delete progress dialog and hands the songs to its worker (what 2, TYPE_DELETE), whose last
 * message closes the progress dialog and clears the selection.
 */
class DeleteAllListener implements ConfirmDialog.RightClickListener {

    private final PlayListFragment fragment;
    private final ArrayList<Song> songs;

    DeleteAllListener(PlayListFragment fragment, ArrayList<Song> songs) {
        this.fragment = fragment;
        this.songs = songs;
    }

    @Override
    public void rightClick() {
        if (fragment.deleteDialog == null) {
            fragment.deleteDialog = new LoadingDialog(fragment.getActivity());
        }
        fragment.deleteDialog.show("正在删除...");
        Message msg = Message.obtain();
        msg.what = 2;
        msg.obj = new ArrayList<Song>(songs);
        fragment.sendBackgroundMessage(msg);
    }
}
