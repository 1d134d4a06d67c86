/*
 * Builds its list afresh each time the view is created, from at most three serializable arguments
 * that give at most one song each. The song list and the row labels are filled in the same order,
 * so the clicked position is used directly as an index into the song list. The view is a bare
 * ListView made in code, with no layout file.
 */
package com.dalvotix.client.dynamic;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dalvotix.client.model.Dynamic;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.util.ToolUtils;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Songs of a dynamic: the "Song" argument and the simple song of the "Dynamic" and "msg.action"
 * arguments, one row each. Tapping a row plays the song and opens the player.
 */
public class DynamicSongsFragment extends Fragment {

    /**
     * Rows and songs share their indices: the names list handed to the adapter is built from this
     * list in order, so a clicked position is also an index here.
     */
    private final ArrayList<Song> songs = new ArrayList<Song>();

    public static DynamicSongsFragment newInstance(int type) {
        Bundle args = new Bundle();
        args.putInt("type", type);
        DynamicSongsFragment fragment = new DynamicSongsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The field outlives the view, and onCreateView runs again whenever the view is recreated;
        // without this clear, each recreation would append the same songs once more.
        songs.clear();
        Bundle args = getArguments();
        if (args != null) {
            // Read in the order Song, Dynamic, msg.action; a missing key or a value of another
            // type adds nothing, so the list holds zero to three rows.
            addSong(args.getSerializable("Song"));
            addSong(args.getSerializable("Dynamic"));
            addSong(args.getSerializable("msg.action"));
        }
        ArrayList<String> names = new ArrayList<String>();
        for (Song song : songs) {
            names.add(song.getName());
        }
        ListView listView = new ListView(getActivity());
        listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ToolUtils.playToActivity(getActivity(), songs.get(position));
            }
        });
        return listView;
    }

    /**
     * A Song is taken as it is, and a Dynamic only when it has a simple song; anything else, null
     * included (instanceof is false for null), is skipped.
     */
    private void addSong(Serializable value) {
        if (value instanceof Song) {
            songs.add((Song) value);
        } else if (value instanceof Dynamic && ((Dynamic) value).getSimpleSong() != null) {
            songs.add(((Dynamic) value).getSimpleSong());
        }
    }
}
