/*
 * Defines a recording session: an ordered list of recorded segments, their total and maximum
 * duration, background music and its path, turning the segments into an edit session, and
 * releasing all state.
 */
package com.zaltatro.record.session;

import com.zaltatro.shortvideo.media.record.RecordFileSegment;
import com.zaltatro.svedit.backgroundmusic.download.music.entity.BackgroundMusicPlayEntity;

import java.util.List;

public interface RecordSession {

    List<RecordFileSegment> getSegments();

    RecordFileSegment getLastSegment();

    String createSegmentPath();

    long getTotalDuration();

    int getMaxDuration();

    void buildEditSession();

    void setBackgroundMusic(BackgroundMusicPlayEntity entity);

    BackgroundMusicPlayEntity getBackgroundMusic();

    void setMusicPath(String musicPath);

    String getMusicPath();

    void setMaxDuration(int maxDuration);

    void release();
}
