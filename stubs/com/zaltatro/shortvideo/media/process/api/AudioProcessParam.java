// Stands in for the short-video SDK's audio-process parameters of its native transcoder (not served): the accompaniment PCM and the two volumes.
package com.zaltatro.shortvideo.media.process.api;

public class AudioProcessParam {
    public String accompanyPCMPath;
    public int accVolume;
    public int recordVolume;
}
