package com.dalvotix.client.localmusic.service;

import android.text.TextUtils;

/**
 * Helpers for the Kugou song data matched to a local or Kugou song.
 */
public class SongMatcher {

    /** The Kugou singer image ("sizable_avatar", holding "{size}") at 480 pixels; "" for none. */
    public static String resizePhotoUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        return url.replace("{size}", "480");
    }
}
