/*
 * Plain holder of one recording session's state. clear empties only the segment list and keeps the
 * music fields and the maximum duration.
 */
package com.zaltatro.record.session;

import com.zaltatro.shortvideo.media.record.RecordFileSegment;
import com.zaltatro.svedit.backgroundmusic.download.music.entity.BackgroundMusicPlayEntity;

import java.util.List;

public class RecordSessionData {

    public List<RecordFileSegment> segments;

    public BackgroundMusicPlayEntity backgroundMusic;
    public String musicPath;

    public int maxDuration;

    public void clear() {
        if (segments != null) {
            segments.clear();
        }
    }
}
