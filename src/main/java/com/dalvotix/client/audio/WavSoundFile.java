/*
 * Reads a WAV file chunk by chunk without a decoder. The fmt chunk sets channels, sampleRate and
 * the bit depth. The first data chunk is turned into samples and handed to the inherited
 * setSamples, and reading stops there. Any other chunk before it is skipped.
 */
package com.dalvotix.client.audio;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.BufferedInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * A 16-bit PCM ".wav" file, read straight from its RIFF chunks without a decoder.
 */
public class WavSoundFile extends SoundFile {

    @Override
    protected void readFile(File file, ProgressListener listener) throws IOException {
        DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
        try {
            byte[] riff = new byte[12];
            in.readFully(riff);
            // The first 12 bytes must hold the RIFF tag, a size that is not checked, and the WAVE
            // tag.
            if (riff[0] != 'R' || riff[1] != 'I' || riff[2] != 'F' || riff[3] != 'F'
                    || riff[8] != 'W' || riff[9] != 'A' || riff[10] != 'V' || riff[11] != 'E') {
                throw new IOException("Not a WAV file: " + file);
            }
            int bits = 16;
            byte[] chunkHeader = new byte[8];
            while (true) {
                // With no data chunk, readFully eventually throws EOFException at the end of the
                // file, which is the loop's only other exit.
                in.readFully(chunkHeader);
                ByteBuffer h = ByteBuffer.wrap(chunkHeader).order(ByteOrder.LITTLE_ENDIAN);
                String id = new String(chunkHeader, 0, 4, "US-ASCII");
                int size = h.getInt(4);
                if ("fmt ".equals(id)) {
                    byte[] fmt = new byte[size];
                    in.readFully(fmt);
                    ByteBuffer f = ByteBuffer.wrap(fmt).order(ByteOrder.LITTLE_ENDIAN);
                    // Offsets within the fmt chunk follow the WAV layout: channel count at 2,
                    // sample rate at 4, bits per sample at 14.
                    channels = f.getShort(2);
                    sampleRate = f.getInt(4);
                    bits = f.getShort(14);
                } else if ("data".equals(id)) {
                    // A data chunk with no fmt chunk before it leaves channels at 0 and is
                    // rejected here.
                    if (bits != 16 || channels <= 0) {
                        throw new IOException("Only 16-bit PCM WAV is read: " + file);
                    }
                    byte[] data = new byte[size];
                    int read = 0;
                    while (read < size) {
                        // Reads in pieces of at most 64 KiB so progress can be reported; a short
                        // file, or false from the listener, keeps only the bytes read.
                        int n = in.read(data, read, Math.min(65536, size - read));
                        if (n < 0) {
                            break;
                        }
                        read += n;
                        if (listener != null && !listener.onProgress((double) read / size)) {
                            break;
                        }
                    }
                    // Two bytes make one sample; an odd trailing byte is dropped.
                    short[] pcm = new short[read / 2];
                    ByteBuffer.wrap(data, 0, read).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(pcm);
                    setSamples(pcm);
                    return;
                } else {
                    // RIFF chunks are padded to an even length, so an odd size skips one more
                    // byte.
                    in.skipBytes(size + (size & 1));
                }
            }
        } finally {
            in.close();
        }
    }
}
