package com.dalvotix.client.ums.event;

import com.dalvotix.client.ums.entity.UmsConfigKey;

import java.util.Locale;

/**
 * The analytics events UmsHelper and the doki tasks send; each is counted under its id, which is
 * its name in lower case.
 */
public enum EventType implements UmsConfigKey {
    PLAY, DOWNLOAD, SHARE, COMMENT, FOLLOW, LIKE, DJ_SONG_LIST, PLAYLIST, PLAYLIST_SHARE, SEARCH, COLLECT,
    MV_PLAY, MV_LIKE, MV_COMMENT, MV_FAVORITE, MV_SHARE, MV_PLAYLIST, MV_DETAIL,
    SONG_PLAY, SONG_LIKE, SONG_COMMENT, SONG_FAVORITE, SONG_SHARE, SONG_SEARCH, SONG_EMPTY, SONG_RECORD, SONG_EDIT,
    SUPPORT,
    PLAY_START, PLAY_END, FAVORITE, REPOST, MV_COLLECT, MV_DOWNLOAD, SONG_LIST_SHARE, SONG_DOWNLOAD,
    SONG_COLLECT, SONG_SUPPORT;

    public String getEventId() {
        return name().toLowerCase(Locale.US);
    }
}
