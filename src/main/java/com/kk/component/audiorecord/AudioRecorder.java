/*
 * Captures mono 16-bit PCM from the microphone at 44100 Hz and hands it to a listener in
 * fixed-size chunks, then reports how the session ended. A thread runs readyRecord through run. It
 * turns the minimum and maximum seconds into counts of buffers, then loops reading the mic. Each
 * chunk's peak amplitude is always reported, but samples are forwarded and counted only after
 * startRecord sets the recording flag. Other threads end the loop through stop or
 * releaseAudioRecord, which set the shared volatile interrupt flag, and the finally block picks
 * the outcome callback from the flags and the counted buffers.
 */
package com.kk.component.audiorecord;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import com.zaltatro.android.qmethod.pandoraex.c.a_2;

class AudioRecorder implements AudioConfig, Runnable {
    /**
     * Samples per read, half the byte size but capped at 512; also the divisor that turns seconds
     * into buffer counts.
     */
    private int recordBufferSize;
    private short mPcmData[];

    /**
     * Thresholds measured in buffers, not seconds, recomputed at the start of each readyRecord
     * from the second-based limits.
     */
    private float mMinPcmSize, mMaxPcmSize;
    /**
     * Counts only the reads made while recording is true; reset to 0 when a session ends.
     */
    private float mRecordPcmSize;

    private IAudioRecordListener mAudioRecordListener;
    private boolean hasTouchCancel = false;
    private volatile boolean recording = false;   //是否开始录音的标志位
    private boolean hasPermission = true;
    private boolean hasException = false;
    private boolean hasStartRecord;

    private boolean isReadData;
    /**
     * Loop guard written from other threads by stop and releaseAudioRecord, hence volatile.
     */
    private volatile boolean isInterrupted;

    private AudioRecord mAudioRecord;
    private int mBufferSizeInBytes;

    private float minRecordTime;
    private float maxRecordTime;
    private boolean isAudioRecordInit = false;

    public AudioRecorder(int bufferSizeInBytes) {
        // Bytes are halved because each 16-bit sample is two bytes, e.g. 3528 bytes gives 1764,
        // capped to 512 samples, while 800 bytes gives 400.
        recordBufferSize = bufferSizeInBytes / 2 > 512 ? 512 : bufferSizeInBytes / 2;
        mPcmData = new short[recordBufferSize];
        mBufferSizeInBytes = bufferSizeInBytes;

        try {
            // If construction throws, the flag stays false and the field stays null, which
            // readyRecord later treats as an exception case.
            mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, mBufferSizeInBytes);
            isAudioRecordInit = true;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();

        }
    }

    public boolean isAudioRecordInit() {
        return isAudioRecordInit;
    }

    public float getMinRecordTime() {
        return minRecordTime;
    }

    /**
     * 设置录音的最小录音时长，以秒为单位，如果录音时长小于此值录音无效
     *
     * @param minRecordTime 录音的最小录音时长，以秒为单位
     */
    public void setMinRecordTime(float minRecordTime) {
        this.minRecordTime = minRecordTime;
    }

    public float getMaxRecoreTime() {
        return maxRecordTime;
    }

    /**
     * 设置录音的最大录音时长，以秒为单位,如果为0则使用默认值60秒
     *
     * @param maxRecoreTime 录音的最大录音时长，以秒为单位
     */
    public void setMaxRecoreTime(float maxRecoreTime) {
        this.maxRecordTime = maxRecoreTime;
    }

    public int getMinRecordBufferSize() {
        return recordBufferSize;
    }

    public void setHasStartRecord(boolean hasStartRecord) {
        this.hasStartRecord = hasStartRecord;
    }

    public boolean getHasStartRecord() {
        return this.hasStartRecord;
    }

    public void setHasTouchCancel(boolean id) {
        this.hasTouchCancel = id;
    }

    public boolean getHasTouchCancel() {
        return this.hasTouchCancel;
    }

    @Override
    public void run() {
        readyRecord();
    }

    /**
     * Blocks its thread until the loop ends, so it is meant to run off the UI thread.
     */
    public void readyRecord() {
        isReadData = true;
        isInterrupted = false;
        hasStartRecord = false;
        // The default uses integer division, e.g. 2646000 / 512 = 5167 buffers, about 60 seconds
        // at 512 samples each.
        if (maxRecordTime == 0) {
            // 默认最大时长60秒：44100 * 60
            mMaxPcmSize = 2646000 / recordBufferSize;
        } else {
            // For 10 seconds and 512 samples this gives 441000 / 512 ≈ 861.3 buffers, kept as a
            // float.
            mMaxPcmSize = maxRecordTime * 44100 / recordBufferSize;
        }

        // Zero means no minimum, so any counted length passes the short-recording check.
        if (minRecordTime == 0) {
            mMinPcmSize = 0;
        } else {
            mMinPcmSize = minRecordTime * 44100 / recordBufferSize;
        }

        try {
            Log.d("record", "mAudioRecord:" + mAudioRecord);
            Log.d("record", "mAudioRecord.getState():" + (mAudioRecord == null ? "null" : mAudioRecord.getState()));
            //判断是否已被释放
            if (mAudioRecord == null) {
                // A released or never-created recorder skips all reading; the finally block then
                // reports noPermission and resets the state.
                hasException = true;
                //if用户已经释放录音机
                if (hasTouchCancel) {
                    hasTouchCancel = false;
                    hasPermission = false;
                }
                return;
            }


            if (mAudioRecord.getState() == AudioRecord.STATE_UNINITIALIZED) {//创建AudioRecord失败
                if (mAudioRecordListener != null) {
                    mAudioRecordListener.createAudioRecordFail();
                    hasException = true;
                    //if用户已经释放录音机
                    if (hasTouchCancel) {
                        hasTouchCancel = false;
                        hasPermission = false;
                    }
                    return;
                }
            } else {//创建AudioRecord成功
                if (mAudioRecordListener != null) {
                    mAudioRecordListener.onStart();
                }
            }
            // Runs after the listener has been told onStart and before any read.
            a_2.a(mAudioRecord);

            // When the cancel flag is already set, only one buffer is read and the method returns.
            // Because hasPermission is now false, a failed read is reported as noPermission rather
            // than readFail.
            if (hasTouchCancel) {//if用户已经释放录音机
                hasTouchCancel = false;
                hasPermission = false;
                try {
                    int numberRead = mAudioRecord.read(mPcmData, 0, mPcmData.length);//读取一次数据
                    //读出的数据小于等于0表示读取失败
                    if (numberRead <= 0) {
                        isInterrupted = true;
                        isReadData = false;
                    }
                    int maxAmplitude = AudioUtil.getMaxAmplitude(mPcmData, mPcmData.length);
                    if (mAudioRecordListener != null) {
                        mAudioRecordListener.getMaxAmplitude(maxAmplitude);
                    }
                    if (recording) { // 判断是否开始录音了
                        mRecordPcmSize++;
                        if (mAudioRecordListener != null) {
                            mAudioRecordListener.read(mPcmData);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
            // Set before the loop so callers can tell that continuous reading has begun.
            hasStartRecord = true;
            // 判断是否在录音
            while (!isInterrupted) {//如果没有在录音中，则表示已经放开了按钮使其停止了录音，那么此时就无需读取录音数据
                // Compared before each read, so at most mMaxPcmSize buffers are counted; returning
                // here lets finally report recordTimeIsMaxLong.
                if (mRecordPcmSize >= mMaxPcmSize) {//录音最大时长
                    return;
                }

                int numberRead = mAudioRecord.read(mPcmData, 0, mPcmData.length);
                //读出的数据小于等于0表示读取失败
                if (numberRead <= 0) {
                    // A failed read ends the loop after this pass, but the amplitude and listener
                    // calls below still run on the unchanged buffer.
                    isInterrupted = true;
                    isReadData = false;
                }
                int maxAmplitude = AudioUtil.getMaxAmplitude(mPcmData, mPcmData.length);
                if (mAudioRecordListener != null) {
                    mAudioRecordListener.getMaxAmplitude(maxAmplitude);
                }
                if (recording) {
                    mRecordPcmSize++;
                    if (mAudioRecordListener != null) {
                        mAudioRecordListener.read(mPcmData);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            isReadData = false;
        } finally {
            // On this path the listener gets noPermission only, with no onStop, and every flag is
            // reset, including hasStartRecord to false.
            if (hasException) {
                if (mAudioRecordListener != null) {
                    hasPermission = true;
                    mAudioRecordListener.noPermission();
                }
                isInterrupted = true;
                recording = false;
                /* 重置相关参数 */
                mRecordPcmSize = 0;
                hasPermission = true;
                hasStartRecord = false;
                hasException = false;
                hasTouchCancel = false;
            } else {
                if (!isReadData) {//读取失败
                    if (mAudioRecordListener != null) {
                        // hasPermission is false only when the cancel branch ran, so a failed read
                        // there is reported as noPermission.
                        if (hasPermission) {
                            mAudioRecordListener.readFail();
                        } else {
                            hasPermission = true;
                            mAudioRecordListener.noPermission();
                        }
                    }
                } else {
                    // Checked in order: reaching the maximum wins over success, and the count is
                    // compared before being reset below.
                    if (mRecordPcmSize >= mMaxPcmSize) {//录音时长超过最大时长
                        if (mAudioRecordListener != null) {
                            mAudioRecordListener.recordTimeIsMaxLong();
                        }
                    } else if (mRecordPcmSize >= mMinPcmSize) {//录音时长大于最小录音时长
                        if (mAudioRecordListener != null) {
                            mAudioRecordListener.recordSuccess();
                        }
                    } else { //录音时长小于最小录音时长
                        if (mAudioRecordListener != null) {
                            mAudioRecordListener.recordTimeIsShort();
                        }
                    }
                }
                if (mAudioRecordListener != null) {
                    mAudioRecordListener.onStop();
                }

                // Leaves the interrupt flag set, so readyRecord clears it again on its next run.
                isInterrupted = true;
                recording = false;
                /* 重置相关参数 */
                mRecordPcmSize = 0;
                hasPermission = true;
                hasStartRecord = true;
            }
        }
    }

    /**
     * 当前的状态改为开始录制状态
     */
    public void startRecord() {
        // Only changes the flag; the reading thread starts counting and forwarding from its next
        // read.
        this.recording = true;
    }

    /**
     * 当前的状态改为停止录制状态
     */
    public void stop() {
        // Clearing recording first stops forwarding, and setting the interrupt flag ends the loop
        // after the current read finishes.
        this.recording = false;
        isInterrupted = true;
    }

    public synchronized void releaseAudioRecord() {
        // Set first so a running loop stops. The later null check in readyRecord only covers a
        // release that happened before it started.
        isInterrupted = true;
        //步骤：先停止    再释放
        if (mAudioRecord != null) {
            try {
                mAudioRecord.stop();
            } catch (Exception e) {
            }
            try {
                mAudioRecord.release();
            } catch (Exception e) {
            }
            // Once nulled, the recorder cannot be used again, and any later readyRecord takes the
            // null path.
            mAudioRecord = null;
        }
    }

    public void setAudioRecordListener(IAudioRecordListener listener) {
        this.mAudioRecordListener = listener;
    }

    /**
     * Callbacks run on the reading thread. read receives the shared sample array, which is
     * overwritten by the next read.
     */
    public interface IAudioRecordListener {

        /**
         * 得到音频的振幅
         *
         * @param maxAmplitude
         */
        public void getMaxAmplitude(int maxAmplitude);

        /**
         * 调用外部处理函数
         *
         * @param data 一段音频数据
         */
        public void read(short data[]);

        public void onStart();

        public void onStop();

        public void recordSuccess();

        public void recordTimeIsMaxLong();

        public void recordTimeIsShort();

        public void createAudioRecordFail();

        public void noPermission();

        public void readFail();
    }
}
