package com.zaltatro.shortvideo.media.record;

import java.io.Serializable;

/**
 * One recorded segment of a segmented recording: its file, where it starts and ends on the
 * recording timeline in ms, and whether it was recorded over the accompaniment.
 */
public class RecordFileSegment implements Serializable {
    public String path;
    public long startms;
    public long endms;
    public boolean accompany;
    private boolean removed;
    private boolean openAccompany;

    public RecordFileSegment(String path) {
        this.path = path;
    }

    /** The recorded length in ms. */
    public int getDuration() {
        return (int) (endms - startms);
    }

    public boolean isRemoved() {
        return removed;
    }

    public void setRemoved(boolean removed) {
        this.removed = removed;
    }

    public void setOpenAccompany(boolean openAccompany) {
        this.openAccompany = openAccompany;
    }
}
