/*
 * Search report item holding a keyword, a title, a song id, an artist and an online flag.
 * formatParams joins a type digit, a search target, the keyword and the title with "&".
 */
package com.dalvotix.client.ums.report;

import android.text.TextUtils;

import com.dalvotix.client.ums.report.model.ReportItem;

public class SearchReport extends ReportItem {
    private String keyword;
    private String title;
    private String songId;
    private String artist;
    private boolean online;

    public SearchReport(String s, String s1, String s2, String s3, String s4, String keyword, String title, String songId, String artist, boolean online) {
        super(s, s1, s2, s3, s4);
        this.keyword = keyword;
        this.title = title;
        this.songId = songId;
        this.artist = artist;
        this.online = online;
    }

    public String getTitle() {
        // Null and empty titles both read as "".
        if (TextUtils.isEmpty(title)) {
            return "";
        }

        return title;
    }

    public String getKeyword() {
        if (TextUtils.isEmpty(keyword)) {
            return "";
        }
        return keyword;
    }

    public String getSongId() {
        return songId;
    }

    public boolean getOnline() {
        return online;
    }

    public String formatParams() {
        String type = !TextUtils.isEmpty(getSongId()) ? "1" : "0";
        // For example, songId null, keyword "abc" and title "T" give "0&abc&abc&T"; with songId
        // "7" the result is "1&7&abc&T".
        return String.format("%s&%s&%s&%s", type, pickSearchTarget(), getKeyword(), getTitle());
    }

    private String pickSearchTarget() {
        String temp = "";
        // Prefers the song id, then the keyword, then "".
        temp = !TextUtils.isEmpty(getSongId()) ? getSongId() : (!TextUtils.isEmpty(getKeyword()) ? getKeyword() : "");
        return temp;
    }

    public String getTypeCode() {
        return getOnline() ? "1" : "2";
    }
}
