package com.dalvotix.client.myhome;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;

import com.dalvotix.client.dj.DjListDetailActivity2;
import com.dalvotix.client.dj.entity.DJSongList;

/**
 * Opens the song list of a tapped row in the song-list detail screen, as the visitor page's song
 * lists do. Header rows, which hold no song list, are ignored.
 */
class SongListItemClickListener implements AdapterView.OnItemClickListener {
    private final Fragment fragment;

    SongListItemClickListener(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        if (item instanceof DJSongList && fragment.getActivity() != null) {
            Intent intent = new Intent(fragment.getActivity(), DjListDetailActivity2.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("djsonglist_bundle_data", (DJSongList) item);
            intent.putExtras(bundle);
            fragment.startActivityForResult(intent, 100);
        }
    }
}
