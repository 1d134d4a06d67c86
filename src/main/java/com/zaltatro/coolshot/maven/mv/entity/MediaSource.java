/*
 * Flattens a VideoSource into a path, start and end times, and the port's volume; voidTime stays
 * 0.
 */
package com.zaltatro.coolshot.maven.mv.entity;

public class MediaSource {
    public int start;
    public int end;
    public float vol ;
    public int voidTime ;

    public String path;
    public MediaSource(VideoSource source) {
        start = 0;
        end = 0;
        vol =0 ;
        voidTime =0;

        path = source.port.path;
        // The casts drop any part of the value that does not fit in an int.
        start = (int) source.start;
        end = (int) source.end;
        vol = source.port.voice;
    }
}
