// Stands in for the short-video SDK's audio player engine (not served): runs its decoders frame by frame. With no player engine here no frame is decoded.
package com.zaltatro.shortvideo.media.player.codec;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Decoders {
    private final List<AudioDecoder> decoders = new ArrayList<>();

    public void addDecoder(AudioDecoder decoder) {
        decoders.add(decoder);
    }

    public void seekTo(long positionUs) throws IOException {
    }

    public void decodeAudioFrame() {
    }

    public void release() {
        decoders.clear();
    }
}
