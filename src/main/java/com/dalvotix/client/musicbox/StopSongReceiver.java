/*
 * A broadcast receiver that lets any sender of its one action stop the playback of the rating
 * fragment it holds, by calling that fragment's stopPlayback.
 */
package com.dalvotix.client.musicbox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by FindGradeFragment for "com.dalvotix.cleint.grade.STOPSONG": stops the song being
 * rated.
 */
class StopSongReceiver extends BroadcastReceiver {

    private final FindGradeFragment fragment;

    StopSongReceiver(FindGradeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Comparing from the literal keeps a null action from throwing, and any other action is
        // ignored.
        if ("com.dalvotix.cleint.grade.STOPSONG".equals(intent.getAction())) {
            fragment.stopPlayback();
        }
    }
}
