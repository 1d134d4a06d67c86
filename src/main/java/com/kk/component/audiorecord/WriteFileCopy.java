/*
 * Drains recorded sample blocks from an AudioControler on a worker thread, appending each block as
 * raw bytes to a PCM file and, through MP3Encoder, to a companion ".mp3" file beside it. The
 * constructor opens both files at their ends and sets up the encoder; run() loops until the static
 * isInterrupted flag is set and the controller's queue is empty, then flushes the encoder, calls
 * close() and reports writeFinish. The listener gets size updates from write(), one writeStart
 * before the first MP3 write, and writeFinish on both normal and exception exits.
 */
package com.kk.component.audiorecord;

import java.io.File;
import java.io.RandomAccessFile;

/**
 * 
 * 说明：完成录音数据写入文件的操作，将PCM格式的音频数据写入文件，并同时编码写入MP3文件。
 */

class WriteFileCopy
	implements AudioConfig, Runnable
{

	// 录音数据存放文件
	private RandomAccessFile	mWritePcm;
	
	private RandomAccessFile	mWriteMP3;

	/**
	 * Static and volatile, so a stop request made from another thread is seen by run(); it is
	 * shared by every instance and reset to false by each constructor.
	 */
	public static volatile boolean		isInterrupted			= false;

	// 音频控制类，用于获取录音器相关参数
	private AudioControler		mAudioControler;
	/**
	 * Seeded from the existing PCM file length, so when appending, the reported size covers old
	 * and new data.
	 */
	private int 				mRecordTotalSize;		// 已录制文件大小
	
	private boolean					mHasStarted				= false;
	private boolean 				isWriteMP3 = true; 	// 是否录制为 Mp3 文件
	private MP3Encoder 				mMP3Recorder;
	
	private IWriteFileListener		mWaveWriterListener;				// 音频波形回调监听
	
	public WriteFileCopy(AudioControler audioControler, String filePath, IWriteFileListener listener) {
		mHasStarted = false;
		this.mWaveWriterListener = listener;
		isInterrupted = false;
		mAudioControler = audioControler;
		
// 初始化文件路径及数据
		if (filePath != null)
		{
			try
			{
				File file = new File(filePath);

				// 初始化存放录音的PCM
				mWritePcm = new RandomAccessFile(filePath, "rw");
				// Seeking to the end appends to an existing file instead of overwriting its start.
				mWritePcm.seek(mWritePcm.length());

				mRecordTotalSize = (int) mWritePcm.length();
				
				if (isWriteMP3) {
					// 初始化存放Mp3的存储文件
					File mp3File = new File(filePath + ".mp3");
					mWriteMP3 = new RandomAccessFile(mp3File.getAbsolutePath(), "rw");
					mWriteMP3.seek(mWriteMP3.length());
				}
				
				// 设置MP3参数
				mMP3Recorder = new MP3Encoder();
				mMP3Recorder.init(44100, audioControler.getOutChannel(), 
						audioControler.getOutSamplerate(), audioControler.getOutBitrate());
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * 录音数据写入类
	 */
	public void write(byte[] data)
	{
		try
		{
			mWritePcm.seek(mWritePcm.length());
			mWritePcm.write(data, 0, data.length);
			mRecordTotalSize += data.length;

			if (mWaveWriterListener != null)
			{
				mWaveWriterListener.getFileSize(mRecordTotalSize);// 获取录音文件大小，监听外部程序用作显示
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * 将mp3编码数据写入文件
	 * @param mp3Buffer 编码生成的缓存数据
	 * @param outputOffset 有效数据偏移的起始偏移（如果不设置为0，理论上应该是一直为0）
	 * @param outputLength 有效数据长度（如果不设置为返回值）
	 */
	private void writeMP3(byte[] mp3Buffer, int outputOffset, int outputLength)
	{
		try
		{
			// Guarded by mHasStarted so writeStart fires only once, before the first encoded bytes
			// are written.
			if (!mHasStarted)
			{
				if (mWaveWriterListener != null)
				{
					mWaveWriterListener.writeStart();
				}
				mHasStarted = true;
			}
			mWriteMP3.write(mp3Buffer, outputOffset, outputLength);
		}
		catch (Exception e)
		{
		}
	}
	
	/**
	 * 文件写入完成后进行关闭清理工作
	 */
	public void close()
	{
		try
		{
			mWritePcm.close();
			if (isWriteMP3) {
				mWriteMP3.close();
			}
		}
		catch (Exception e)
		{
			
		}
		finally
		{
			// Runs even if closing a file throws, so the size is reset and the encoder is released
			// regardless.
			mRecordTotalSize = 0;
			if (mMP3Recorder != null) {
				mMP3Recorder.close();
				mMP3Recorder = null;
			}
		}
	}
	
	/**
	 * 音频写文件工作监听
	 * 如果正在响应页面需要在收到相关指令时在ui线程相应
	 */
	public interface IWriteFileListener
	{
		/**
		 * 在获取到录音文件大小后回调该函数，该函数可用于更新录音波形
		 * @param size 当前录制文件大小
		 */
		public void getFileSize(long size);
		
		/**
		 * 在开始进行录音文件写入时回调
		 */
		public void writeStart();
		
		/**
		 * 在终止放音时进行写入工作完成的回调
		 */
		public void writeFinish();
	}

	public void run()
	{
		try
		{
			byte[] mp3buffer = null;
			// Interruption alone does not end the loop; blocks already queued are still written
			// until the queue reports empty.
			while (mAudioControler != null && !(isInterrupted && mAudioControler.isRecordDataEmpty())) 
			{
				short[] data = mAudioControler.pollRecordData();
				
				if (data != null) {
					
					short[] datatemp = new short[data.length];
					System.arraycopy(data, 0, datatemp, 0, data.length);

					write(AudioUtil.shortArray2ByteArray(data));
					
					if (isWriteMP3) {
						// 对数据进行编码
						mp3buffer = new byte[(int) (7200 + ((double) datatemp.length * 2 * 1.25))];
						int bytesRead = datatemp.length;
						if (mMP3Recorder != null) {
							// The same samples are passed as both the left and right inputs; bb is
							// the number of encoded bytes placed in mp3buffer.
							int bb = mMP3Recorder.encode(datatemp, datatemp, bytesRead, mp3buffer);
		
							writeMP3(mp3buffer, 0, bb);
						}
					}
				}
				else
				{
					// 当buffer无数据时线程休眠50ms
                    try
                    {
						Thread.sleep(50);
					}
                    catch (InterruptedException e)
                    {
					}
				}
			}
			if (isWriteMP3) {
				// mp3buffer stays null when no block was ever encoded, so an empty recording skips
				// the flush.
				if (mMP3Recorder != null && mp3buffer != null && mp3buffer.length>0) {
					// 执行flush 方法，更新MP3 文件结构，避免编码生成MP3 文件无法播放问题。
					int flushResult = mMP3Recorder.flush(mp3buffer);
					writeMP3(mp3buffer, 0, flushResult);
				}
			}
			close();
			if (mWaveWriterListener != null) {
				mWaveWriterListener.writeFinish();
			}
		}
		catch (Exception e)
		{
			//这里用try..catch进行关流及通知操作，防止上述程序发生异常导致流未释放
			try
            {
				Thread.sleep(50);
			}
            catch (InterruptedException ex)
            {
			}
			// On failure the files are still closed and writeFinish is still sent, so the listener
			// always sees an end.
			close();
			
			if (mWaveWriterListener != null)
			{
				mWaveWriterListener.writeFinish();
			}
			
			e.printStackTrace();
		}
	}
}
