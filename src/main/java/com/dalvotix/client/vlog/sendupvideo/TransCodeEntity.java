/*
 * Value holder, marked with SerializableMarker, for the settings of one transcode job: the chosen
 * song and background-music path, a filter with its file, volumes for the original track and the
 * background music, and start and end cut times. It has only plain getters and setters, so callers
 * must fill and check it.
 */
package com.dalvotix.client.vlog.sendupvideo;

import com.dalvotix.client.activity.SerializableMarker;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.vlog.eidtvideo.VideoFilter;

import java.io.File;

public class TransCodeEntity implements SerializableMarker{
    private Song song;

    private VideoFilter filter;
    private File filterfile;

    /**
     * Both volumes start at 0 until set, and no range is enforced here.
     */
    private int originVolume = 0;

    private int bgmVolume = 0;

    private String bgmPath;

    /**
     * The cut times carry no unit or order check here; nothing forces the start to come before the
     * end.
     */
    private long startCutTime;

    private long endCutTime;


    public Song getSong() {
        return song;
    }

    public void setSong(Song song) {
        this.song = song;
    }

    public VideoFilter getFilter() {
        return filter;
    }

    public void setFilter(VideoFilter filter) {
        this.filter = filter;
    }

    public File getFilterfile() {
        return filterfile;
    }

    public void setFilterfile(File filterfile) {
        this.filterfile = filterfile;
    }

    public int getOriginVolume() {
        return originVolume;
    }

    public void setOriginVolume(int originVolume) {
        this.originVolume = originVolume;
    }

    public int getBgmVolume() {
        return bgmVolume;
    }

    public void setBgmVolume(int bgmVolume) {
        this.bgmVolume = bgmVolume;
    }

    public String getBgmPath() {
        return bgmPath;
    }

    public void setBgmPath(String bgmPath) {
        this.bgmPath = bgmPath;
    }

    public long getStartCutTime() {
        return startCutTime;
    }

    public void setStartCutTime(long startCutTime) {
        this.startCutTime = startCutTime;
    }

    public long getEndCutTime() {
        return endCutTime;
    }

    public void setEndCutTime(long endCutTime) {
        this.endCutTime = endCutTime;
    }
}
