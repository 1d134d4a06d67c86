package com.zaltatro.coolshot.sourcemix.mute;

/**
 * Plain data holder: the path of one recorded segment to merge.
 */
public class FileSegment {
    public String path;

    public FileSegment(String path) {
        this.path = path;
    }
}
