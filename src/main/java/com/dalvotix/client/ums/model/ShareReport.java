/*
 * Share record that stores a title, an album, a source id, a second extra value and a finished
 * flag beside the base fields. The title and album getters normalize null or empty to "". The
 * detail joins a has-source marker, a resolved key, the title and the album, and the flag becomes
 * status "1" or "2".
 */
package com.dalvotix.client.ums.model;

import android.text.TextUtils;

import com.dalvotix.client.ums.model2.BaseRecord;

public class ShareReport extends BaseRecord {
    private String title;
    private String album;
    private String sourceId;
    private String extra2;
    private boolean finished;

    public ShareReport(String source, String category, String action, String content, String extraData,
                       String title, String album, String sourceId, String extra2, boolean finished) {
        super(source, category, action, content, extraData);

        this.title = title;
        this.album = album;
        this.sourceId = sourceId;
        this.extra2 = extra2;
        this.finished = finished;
    }

    /**
     * Gives "" instead of null so the detail never shows the text "null" for the title.
     */
    public String getTitle() {
        return TextUtils.isEmpty(title) ? "" : title;
    }

    public String getAlbum() {
        return TextUtils.isEmpty(album) ? "" : album;
    }

    /**
     * Not normalized; it may be null, and the callers below test it with TextUtils.isEmpty.
     */
    public String getSourceId() {
        return sourceId;
    }

    public boolean isFinished() {
        return finished;
    }

    /**
     * For example, an empty source id, title "T" and album "A" give "0&T&T&A". Source id "9" with
     * the same title and album gives "1&9&T&A".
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
     * Finished yields "1", otherwise "2".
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
        // Checked before the title, so a non-empty source id always becomes the key.
        if (!TextUtils.isEmpty(getSourceId())) {
            return getSourceId();
        }
        if (!TextUtils.isEmpty(getTitle())) {
            return getTitle();
        }
        return "";
    }
}
