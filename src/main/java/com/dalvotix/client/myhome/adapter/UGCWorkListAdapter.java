/*
 * Reuses BaseComSongAdapter for a song list and overrides two hooks: opening a song only refreshes
 * the list, and the song menu is shown in a single SongMoreDialog kept on the adapter.
 */
package com.dalvotix.client.myhome.adapter;

import android.app.Activity;
import android.os.Handler;

import com.jalratia.wsing.base.contract.PathInfo;
import com.dalvotix.client.adapter.BaseComSongAdapter;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.myhome.ui.SongMoreDialog;

import java.util.ArrayList;

public class UGCWorkListAdapter extends BaseComSongAdapter {

    public SongMoreDialog dialog;

    public UGCWorkListAdapter(PathInfo pathInfo, ArrayList<Song> datas, Activity activity, Handler handler) {
        super(pathInfo, datas, activity, handler);
    }

    @Override
    public void openSongDetail(Song data) {
        refresh();
    }

    /**
     * 显示歌曲菜单
     */
    @Override
    public void showSongMenu(Song data) {
        // The dialog is created on the first call and reused afterwards, so setSong is what moves
        // a reused dialog to the new song. The callback is set again on every call.
        if (dialog == null) dialog = new SongMoreDialog(activity, data);
        dialog.setMoreCallback(songMenuListener);
        dialog.setSong(data);
        dialog.show();
    }

}
