/*
 * Search report item holding a keyword, an artist, a song id, a tag and an online flag.
 * formatParams joins a type digit, a search target, the keyword and the artist with "&".
 */
package com.dalvotix.client.ums.report;

import android.text.TextUtils;

import com.dalvotix.client.ums.report.model.ReportItem;

public class SongSearchReport extends ReportItem {
    private String keyword;
    private String artist;
    private String songId;
    private String tag;
    private boolean online;

    public SongSearchReport(String s, String s1, String s2, String s3, String s4, String keyword, String artist, String songId, String tag, boolean online) {
        super(s, s1, s2, s3, s4);
        this.keyword = keyword;
        this.artist = artist;
        this.songId = songId;
        this.tag = tag;
        this.online = online;
    }

    public String getKeyword() {
        // Null or empty yields "", so the formatted string never carries "null" for this field.
        if (TextUtils.isEmpty(keyword)) {
            return "";
        }
        return keyword;
    }

    public String getArtist() {
        if (TextUtils.isEmpty(artist)) {
            return "";
        }

        return artist;
    }

    public String getSongId() {
        return songId;
    }

    public boolean getOnline() {
        return online;
    }

    public String formatParams() {
        // For example, songId "9", keyword null and artist "X" give "1&9&&X".
        String type = !TextUtils.isEmpty(getSongId()) ? "1" : "0";
        return String.format("%s&%s&%s&%s", type, pickSongId(), getKeyword(), getArtist());
    }

    private String pickSongId() {
        String temp = "";
        // Falls back from the song id to the keyword, and then to "".
        temp = !TextUtils.isEmpty(getSongId()) ? getSongId() : (!TextUtils.isEmpty(getKeyword()) ? getKeyword() : "");
        return temp;
    }

    public String getTypeCode() {
        // Online true gives "1" and false gives "2".
        return getOnline() ? "1" : "2";
    }
}
