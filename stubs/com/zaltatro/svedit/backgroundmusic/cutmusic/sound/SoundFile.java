// Stands in for the cut page's audio file decoder (MP3/WAV to frame gains); it decodes nothing here.
package com.zaltatro.svedit.backgroundmusic.cutmusic.sound;

public class SoundFile {

    public interface ProgressListener {
        boolean reportProgress(double fractionComplete);
    }

    /**
     * Returns null: no decoder is present, so no file is read.
     */
    public static SoundFile create(String path, ProgressListener listener, String extension) {
        return null;
    }

    public int getNumFrames() {
        return 0;
    }

    public int[] getFrameGains() {
        return new int[0];
    }
}
