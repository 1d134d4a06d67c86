/*
 * Compact record for a playback state that stores a title, an album, a source id, extra text and a
 * finished flag. The detail string joins a has-source marker, a resolved key, the title and the
 * album with "&". The title and album getters turn null or empty into "". The finished flag
 * becomes status "1" or "2".
 */
package com.dalvotix.client.ums.model;

import android.text.TextUtils;

import com.dalvotix.client.ums.model2.CompactRecord;

public class PlayStateReport extends CompactRecord {
    private String title;
    private String album;
    private String sourceId;
    private String extra;
    private boolean finished;

    public PlayStateReport(String version, String channel, String userId, String deviceId, String netType, String
            ip, String duration, String title, String album, String sourceId, String extra, boolean finished) {
        super(version, channel, userId, deviceId, netType, ip, duration);

        this.title = title;
        this.album = album;
        this.sourceId = sourceId;
        this.extra = extra;
        this.finished = finished;
    }

    /**
     * Normalizes a null or empty title to "" so it can be placed in the detail as-is.
     */
    public String getTitle() {
        return TextUtils.isEmpty(title) ? "" : title;
    }

    public String getAlbum() {
        return TextUtils.isEmpty(album) ? "" : album;
    }

    public String getSourceId() {
        return sourceId;
    }

    public boolean isFinished() {
        return finished;
    }

    /**
     * For example, source id "42", title "T" and album "A" give "1&42&T&A". With no source id and
     * an empty title, the result is "0&&&A".
     */
    public String getDetail() {
        return String.format("%s&%s&%s&%s",
                !TextUtils.isEmpty(getSourceId())
                        ?
                        "1"
                        :
                        "0",
                resolveKey(),
                getTitle(),
                getAlbum()
        );
    }

    /**
     * Finished maps to "1", unfinished to "2".
     */
    public String getStatusCode() {
        return isFinished()
                ?
                "1"
                :
                "2";
    }

    // Source id if present, otherwise the title
    private String resolveKey() {
        // The source id wins over the title, so the title shows up twice in the detail only when
        // the source id is empty.
        if (!TextUtils.isEmpty(getSourceId())) {
            return getSourceId();
        }
        if (!TextUtils.isEmpty(getTitle())) {
            return getTitle();
        }
        return "";
    }
}
