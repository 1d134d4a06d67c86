/*
 * Reports a click event for a song, sending its id as text and its type string; a null song sends
 * an empty parameter map.
 */
package com.dalvotix.client.play;

import com.dalvotix.client.model.Song;
import com.dalvotix.client.ums.BiDataReportUtil;

import java.util.HashMap;
import java.util.Map;

public class SongStatsReporter {
    private static Map<String, Object> buildSongParams(Song song) {
        Map<String, Object> params = new HashMap<>();
        if (song != null) {
            params.put("mixsongid", song.getId() + "");
            params.put("sty", song.getStrType());
        }
        return params;
    }

    public static void reportSongClick(Song song) {
        BiDataReportUtil.reportActionWithParams("20219", "click", buildSongParams(song));
    }
}
