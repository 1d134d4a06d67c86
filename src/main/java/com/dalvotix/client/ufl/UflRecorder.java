package com.dalvotix.client.ufl;

import android.content.Context;
import android.text.TextUtils;

import com.dalvotix.client.model.Song;
import com.dalvotix.client.service.BackgroundServiceUtils;
import com.dalvotix.client.ufl.entity.AddFavorLog;

/**
 * Records a user's action on a song (action is the favor_label column: "collection", "share",
 * "play_whole", ...) against each of the song's style labels. The record goes to the background
 * service, which stores it through UflManager. A song without labels records nothing.
 */
public class UflRecorder {

    public static void addRecord(Context context, Song song, String action) {
        if (song == null || TextUtils.isEmpty(song.getStyle()) || TextUtils.isEmpty(action)) {
            return;
        }
        BackgroundServiceUtils.sendFavorLog(new AddFavorLog(song.getStyle(), action));
    }
}
