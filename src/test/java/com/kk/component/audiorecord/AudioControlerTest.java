/*
 * Runs a real PCM recording through the process-wide AudioControler with its maximum length set to
 * 1, collecting the listener's callbacks as tags in a list until "max" arrives. It then checks
 * that "success" never came and reads the file's first 44 bytes as a WAV header. The @After method
 * resets the limit to AudioConfig.RECORD_MAX_TIME and detaches the listener after each test.
 */
package com.kk.component.audiorecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dalvotix.client.testing.Screens;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Recording a voice clip. A PCM recording that runs to the maximum length is
 * written as a WAV file (a 44-byte RIFF/WAVE header at 44.1 kHz before the samples) and the
 * caller hears "max reached", not "success", once the file is written.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioControlerTest {

    @After
    public void restoreTheLimit() {
        // the recorder is one for the whole process
        AudioControler.getInstance().setMaxRecoreTime(AudioConfig.RECORD_MAX_TIME);
        // A null listener detaches this test's callbacks, so later users of the recorder do not
        // add to this test's list.
        AudioControler.getInstance().setAudioControlerListener(null);
    }

    @Test
    public void aRecordingThatReachesTheMaximumIsWrittenAsWav() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File clip = new File(app.getFilesDir(), "clip.pcm");
        // Copy-on-write, because callbacks may arrive on another thread while the test thread
        // polls the list.
        List<String> heard = new CopyOnWriteArrayList<>();
        AudioControler recorder = AudioControler.getInstance();
        // A limit of 1 makes the recording reach its maximum quickly, so the wait below ends on
        // "max" without any stop call.
        recorder.setMaxRecoreTime(1);
        recorder.setAudioControlerListener(new AudioControler.IAudioControlerListener() {
            @Override public void getFileSize(long size) { }
            // Each asserted callback adds a tag; the empty ones are callbacks this test does not
            // check.
            @Override public void recordStop(float duration) { heard.add("stop"); }
            @Override public void recordSuccess() { heard.add("success"); }
            @Override public void recordTimeIsShort() { heard.add("short"); }
            @Override public void recordTimeIsMaxLong() { heard.add("max"); }
            @Override public void readFial() { heard.add("readFail"); }
            @Override public void noPermission() { heard.add("noPermission"); }
            @Override public void onPlay() { }
            @Override public void playStop() { }
            @Override public void palyPause() { }
            @Override public void playDuration(float duration) { }
            @Override public void recordDuration(float durtion) { }
            @Override public void writeStart() { }
            @Override public void getMaxAmplitude(int maxAmplitude) { }
            @Override public void createAudioRecordFail() { heard.add("createFail"); }
        });

        recorder.startRecordPcm(clip.getPath());
        Screens.until(() -> heard.contains("max"));

        // heard.toString() is the failure message, so a failing run prints the whole callback
        // sequence.
        assertTrue(heard.toString(), heard.contains("max"));
        assertTrue(heard.toString(), !heard.contains("success"));
        try (RandomAccessFile wav = new RandomAccessFile(clip, "r")) {
            byte[] header = new byte[44];
            wav.readFully(header);
            assertEquals("RIFF", new String(header, 0, 4, StandardCharsets.US_ASCII));
            assertEquals("WAVE", new String(header, 8, 4, StandardCharsets.US_ASCII));
            // The sample rate is a little-endian integer at byte offset 24: bytes 0x44, 0xAC, 0x00
            // give 0x44 | 0xAC << 8 = 44100. The & 0xff keeps a byte such as 0xAC from
            // sign-extending to a negative int.
            int sampleRate = (header[24] & 0xff) | (header[25] & 0xff) << 8 | (header[26] & 0xff) << 16;
            assertEquals(44100, sampleRate);
            // Longer than 44 bytes means at least some sample data follows the header.
            assertTrue("file " + wav.length(), wav.length() > 44);
        }
    }
}
