package com.dalvotix.client.song;

import org.json.JSONObject;

/**
 * The song parser under the name the player and lyric code import. Parsing is
 * com.dalvotix.client.parser.SongParser's; the two fetch methods are its blocking requests.
 */
public class SongParser extends com.dalvotix.client.parser.SongParser {
}
