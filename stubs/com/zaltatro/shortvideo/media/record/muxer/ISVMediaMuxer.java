// Stands in for the short-video SDK's muxer (not served): the kinds of sample it writes.
package com.zaltatro.shortvideo.media.record.muxer;

public interface ISVMediaMuxer {
    enum SampleType {
        VIDEO, AUDIO
    }
}
