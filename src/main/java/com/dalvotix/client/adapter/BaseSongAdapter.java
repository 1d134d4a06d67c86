package com.dalvotix.client.adapter;

import android.widget.BaseAdapter;

import com.dalvotix.client.model.Song;

import java.util.ArrayList;

/**
 * Base of the ListView song adapters. It says which actions the multi-select song dialog offers:
 * delete, download and add-to-songlist, all offered unless a subclass says otherwise.
 */
public abstract class BaseSongAdapter extends BaseAdapter {

    public interface SongActionListener {
        void onPlaySong(Song song, int index);

        void onAddSongs(ArrayList<Song> list);

        void onPlayAll(ArrayList<Song> list);

        void onEmpty();
    }

    protected boolean canDelete() {
        return true;
    }

    protected boolean canDownload() {
        return true;
    }

    protected boolean canAddToSonglist() {
        return true;
    }
}
