// Stands in for the short-video SDK's audio player engine (not served): decodes one audio track of an extractor into a playback. With no player engine here it decodes nothing.
package com.zaltatro.shortvideo.media.player.codec;

import android.media.MediaExtractor;

public class AudioDecoder {
    public AudioDecoder(MediaExtractor extractor, int trackIndex, RecordAudioPlayback playback) {
    }
}
