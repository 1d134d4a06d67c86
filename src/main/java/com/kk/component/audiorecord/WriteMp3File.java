/*
 * Records queued samples to two files at once: raw PCM through the base class, and an MP3 copy
 * encoded with MP3Encoder at the same path with .mp3 appended. run loops on a worker thread,
 * polling the AudioControler's record queue and sleeping 50 ms when it is empty. It stops once the
 * shared stop flag is set and the queue is drained, then flushes the encoder, closes both files
 * and the encoder, and calls writeFinish. An exception in the loop ends the same way, without the
 * flush.
 */
package com.kk.component.audiorecord;

import java.io.File;
import java.io.RandomAccessFile;

class WriteMp3File extends WriteFile {

    protected RandomAccessFile mWriteMP3;
    private boolean isWriteMP3 = true;
    private MP3Encoder mMP3Recorder;

    public WriteMp3File(AudioControler audioControler, String file, IWriteFileListener listener) {
        super(audioControler,file, listener);
        try {
            if (isWriteMP3) {
                File mp3File = new File(file + ".mp3");
                mWriteMP3 = new RandomAccessFile(mp3File.getAbsolutePath(), "rw");
                mWriteMP3.seek(mWriteMP3.length());
            }
            mMP3Recorder = new MP3Encoder();
            // The input rate is fixed at 44100 here, while the channel count, output rate and
            // bitrate come from the controller.
            mMP3Recorder.init(44100, audioControler.getOutChannel(), audioControler.getOutSamplerate(), audioControler.getOutBitrate());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void writeMP3(byte[] buff, int start, int end) {
        try {
            // writeStart fires once, before the first MP3 bytes are written.
            if (!mHasStarted) {
                if (mWaveWriterListener != null) {
                    mWaveWriterListener.writeStart();
                }
                mHasStarted = true;
            }
            // The third argument is used as a byte count, the encoded length returned by encode or
            // flush.
            mWriteMP3.write(buff, start, end);
        } catch (Exception e) {
        }
    }

    @Override
    public void close() {
        super.close();
        try {

            if (isWriteMP3) {
                mWriteMP3.close();
            }
        } catch (Exception e) {
        }
        // Nulling the encoder makes a second close skip the native close.
        if (mMP3Recorder != null) {
            mMP3Recorder.close();
            mMP3Recorder = null;
        }
    }

    /**
     * 这些线程真正来写pcm和mp3数据
     */
    @Override
    public void run() {
        short[] data = null;
        int count = 0;
        byte[] mp3buff = null;
        while (true) {
            try {
                // A null controller falls through to the finishing branch.
                if (mAudioControler != null && (!isInterrupted || !mAudioControler.isRecordDataEmpty())) {
                    data = mAudioControler.pollRecordData();
                    if (data != null) {
                        short[] wb = new short[data.length];
                        System.arraycopy(data, 0, wb, 0, data.length);
                        write(AudioUtil.shortArray2ByteArray(data));
                        // Each MP3 buffer is sized as 1.25 bytes per input byte plus 7200: 1024
                        // samples give 2048*1.25+7200 = 9760 bytes.
                        if (isWriteMP3) {
                            // Now write to mp3
                            mp3buff = new byte[(int) (data.length * 2 * 1.25 + 7200)];

                            System.currentTimeMillis();
                            if (mMP3Recorder != null) {
                                // The same mono samples are passed as both the left and the right
                                // input.
                                count = mMP3Recorder.encode(wb, wb, wb.length, mp3buff);
                                System.currentTimeMillis();
                                writeMP3(mp3buff, 0, count);
                            }
                        }
                    } else {
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                            // 被中断时继续等待数据
                        }
                    }
                } else {
                    if (isWriteMP3 && mMP3Recorder != null) {
                        // mp3buff is null if no chunk was ever encoded, and then the flush is
                        // skipped.
                        if (mp3buff != null && mp3buff.length > 0) {
                            count = mMP3Recorder.flush(mp3buff);
                            writeMP3(mp3buff, 0, count);
                        }
                    }

                    close();
                    if (mWaveWriterListener != null) {
                        mWaveWriterListener.writeFinish();
                    }
                    return;
                }
            } catch (Exception e) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e1) {
                }
                close();
                if (mWaveWriterListener != null) {
                    mWaveWriterListener.writeFinish();
                }
                e.printStackTrace();
                return;
            }
        }
    }
}
