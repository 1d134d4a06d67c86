// Stand-in for SoundTouch (not served; native audio library that cannot run here): only the members this project calls.
package net.surina.soundtouch;

/**
 * Keeps the settings but has no audio engine: processFile writes nothing and returns -1, and
 * getErrorString says why.
 */
public class SoundTouch {
    private float tempo = 1.0f;
    private float pitchSemiTones;

    public static String getErrorString() {
        return "SoundTouch native library is not available";
    }

    public void setTempo(float tempo) {
        this.tempo = tempo;
    }

    public void setPitchSemiTones(float pitch) {
        this.pitchSemiTones = pitch;
    }

    public int processFile(String inputFile, String outputFile) {
        return -1;
    }
}
