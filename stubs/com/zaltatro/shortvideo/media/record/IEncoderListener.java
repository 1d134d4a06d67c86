// Stands in for the short-video SDK's video encoder (not served): told of an encoder error.
package com.zaltatro.shortvideo.media.record;

public interface IEncoderListener {
    void onError(int errorCode);
}
