/*
 * Download record that stores a song name, an album name, a source id, extra info and a finished
 * flag beside the base fields. The detail string is built from name getters that turn null or
 * empty values into "". It also uses resolveKey, which prefers the source id over the song name.
 * The finished flag is reported as "1" or "2".
 */
package com.dalvotix.client.ums.model;

import android.text.TextUtils;

import com.dalvotix.client.ums.model2.BaseRecord;

public class DownloadReport extends BaseRecord {
    private String songName;
    private String albumName;
    private String sourceId;
    private String extraInfo;
    private boolean finished;

    public DownloadReport(String source, String category, String action, String content, String extraData, String songName, String albumName, String sourceId, String extraInfo, boolean finished) {
        super(source, category, action, content, extraData);
        this.songName = songName;
        this.albumName = albumName;
        this.sourceId = sourceId;
        this.extraInfo = extraInfo;
        this.finished = finished;
    }

    /**
     * Normalizes null or empty to "" so the detail never contains the text "null" for the album.
     */
    public String getAlbum() {
        return TextUtils.isEmpty(albumName) ? "" : albumName;
    }

    public String getSongName() {
        return TextUtils.isEmpty(songName) ? "" : songName;
    }

    /**
     * Returned raw, so it may be null; callers test it with TextUtils.isEmpty.
     */
    public String getSourceIdValue() {
        return sourceId;
    }

    public boolean isFinished() {
        return finished;
    }

    /**
     * Joins four parts with "&": "1" or "0" for whether a source id exists, then the resolved key,
     * the song name and the album. For example, a null source id, song "X" and an empty album give
     * "0&X&X&".
     */
    public String getDetail() {
        return String.format("%s&%s&%s&%s",
                !TextUtils.isEmpty(getSourceIdValue())
                        ?
                        "1"
                        :
                        "0",
                resolveKey(),
                getSongName(),
                getAlbum()
        );
    }

    // Source id if present, otherwise the song name
    private String resolveKey() {
        // Checking the source id first means that when both are present, the song name appears
        // only in the third part of the detail.
        if (!TextUtils.isEmpty(getSourceIdValue())) {
            return getSourceIdValue();
        }
        if (!TextUtils.isEmpty(getSongName())) {
            return getSongName();
        }
        return "";
    }

    public String getStatusCode() {
        return isFinished()
                ?
                "1"
                :
                "2";
    }
}
