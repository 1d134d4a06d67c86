package com.dalvotix.client.find.release.helper;

import android.app.Activity;
import android.view.View;

import com.dalvotix.client.find.release.ui.ChooseSongBaseActivity;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.model.Song;

/**
 * Makes a song row of the song pickers choose its song: a tap hands the row's current song to the
 * choosing page (ChooseSongBaseActivity.onClickResult). Rows shown by other pages do nothing.
 */
public class ChooseHelper {

    private final Activity activity;
    private Song song;

    public ChooseHelper(Activity activity) {
        this.activity = activity;
    }

    public void setSong(Song song) {
        this.song = song;
    }

    public void bindClick(View view) {
        view.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (song != null && activity instanceof ChooseSongBaseActivity) {
                    ((ChooseSongBaseActivity) activity).onClickResult(song);
                }
            }
        });
    }
}
