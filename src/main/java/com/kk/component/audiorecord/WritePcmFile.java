package com.kk.component.audiorecord;

/**
 * Writes raw PCM, then writes a 44-byte WAV header at offset 0 once recording stops.
 */
class WritePcmFile extends WriteFile {

    /**
     * Used only in the header, which also states mono 16-bit.
     */
    private int sampleRate = 44100;

    private boolean mHasStarted = false;

    public WritePcmFile(AudioControler audioControler, String file, IWriteFileListener listener) {
        super(audioControler,file, listener);
    }

    @Override
    public void close() {
        super.close();
    }

    /**
     * 这些线程真正来写pcm数据
     */
    @Override
    public void run() {
        short[] data = null;
        try {
            // Reserve room for the 44-byte header so the samples start after it. A file that is
            // appended to already has that room.
            if (mRecordTotalSize == 0) {
                write(new byte[44]);
            }
            while (true) {
                // Stops only once interrupted and the queue is empty, so queued samples are
                // written before the header.
                if (mAudioControler == null || (isInterrupted && mAudioControler.isRecordDataEmpty())) {
                    break;
                }
                data = mAudioControler.pollRecordData();
                if (data != null) {
                    short[] wb = new short[data.length];
                    System.arraycopy(data, 0, wb, 0, data.length);
                    write(AudioUtil.shortArray2ByteArray(data));
                } else {
                    try { //没读到数据，休眠50毫秒
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                    }
                }
            }
            mWritePcm.seek(0);
            // The header takes the file length less the 44 reserved bytes as the data size. write()
            // seeks to the end, so this seek is what puts the header at the start.
            mWritePcm.write(getWavHeader(mWritePcm.length() - 44));
            // Close before writeFinish so the file is final when the listener is told.
            close();
            if (mWaveWriterListener != null) {
                mWaveWriterListener.writeFinish();
            }
        } catch (Exception e) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e1) {
            }
            // Errors still close the file and fire writeFinish, but no header is written.
            close();
            if (mWaveWriterListener != null) {
                mWaveWriterListener.writeFinish();
            }
            e.printStackTrace();
        }
    }

    /**
     * All multi-byte fields are little-endian. For mAudiolength = 88200 (one second), the RIFF
     * size is 88236, the byte rate is 88200 and the block align is 2.
     */
    public byte[] getWavHeader(long mAudiolength) {
        // The RIFF size counts everything after its own 8 bytes: the 36 remaining header bytes
        // plus the data.
        long mAudiolength2 = mAudiolength + 44 - 8;// 不包含前8个字节的WAV文件总长度
        // 44100 * 1 channel * 16 bits / 8 = 88200 bytes per second.
        long byteRate = (sampleRate * 1 * 16) / 8;

        byte[] header = new byte[44];

        header[0] = 'R'; // RIFF
        header[1] = 'I';
        header[2] = 'F';
        header[3] = 'F';

        header[4] = (byte) (mAudiolength2 & 0xff);// 数据大小
        header[5] = (byte) ((mAudiolength2 >> 8) & 0xff);
        header[6] = (byte) ((mAudiolength2 >> 16) & 0xff);
        header[7] = (byte) ((mAudiolength2 >> 24) & 0xff);

        header[8] = 'W';// WAVE
        header[9] = 'A';
        header[10] = 'V';
        header[11] = 'E';

        // FMT Chunk
        header[12] = 'f'; // 'fmt '
        header[13] = 'm';
        header[14] = 't';
        header[15] = ' ';// 过渡字节
        // 数据大小
        header[16] = 16; // 4 bytes: size of 'fmt ' chunk
        header[17] = 0;
        header[18] = 0;
        header[19] = 0;
        // 编码方式 1为PCM编码格式
        header[20] = 1; // format = 1
        header[21] = 0;
        // 通道数
        header[22] = 1;
        header[23] = 0;
        // 采样率，每个通道的播放速度
        header[24] = (byte) (sampleRate & 0xff);
        header[25] = (byte) ((sampleRate >> 8) & 0xff);
        header[26] = (byte) ((sampleRate >> 16) & 0xff);
        header[27] = (byte) ((sampleRate >> 24) & 0xff);
        // 音频数据传送速率,采样率*通道数*采样深度/8
        header[28] = (byte) (byteRate & 0xff);
        header[29] = (byte) ((byteRate >> 8) & 0xff);
        header[30] = (byte) ((byteRate >> 16) & 0xff);
        header[31] = (byte) ((byteRate >> 24) & 0xff);
        // 确定系统一次要处理多少个这样字节的数据，确定缓冲区，通道数*采样位数/8
        header[32] = (byte) (1 * 16 / 8);
        header[33] = 0;
        // 每个样本的数据位数
        header[34] = 16;
        header[35] = 0;
        // Data chunk
        header[36] = 'd';// data
        header[37] = 'a';
        header[38] = 't';
        header[39] = 'a';
        // Only the low 32 bits of the length fit in this field.
        header[40] = (byte) (mAudiolength & 0xff);
        header[41] = (byte) ((mAudiolength >> 8) & 0xff);
        header[42] = (byte) ((mAudiolength >> 16) & 0xff);
        header[43] = (byte) ((mAudiolength >> 24) & 0xff);
        return header;
    }
}
