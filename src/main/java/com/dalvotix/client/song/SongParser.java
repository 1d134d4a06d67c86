package com.dalvotix.client.song;

import org.json.JSONObject;

/**
 * The song parser under the name the player and lyric code import. Parsing is
 * com.dalvotix.client.parser.SongParser's; the two fetch methods are its blocking requests.
 */
public class SongParser extends com.dalvotix.client.parser.SongParser {

    /**
     * Text of the song's "data" from song/newget, or null when the answer is not a success.
     */
    public static String fetchSongData(String songId, String songType) throws Exception {
        return requestSongDetail(songId, songType);
    }

    /**
     * The "data" object of circle/get_ugc_song; throws when the answer is not a success.
     */
    public static JSONObject fetchUgcSong(String postId, int songId, int songType) throws Exception {
        return requestUgcSong(postId, songId, songType);
    }
}
