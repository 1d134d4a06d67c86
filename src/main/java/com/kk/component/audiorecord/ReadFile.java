/*
 * Streams raw 16-bit PCM bytes from a file into the AudioControler's play queue, as a Runnable for
 * a background thread. read clears the queue and skips skipSize bytes. It then converts each chunk
 * to samples with AudioUtil and queues it, until the stream ends or at least length bytes have
 * been read.
 */
package com.kk.component.audiorecord;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Arrays;

class ReadFile implements AudioConfig, Runnable {
    private AudioControler mAudioControler;
    private String mFilePath;
    private int mReadBufferSize;
    private long skipSize;
    private long length;

    public ReadFile(AudioControler audioControler, String file, int readBufferSize, long skipSize,long length) {
        mFilePath = file;
        mReadBufferSize = readBufferSize;
        this.mAudioControler = audioControler;
        this.skipSize=skipSize;
        this.length=length;
    }

    @Override
    public void run() {
        read(skipSize,length);
    }

    public void read(long skipSize,long length) {
        System.currentTimeMillis();
        mAudioControler.clearPlayData();
        InputStream in = null;
        int count = 0;
        try {
            in = new FileInputStream(mFilePath);
            // Buffer of mReadBufferSize*8 bytes. The length check runs after a chunk is queued, so
            // up to one buffer more than length can be delivered: with 1024, the 8192-byte buffer
            // and a length of 10000 yield 16384 bytes.
            byte[] buff = new byte[mReadBufferSize * 2 * 4];
            in.skip(skipSize);
            while (true) {
                int read = in.read(buff);
                if (read == -1) {
                    break;
                }
                count += read;
                // Short reads are trimmed so that no stale bytes from the previous chunk become
                // samples.
                mAudioControler.addPlayData(AudioUtil.byteArray2ShortArray(read == buff.length ? buff : Arrays.copyOf(buff, read)));
                if(count>=length){
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
        }
        System.currentTimeMillis();
    }
}
