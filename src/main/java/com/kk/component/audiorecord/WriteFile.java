/*
 * Base class for the recording writers. It opens the target file for appending and keeps a running
 * byte total that starts at the file's existing length. After every write it reports the new total
 * to the listener. Subclasses override run to drain the AudioControler's record queue, calling
 * write and then close.
 */
package com.kk.component.audiorecord;

import java.io.File;
import java.io.RandomAccessFile;

/**
 * 录音数据写入文件的基类。
 */
public abstract class WriteFile implements AudioConfig, Runnable {

    protected boolean mHasStarted = false;
    protected IWriteFileListener mWaveWriterListener;

    protected RandomAccessFile mWritePcm;

    protected AudioControler mAudioControler;
    /**
     * Static, so every writer shares one stop flag, and each constructor resets it to false.
     */
    protected static volatile boolean isInterrupted;

    protected int mRecordTotalSize;

    public WriteFile(AudioControler audioControler, String file, IWriteFileListener listener) {
        mHasStarted = false;
        mWaveWriterListener = listener;
        isInterrupted = false;
        this.mAudioControler = audioControler;
        // With no file, mWritePcm stays null; write() and close() then end in their catch
        // blocks.
        if (file == null) {
            return;
        }
        try {
            new File(file);
            mWritePcm = new RandomAccessFile(file, "rw");
            mWritePcm.seek(mWritePcm.length());
            mRecordTotalSize = (int) mWritePcm.length();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void write(byte[] var) {
        try {
            // Each write seeks to the end first, so data is appended even if a subclass has moved
            // the file pointer.
            mWritePcm.seek(mWritePcm.length());
            mWritePcm.write(var, 0, var.length);
            mRecordTotalSize += var.length;
            if (mWaveWriterListener != null) {
                mWaveWriterListener.getFileSize(mRecordTotalSize);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void close() {
        try {
            mWritePcm.close();
        } catch (Exception e) {
        } finally {
            mRecordTotalSize = 0;
        }
    }

    @Override
    public void run() {
    }

    public interface IWriteFileListener {
        /**
         * Receives the running total in bytes, including any length the file already had.
         */
        public void getFileSize(long fileSize);
        public void writeStart();
        public void writeFinish();
    }
}
