/*
 * Coordinates one recorder, one player and a per-recording file writer through two shared queues
 * of short arrays. Recorder callbacks arrive in an inner listener that copies every
 * BIG_BUFFER_SIZE_BLOCK reads into one larger chunk, puts it on the record queue and turns the
 * running sample count into a duration. startRecord and startRecordPcm build an MP3 or PCM writer
 * that is given this controller, then start the recorder and writer on their own threads. Playback
 * starts a ReadFile and the player, both handed this controller, with the play queue between them.
 * Recorder, player and writer events are passed on to one IAudioControlerListener.
 */
package com.kk.component.audiorecord;

import android.media.AudioRecord;
import android.media.AudioTrack;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * 录音、播放管理器
 * 
 */
public class AudioControler  implements AudioConfig {
	/**
	 * Created lazily by getInstance and cleared by release, so the next getInstance builds a fresh
	 * controller.
	 */
	private static AudioControler mAudioControler;
	private AudioRecorder mAudioRecorder;
	private AudioPlayer mAudioPlayer;
	private WriteFile mWriteFile;
	public  int mRecordBufferSize;
	/**
	 * Static, so it holds the value set by the last constructed controller; it is the length of
	 * each chunk put on the record queue.
	 */
	public static int mBigRecordBufferSize;
	/** 录音、播放的监听 */
	private IAudioControlerListener audioControlerListener;
	private String mRecordFilePath;
	/**
	 * Samples queued for the current recording; being mono, duration in seconds is this divided by
	 * SAMPLE_RATE, e.g. 10 chunks of 8192 give 81920 / 44100 ≈ 1.86 s.
	 */
	private long mTotalPcmLength = 0;
	float duration = 0l;
	/**
	 * When true, onStart keeps mTotalPcmLength so a resumed recording keeps counting, and the
	 * too-short warning is not passed on.
	 */
	public boolean isRecordPause = false; 
	public int outChannel = RECORD_OUT_DOUBLE_CHANNEL;			/** 声道 **/
	public int outSamplerate = SAMPLE_RATE;					/** 采样率 **/
	public int outBitrate = RECORD_OUT_BITRATE;					/** 比特率 **/


	private boolean isRecordSuccess;
	private boolean isRecordTimeIsMaxLong;
	/**
	 * Set when the player pauses with data left; play() then restarts only the player on the
	 * remaining queue instead of reading the file again.
	 */
	private boolean isPause = false;
	private short[] mBigData;
	/**
	 * Number of recorder reads copied into mBigData so far, from 0 up to BIG_BUFFER_SIZE_BLOCK.
	 */
	private int mCounter = 0;

	private AudioPlayer.IAudioPlayListener mAudioPlayListener  = new AudioPlayer.IAudioPlayListener() {
		@Override
		public void onStop() {
			isPause = false;
			if ((audioControlerListener != null)) {
				audioControlerListener.playStop();
			}
		}

		@Override
		public void playDuration(float duration) {
			if (audioControlerListener != null) {
				audioControlerListener.playDuration(duration);
			}
		}

		@Override
		public void onPause() {
			if ((audioControlerListener != null)) {
				audioControlerListener.palyPause();
			}
			isPause = true;
			// With nothing left on the play queue a pause cannot resume anything, so it is
			// reported as a stop as well.
			if (getPlayDataSize() == 0){
				isPause = false;
				if ((audioControlerListener != null)) {
					audioControlerListener.playStop();
				}
			}
		}

		@Override
		public void onPlay() {
			if (audioControlerListener != null) {
				audioControlerListener.onPlay();
			}
		}
	};

	private AudioRecorder.IAudioRecordListener mAudioRecordListener = new AudioRecorder.IAudioRecordListener() {
		@Override
		public void onStop() {
			// The partly filled chunk is queued at full length, its unfilled tail left as zeros,
			// and counted as a whole chunk.
			if(mCounter != 0){
				addRecordData(mBigData);
				mTotalPcmLength += mBigRecordBufferSize;
				if(AudioControler.this.audioControlerListener != null){
					duration = mTotalPcmLength / (float) SAMPLE_RATE;
                	AudioControler.this.audioControlerListener.recordDuration(duration);;
				}
			}
			if (audioControlerListener != null) {
				audioControlerListener.recordStop(duration);
			}
			// Cleared only once the stop is reported, so the next recording starts from 0.
			mTotalPcmLength = 0;
			// Set after the last chunk has been queued, so the flag cannot reach the writer before
			// the final data.
			mWriteFile.isInterrupted = true;

		}

		@Override
		public void recordSuccess() {
			isPause = false;
			// Only noted here; writeFinish reports success once the writer has finished.
			isRecordSuccess = true;
		}

		@Override
		public void recordTimeIsShort() {
			isPause = false;
			if(isRecordPause){
			} else {
				if(audioControlerListener != null){
					audioControlerListener.recordTimeIsShort();
				}
			}
		}

		@Override
		public void recordTimeIsMaxLong() {
			isRecordTimeIsMaxLong = true;
		}

		@Override
		public void onStart() {
			// The total is kept when resuming a paused recording, so the duration continues from
			// the earlier part.
			mCounter = 0;
			if (!isRecordPause){
				mTotalPcmLength = 0;
			}
			mBigData = new short[mBigRecordBufferSize];
			isRecordSuccess = false;
			isRecordTimeIsMaxLong = false;
		}

		@Override
		public void read(short[] data) {
			mCounter++;
			// Read k lands at offset (k-1) times its length, e.g. 0, 2048, 4096, 6144 for four
			// reads of 2048; a read longer than mRecordBufferSize would overrun the chunk and
			// throw.
			System.arraycopy(data, 0, mBigData, (mCounter-1)*data.length, data.length);
			if(mCounter == BIG_BUFFER_SIZE_BLOCK){
                addRecordData(mBigData);

                mCounter = 0;
                // A new array is needed because the queue holds the same array object that was put
                // on it, so refilling the old one would change data not yet written.
                mBigData = new short[mBigRecordBufferSize];
                mTotalPcmLength = mTotalPcmLength + mBigRecordBufferSize;
                if(AudioControler.this.audioControlerListener != null){
                    duration = mTotalPcmLength / (float) SAMPLE_RATE;
                    AudioControler.this.audioControlerListener.recordDuration(duration);
                }
            }
		}

		@Override
		public void getMaxAmplitude(int maxAmplitude) {
			if(audioControlerListener != null){
				audioControlerListener.getMaxAmplitude(maxAmplitude);
			}
		}

		@Override
		public void createAudioRecordFail() {
			if(audioControlerListener != null){
				audioControlerListener.createAudioRecordFail();
			}
		}
		@Override
		public void readFail() {
			if(audioControlerListener != null){
				audioControlerListener.readFial();
			}
		}

		@Override
		public void noPermission() {
			if(audioControlerListener != null){
				audioControlerListener.noPermission();
			}
		}
	};

	private WriteFile.IWriteFileListener mWriteFileListener = new WriteFile.IWriteFileListener() {
		@Override
		public void getFileSize(long fileSize) {
			if (audioControlerListener != null) {
				audioControlerListener.getFileSize(fileSize);
			}
		}

		@Override
		public void writeFinish() {
			// Both success and reaching the maximum length can be reported for the same recording.
			if (audioControlerListener != null && isRecordSuccess) {
				audioControlerListener.recordSuccess();
			}
			if (audioControlerListener != null && isRecordTimeIsMaxLong) {
				audioControlerListener.recordTimeIsMaxLong();
			}
		}

		@Override
		public void writeStart() {
			if(audioControlerListener != null){
				audioControlerListener.writeStart();
			}
		}
	};


	/** 录音数据序列 */
	private LinkedBlockingQueue<short[]> mRecordDataQueue = new LinkedBlockingQueue<>();
	/** 播放数据序列 */
	private LinkedBlockingQueue<short[]> mPlayDataQueue = new LinkedBlockingQueue<>();
	public int getRecordBufferSize() {
		return mRecordBufferSize;
	}

	/**
	 * 是否初始化成功
	 * @return
	 */
	public boolean isInitSuccess() {
		return mAudioRecorder.isAudioRecordInit();
	}

	public AudioControler() {
		int minRecordBufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL_CONFIGURATION, AUDIO_ENCODING);
		int minPlayBufferSize = AudioTrack.getMinBufferSize(SAMPLE_RATE, CHANNEL_CONFIGURATION, AUDIO_ENCODING);

		mAudioRecorder = new AudioRecorder(minRecordBufferSize);
		mAudioRecorder.setMinRecordTime(RECORD_MIN_TIME);
		mAudioRecorder.setMaxRecoreTime(RECORD_MAX_TIME);

		mRecordBufferSize = mAudioRecorder.getMinRecordBufferSize();
		mBigRecordBufferSize = mRecordBufferSize * BIG_BUFFER_SIZE_BLOCK;

		// The playback buffer is at least the platform minimum and at least one whole chunk.
		int ret = Math.max(mBigRecordBufferSize,minPlayBufferSize);
		mAudioPlayer = new AudioPlayer(this, ret , mBigRecordBufferSize);//建立播放缓存和一次性读取后的一个缓存大小可以不同

		mAudioRecorder.setAudioRecordListener(mAudioRecordListener);
		mAudioPlayer.setAudioPlayListener(mAudioPlayListener);
	}

	public void setMaxRecoreTime(float time){
		if(mAudioRecorder != null){
			mAudioRecorder.setMaxRecoreTime(time);
		}
	}

	public float getMaxRecoreTime(){
		if(mAudioRecorder != null){
			return mAudioRecorder.getMaxRecoreTime();
		}
		return AudioConfig.RECORD_MAX_TIME;
	}

	/**
	 * Converts seconds to samples, e.g. 3 gives 132300, so a resumed recording reports durations
	 * counting on from there.
	 */
	public void setTotalPcmLength(int time){
		mTotalPcmLength = SAMPLE_RATE * time;
	}

	/**设置录音是否开始*/
	public void setHasStartRecord(boolean hasStartRecord){
		if(mAudioRecorder != null){
			mAudioRecorder.setHasStartRecord(hasStartRecord);
		}
	}

	/**获取录音是否开始*/
	public boolean getHasStartRecord(){
		if(mAudioRecorder != null){
			return mAudioRecorder.getHasStartRecord();
		}
		return false;
	}

	/**设置触摸是否取消*/
	public void setHasTouchCancel(boolean hasTouchCancel){
		if(mAudioRecorder != null){
			mAudioRecorder.setHasTouchCancel(hasTouchCancel);
		}
	}

	/**获取触摸是否取消*/
	public boolean getHasTouchCancel(){
		if(mAudioRecorder != null){
			return mAudioRecorder.getHasTouchCancel();
		}
		return false;
	}

	/**
	 * Synchronized so two threads cannot both create a controller.
	 */
	public static synchronized AudioControler getInstance(){
		if(null == mAudioControler){
			mAudioControler = new AudioControler();
		}
		return mAudioControler;
	}
	/**
	 * 开始录音采用MP3编码
	 * @param filePath 录音保存路径
	 */
	public synchronized void startRecord(String filePath) {
		// The path is set first because the writer is built from getRecordFilePath; a new writer
		// is made per recording while the recorder object is reused.
		setRecordFilePath(filePath);
		mWriteFile = new WriteMp3File(this, getRecordFilePath(), mWriteFileListener);
		mAudioRecorder.startRecord();
		new Thread(mAudioRecorder).start();
		new Thread(mWriteFile).start();
	}

	/**
	 * 开始录音，采用pcm方式保存
	 * @param path  录音保存存放路径
	 */
	public synchronized void startRecordPcm(String path) {
		setRecordFilePath(path);
		mWriteFile = new WritePcmFile(this, getRecordFilePath(), mWriteFileListener);
		mAudioRecorder.startRecord();
		new Thread(mAudioRecorder).start();
		new Thread(mWriteFile).start();
	}

	/**
	 * 停止录音
	 */
	public void stopRecord() {
		if (mAudioRecorder != null) {
			mAudioRecorder.stop();
		}
	}

	public void play(long fileStartPostion,long fileLength) {
		// A paused playback resumes from the data still queued; otherwise a ReadFile reads the
		// last recording path from fileStartPostion for fileLength and feeds the play queue.
		if (isPause) {
			new Thread(mAudioPlayer).start();
		} else {
			ReadFile read = new ReadFile(this, getRecordFilePath(), mRecordBufferSize, fileStartPostion,fileLength);
			new Thread(read).start();

			mAudioPlayer.setmPlayLength(fileLength);
			new Thread(mAudioPlayer).start();
		}
	}


	public synchronized void addRecordData(short[] data) {
		try {
			// The queue has no set capacity, so put does not wait in practice.
			mRecordDataQueue.put(data);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	public synchronized short[] pollRecordData() {
		// Returns null at once when the queue is empty instead of waiting.
		return mRecordDataQueue.poll();
	}
   /**
    * 队列是否为空
    * */
	public synchronized boolean isRecordDataEmpty() {
		return mRecordDataQueue.size() == 0;
	}
    /**
     * 清空队列
     * */
	public synchronized void clearRecordData() {
		mRecordDataQueue.clear();
	}

	public synchronized int getRecordDataSize(){
		return  mRecordDataQueue.size();
	}

	public synchronized int getPlayDataSize(){
		return mPlayDataQueue.size();
	}
	public synchronized void addPlayData(short[] data) {
		try {
			mPlayDataQueue.put(data);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	public synchronized short[] pollPlayData() {
		return mPlayDataQueue.poll();
	}
	
	public synchronized boolean isPlayDataEmpty() {
		return mPlayDataQueue.size() == 0;
	}
	
	public synchronized void clearPlayData() {
		mPlayDataQueue.clear();
	}


	public void pausePlay(boolean isComplete) {
		// A finished playback drops queued data and the paused state so the next play reads the
		// file again; otherwise the queue is kept for resuming.
		if (isComplete) {
			isPause = false;
			clearPlayData();
		}
		mAudioPlayer.stop();
	}
	
	public void stopPlay() {
		clearPlayData();
		mAudioPlayer.stop();
	}
	
	public void release() {
		mAudioRecorder.releaseAudioRecord();
		clearPlayData();
		mAudioPlayer.stop();
		// The listener is dropped so later callbacks from the recorder, player or writer reach no
		// one.
		audioControlerListener = null;
		mAudioControler = null;
	}

	public String getRecordFilePath() {
		return mRecordFilePath;
	}

	public void setRecordFilePath(String mRecordFilePath) {
		this.mRecordFilePath = mRecordFilePath;
	}
	public int getOutBitrate() {
		return outBitrate;
	}
	public void setOutBitrate(int outBitrate) {
		this.outBitrate = outBitrate;
	}

	public int getOutSamplerate() {
		return outSamplerate;
	}
	public void setOutSamplerate(int outSamplerate) {
		this.outSamplerate = outSamplerate;
	}
	public int getOutChannel() {
		return outChannel;
	}
	public void setOutChannel(int channel) {
		this.outChannel = channel;
	}
	public void setAudioControlerListener(IAudioControlerListener audioControlerListener){
		this.audioControlerListener = audioControlerListener;
	}
	

	public void setIsRecordPause(boolean isRecord){this.isRecordPause = isRecord;}
	public boolean getIsRecordPause(){return this.isRecordPause;}
	/**
	 * Each callback is called only while a listener is set; recordStop receives the last computed
	 * duration in seconds.
	 */
	public static interface IAudioControlerListener {
	    void getFileSize(long size);
	    void recordStop(float duration);
        void recordSuccess();
        void recordTimeIsShort();
		void recordTimeIsMaxLong();
        void readFial();
        void noPermission();
        void onPlay();
        void playStop();
        void palyPause();
        void playDuration(float duration);
        void recordDuration(float durtion);
        void writeStart();
		void getMaxAmplitude(int maxAmplitude);
        void createAudioRecordFail();
	}
}
