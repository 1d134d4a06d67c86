package com.dalvotix.client.musicbox;

import android.view.View;
import android.widget.AdapterView;

import com.zaltatro.android.player.PlaybackServiceUtil;
import com.dalvotix.client.model.Song;

import java.util.ArrayList;

/**
 * A tap on a song row of RankActivity plays the rank's songs from that song; the header row is
 * not a song and does nothing.
 */
class RankItemClickListener implements AdapterView.OnItemClickListener {

    private final RankActivity activity;

    RankItemClickListener(RankActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object clicked = parent.getItemAtPosition(position);
        if (!(clicked instanceof Song)) {
            return;
        }
        ArrayList<Song> songs = new ArrayList<Song>();
        int start = 0;
        for (int i = 0; i < parent.getCount(); i++) {
            Object item = parent.getItemAtPosition(i);
            if (item instanceof Song) {
                if (item == clicked) {
                    start = songs.size();
                }
                songs.add((Song) item);
            }
        }
        PlaybackServiceUtil.playAllMusic(songs, start, true);
        // 8196 counts a play of this rank.
        activity.sendEmptyUiMessage(8196);
    }
}
