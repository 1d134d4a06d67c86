/*
 * Search event report that adds a keyword, an artist, a song id, a tag and an online flag to the
 * base event fields. formatParams joins four fields with "&": a type digit, a search target picked
 * from the song id or the keyword, then the keyword and the artist. The keyword and artist getters
 * turn null into "".
 */
package com.dalvotix.client.ums.report;

import android.text.TextUtils;

import com.dalvotix.client.ums.report.model.ReportEvent;

public class CodedSearchReport extends ReportEvent {
    private String keyword;
    private String artist;
    private String songId;
    private String tag;
    private boolean online;

    public CodedSearchReport(String eventId, String deviceId, String type, String subType, String flow, String causeId, String causeType, String streamId, String
            keyword, String artist, String songId, String tag, boolean online, int duration) {
        super(eventId, deviceId, type, subType, flow, causeId, causeType, streamId, duration);
        this.keyword = keyword;
        this.artist = artist;
        this.songId = songId;
        this.tag = tag;
        this.online = online;
    }

    public CodedSearchReport(String eventId, String placeholder, String keyword, String artist, String songId, String tag, boolean online, int duration) {
        super(eventId, placeholder, null, null, null, null, null, null, duration);
        this.keyword = keyword;
        this.artist = artist;
        this.songId = songId;
        this.tag = tag;
        this.online = online;
    }

    /**
     * Null and empty both come back as "", so the word null never appears in this field of the
     * formatted output.
     */
    public String getKeyword() {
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

    public String getTag() {
        return tag;
    }

    public boolean getOnline() {
        return online;
    }

    public String formatParams() {
        // The type is "1" when a song id is present and "0" otherwise; for example, songId "42",
        // keyword "abc" and artist null give "1&42&abc&".
        String type = !TextUtils.isEmpty(getSongId()) ? "1" : "0";
        return String.format("%s&%s&%s&%s", type, pickSongId(), getKeyword(), getArtist());
    }

    public String getTypeCode() {
        return getOnline() ? "1" : "2";
    }

    private String pickSongId() {
        String temp = "";
        // The song id wins over the keyword, and with neither the target is empty; for example,
        // songId "" and keyword "abc" give "abc".
        temp = !TextUtils.isEmpty(getSongId()) ? getSongId() : (!TextUtils.isEmpty(getKeyword()) ? getKeyword() : "");
        return temp;
    }
}
