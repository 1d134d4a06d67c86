/*
 * Plugs a song action menu into the inherited radio work list. A single SongMenuDialog2 is created
 * on first use and then reused, with its song swapped each time, and every open is reported to tab
 * statistics.
 */
package com.dalvotix.client.myhome.ui.fragments;

import android.os.Bundle;

import com.dalvotix.client.dialog.SongMenuDialog2;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.myhome.visitor.stats.VisitorTabStats;

public class OtherRadioListFragment extends WorkRadioListFragment {

    /**
     * Stores the user id under ID and the type under work_des_type, the argument keys this
     * fragment's parent class reads.
     */
    public static OtherRadioListFragment newInstance2(int userId, int type) {
        OtherRadioListFragment fragment = new OtherRadioListFragment();
        Bundle extras = new Bundle();
        extras.putInt("ID", userId);
        extras.putInt("work_des_type", type);
        fragment.setArguments(extras);
        return fragment;
    }

    /**
     * Built once with the first song; later opens call setSong instead of creating a new dialog.
     */
    private SongMenuDialog2 songDialog;

    @Override
    public void onSongMore(Song song) {
        if (songDialog == null) {
            songDialog = new SongMenuDialog2(getActivity(), song, "radio");
        }
        songDialog.setCallback(this);
        songDialog.setSong(song);
        songDialog.show();
        // The main-song label is sent only when song.isMainSong() is true.
        VisitorTabStats.reportTabSortClick(song.isMainSong()?"主打歌":"", String.valueOf(song.getId()), song.getStrType());
    }
}
