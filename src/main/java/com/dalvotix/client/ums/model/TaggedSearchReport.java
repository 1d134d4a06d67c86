package com.dalvotix.client.ums.model;

import android.text.TextUtils;

import com.dalvotix.client.ums.model2.DetailRecord;

/**
 * Detail record for a tagged search that stores a title, an album, a source id, extra text and a
 * finished flag. The title and album getters normalize null or empty to "". getDetail joins a
 * has-source marker, a resolved key, the title and the album with "&". The finished flag becomes
 * status "1" or "2".
 */
public class TaggedSearchReport extends DetailRecord {
    private String title3;
    private String album;
    private String sourceId;
    private String extra;
    private boolean finished;

    public TaggedSearchReport(String source, String category, String action,
                              String content, String extraData, String startTime, String endTime, String location,
                              String title3, String album, String sourceId, String extra, boolean finished, int errorCount) {
        super(source, category, action, content, extraData, startTime, endTime, location, errorCount);
        this.title3 = title3;
        this.album = album;
        this.sourceId = sourceId;
        this.extra = extra;
        this.finished = finished;
    }

    /**
     * Short form that passes null for the six optional parent fields. The title, album, source id,
     * extra, flag and error count are kept.
     */
    public TaggedSearchReport(String source, String category,
                              String title3, String album, String sourceId, String extra, boolean finished, int errorCount) {
        super(source, category, null, null, null, null, null, null, errorCount);
        this.title3 = title3;
        this.album = album;
        this.sourceId = sourceId;
        this.extra = extra;
        this.finished = finished;
    }

    public String getTitle3() {
        return TextUtils.isEmpty(title3) ? "" : title3;
    }

    public String getAlbum() {
        return TextUtils.isEmpty(album) ? "" : album;
    }

    /**
     * Returned raw and possibly null; getDetail and resolveKey guard it with TextUtils.isEmpty.
     */
    public String getSourceId() {
        return sourceId;
    }

    /**
     * Returned exactly as stored, without the empty-string normalization applied to the title and
     * album.
     */
    public String getExtra() {
        return extra;
    }

    public boolean isFinished() {
        return finished;
    }

    /**
     * For example, source id "7", title "T" and album "" give "1&7&T&". A null source id, an empty
     * title and album "A" give "0&&&A".
     */
    public String getDetail() {
        return String.format("%s&%s&%s&%s",
                !TextUtils.isEmpty(getSourceId())
                        ?
                        "1"
                        :
                        "0",
                resolveKey(),
                getTitle3(),
                getAlbum()
        );
    }

    /**
     * Finished maps to "1", unfinished to "2".
     */
    public String getStatusCode() {
        return isFinished() ? String.valueOf(1) : String.valueOf(2);
    }

    // Source id if present, otherwise the title
    private String resolveKey() {
        // The source id takes priority. The title is used as the key only when the source id is
        // null or empty, and "" when both are blank.
        if (!TextUtils.isEmpty(getSourceId())) {
            return getSourceId();
        }
        if (!TextUtils.isEmpty(getTitle3())) {
            return getTitle3();
        }
        return "";
    }
}
