// Stands in for the short-video SDK's video encoder (not served): the size, frame rate, bit rate and key-frame interval an encoder is made with.
package com.zaltatro.shortvideo.media.record.codec;

public class VideoStreamFormat {
    public int width;
    public int height;
    public int frameRate;
    public int bitRate;
    public int gopSize;
}
