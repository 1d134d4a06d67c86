/*
 * Thin Java binding to native MP3 encoding in the mp3lame library, which the static block loads
 * when the class is first initialised; the four-argument init passes quality 5 to the native init.
 */
package com.kk.component.audiorecord;

public class MP3Encoder {
    static {
        System.loadLibrary("mp3lame");
    }

    public native void init(int inSampleRate, int numChannels, int outSampleRate, int outBitrate, int quality);

    public native int encode(short[] lin, short[] rin, int frames, byte[] mp3Buf);

    public native int flush(byte[] mp3Buf);

    public native void close();

    public void init(int inSampleRate, int numChannels, int outSampleRate, int outBitrate) {
        init(inSampleRate, numChannels, outSampleRate, outBitrate, 5);
    }
}
