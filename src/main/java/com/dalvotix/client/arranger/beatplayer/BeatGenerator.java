package com.dalvotix.client.arranger.beatplayer;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Message;

/**
 * Metronome: generate() plays a click on every beat through an AudioTrack until release() is
 * called, the first beat of each bar (beatCount beats of 1/beatUnit notes) higher than the others.
 * Each click is reported to the handler with obj "1" for a bar's first beat and "0" otherwise.
 * setBpm followed by apply() changes the tempo while it plays; minBpm and maxBpm bound the tempo.
 */
public class BeatGenerator {

    private static final int SAMPLE_RATE = 44100;
    private static final int CLICK_MS = 30;

    private final Handler handler;
    private volatile int bpm = 90;
    private volatile int appliedBpm = 90;
    private short beatUnit = 4;
    private short beatCount = 4;
    private double minBpm;
    private double maxBpm;
    private volatile boolean running;
    private volatile boolean stopRequested;
    private AudioTrack track;

    public BeatGenerator(Handler handler) {
        this.handler = handler;
    }

    public void setBpm(int bpm) {
        this.bpm = bpm;
    }

    public void setBeatUnit(short beatUnit) {
        this.beatUnit = beatUnit;
    }

    public void setBeatCount(short beatCount) {
        this.beatCount = beatCount;
    }

    public void setMinBpm(double minBpm) {
        this.minBpm = minBpm;
    }

    public void setMaxBpm(double maxBpm) {
        this.maxBpm = maxBpm;
    }

    /** Makes a tempo set with setBpm take effect from the next beat. */
    public void apply() {
        appliedBpm = clamp(bpm);
    }

    private int clamp(int value) {
        if (minBpm > 0 && maxBpm >= minBpm) {
            if (value < minBpm) return (int) minBpm;
            if (value > maxBpm) return (int) maxBpm;
        }
        return value;
    }

    private static short[] click(double frequency) {
        int n = SAMPLE_RATE * CLICK_MS / 1000;
        short[] samples = new short[n];
        for (int i = 0; i < n; i++) {
            double fade = 1.0 - (double) i / n;
            samples[i] = (short) (Math.sin(2 * Math.PI * frequency * i / SAMPLE_RATE) * fade * Short.MAX_VALUE * 0.8);
        }
        return samples;
    }

    /** Plays until release(); call it off the main thread. */
    public void generate() {
        appliedBpm = clamp(bpm);
        int minBuffer = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, Math.max(minBuffer, SAMPLE_RATE / 5), AudioTrack.MODE_STREAM);
        short[] accent = click(1600);
        short[] normal = click(1000);
        running = true;
        if (stopRequested) running = false;
        track.play();
        int beat = 0;
        int count = beatCount > 0 ? beatCount : 4;
        while (running) {
            // A quarter note lasts 60/bpm s; other beat units scale it (an eighth is half as long).
            double beatSeconds = 60.0 / Math.max(1, appliedBpm) * 4.0 / (beatUnit > 0 ? beatUnit : 4);
            int beatSamples = (int) (SAMPLE_RATE * beatSeconds);
            boolean first = beat % count == 0;
            short[] sound = first ? accent : normal;
            short[] buffer = new short[Math.max(beatSamples, sound.length)];
            System.arraycopy(sound, 0, buffer, 0, sound.length);
            if (handler != null) {
                Message msg = handler.obtainMessage();
                msg.obj = first ? "1" : "0";
                handler.sendMessage(msg);
            }
            int written = 0;
            while (running && written < buffer.length) {
                int n = track.write(buffer, written, buffer.length - written);
                if (n <= 0) {
                    running = false;
                    break;
                }
                written += n;
            }
            beat++;
        }
        try {
            track.stop();
        } catch (IllegalStateException ignored) {
        }
        track.release();
        track = null;
        stopRequested = false;
    }

    public void release() {
        stopRequested = true;
        running = false;
    }
}
