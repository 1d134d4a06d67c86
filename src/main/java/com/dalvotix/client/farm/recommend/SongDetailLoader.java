package com.dalvotix.client.farm.recommend;

import android.content.Context;

import com.dalvotix.client.model.Song;
import com.dalvotix.client.parser.SongParser;

import java.util.ArrayList;

/**
 * Fills in search results with each song's full details (song/newget). Blocks: call it off the
 * main thread.
 */
public class SongDetailLoader {

    private static SongDetailLoader instance;

    public static synchronized SongDetailLoader getInstance() {
        if (instance == null) {
            instance = new SongDetailLoader();
        }
        return instance;
    }

    /**
     * The detailed songs in the order given. A song whose details can't be had stays as it came,
     * unless dropMissing is set, when it is left out.
     */
    public ArrayList<Song> loadSongs(ArrayList<Song> songs, Context context, boolean dropMissing) throws Exception {
        ArrayList<Song> loaded = new ArrayList<Song>();
        for (Song song : songs) {
            Song detail = SongParser.parseSongJson(SongParser.requestSongDetail(String.valueOf(song.getId()), song.getType()));
            if (detail != null) {
                loaded.add(detail);
            } else if (!dropMissing) {
                loaded.add(song);
            }
        }
        return loaded;
    }
}
