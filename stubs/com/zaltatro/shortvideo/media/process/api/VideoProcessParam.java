// Stands in for the short-video SDK's video-process API (not served): the parameters handed to its native muxer; nothing of it is read on the Java side.
package com.zaltatro.shortvideo.media.process.api;

public class VideoProcessParam {
    public int targetVideoWidth;
    public int targetVideoHeight;
    public String comment;
}
