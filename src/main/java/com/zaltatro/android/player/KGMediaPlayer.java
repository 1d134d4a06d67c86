/*
 * Wraps an Android MediaPlayer behind the KGPlayer interface, so most playback calls pass straight
 * through to it. The platform's callbacks are relayed to the inherited mKGPlayerListener with this
 * wrapper as the source. Buffering start and end events go instead to two separate listeners set
 * by setOnPauseListener and setOnBufferEnoughStartListener. The constructor binds an equalizer to
 * the player's audio session, and setEQ maps paired gain values onto that equalizer's bands.
 */
package com.zaltatro.android.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import com.zaltatro.framework.component.debug.KGLog;

import java.io.IOException;
import java.lang.reflect.Method;

public class KGMediaPlayer extends KGPlayer {
	private MediaPlayer mPlayer = null;
	private KGMediaEqualizer mEqualizer = null;
	private short minEqualizer = 0;
	private short maxEqualizer = 0;
	private short bands = 0;
	MediaPlayer.OnPreparedListener sOnPreparedListener = new MediaPlayer.OnPreparedListener() {
		public void onPrepared(MediaPlayer mp) {
			if (mKGPlayerListener != null)
				mKGPlayerListener.onPrepared(KGMediaPlayer.this);
		}
	};
	
	MediaPlayer.OnCompletionListener sOnCompletionListener = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mp) {
			if (mKGPlayerListener != null)
				mKGPlayerListener.onCompletion(KGMediaPlayer.this);
		}
	};

	MediaPlayer.OnSeekCompleteListener sOnSeekCompleteListener = new MediaPlayer.OnSeekCompleteListener() {
		public void onSeekComplete(MediaPlayer mp) {
			if (mKGPlayerListener != null)
				mKGPlayerListener.onSeekComplete(KGMediaPlayer.this);
		}
	};
	
	
	private OnBufferNotEnoughPauseListener mOnBufferNotEnoughPauseListener;
	private OnBufferEnoughStartListener mOnBufferEnoughStartListener;
	/**
	 * Maps MediaPlayer info events to the buffering listeners: buffering start calls onPause and
	 * buffering end calls onStart. Every other event is only logged.
	 */
	MediaPlayer.OnInfoListener infoListener = new MediaPlayer.OnInfoListener() {
		
		@Override
		public boolean onInfo(MediaPlayer mp, int what, int extra) {
			KGLog.d("infox", "info:"+what);
			switch (what) {
			//进入缓冲状态
			case MediaPlayer.MEDIA_INFO_BUFFERING_START:
				if(mOnBufferNotEnoughPauseListener != null)
				 mOnBufferNotEnoughPauseListener.onPause();
				break;
			//结束缓冲状态
			case MediaPlayer.MEDIA_INFO_BUFFERING_END:
				if(mOnBufferEnoughStartListener != null)
				 mOnBufferEnoughStartListener.onStart();
				break;

			default:
				
				break;
			}
			return false;
		}
	};
	
	
	MediaPlayer.OnErrorListener sOnErrorListener = new MediaPlayer.OnErrorListener() {
		public boolean onError(MediaPlayer mp, int what, int extra) {
			// With no listener this returns true, which tells MediaPlayer the error was handled,
			// so the completion callback does not fire after an error.
			return mKGPlayerListener != null ? mKGPlayerListener.onError(KGMediaPlayer.this, what, extra) : true;
		}
	};

	MediaPlayer.OnBufferingUpdateListener sOnBufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {
		public void onBufferingUpdate(MediaPlayer mp, int precent) {
			if (mKGPlayerListener != null)
				mKGPlayerListener.onBufferingUpdate(KGMediaPlayer.this, precent);
		}
	};

	private Context mContext;

	public KGMediaPlayer(Context context) {
		mPlayer = new MediaPlayer();
		this.mContext=context;
		try {
			Method mthd;
			// The audio session id is looked up and invoked by reflection, so an equalizer can be
			// bound to this player's output.
			mthd = MediaPlayer.class.getDeclaredMethod("getAudioSessionId");
			if (!mthd.isAccessible()) {
				mthd.setAccessible(true);
			}
			Integer id = (Integer) mthd.invoke(mPlayer);
			// If anything before this line throws, mEqualizer stays null and setEQ does nothing.
			// If a later step throws, the equalizer exists but maxEqualizer or bands may still be
			// 0.
			mEqualizer = new KGMediaEqualizer((int) 0, id);
			// Index 1 of the band level range is its upper limit. It is used in setEQ to scale the
			// input values.
			maxEqualizer = mEqualizer.getBandLevelRange()[1];		
			bands = mEqualizer.getNumberOfBands();
		} catch (Exception e) {
		}

		// All callbacks are attached once here, so they stay active across reset and setDataSource
		// calls.
		mPlayer.setOnBufferingUpdateListener(sOnBufferingUpdateListener);
		mPlayer.setOnCompletionListener(sOnCompletionListener);
		mPlayer.setOnErrorListener(sOnErrorListener);
		mPlayer.setOnPreparedListener(sOnPreparedListener);
		mPlayer.setOnSeekCompleteListener(sOnSeekCompleteListener);
		mPlayer.setOnInfoListener(infoListener);
	}

	@Override
	public int getCurrentPosition() {
		return mPlayer.getCurrentPosition();
	}

	@Override
	public int getDuration() {
		return mPlayer.getDuration();
	}

	@Override
	public boolean isLooping() {
		return mPlayer.isLooping();
	}

	@Override
	public boolean isPlaying() {
		return mPlayer.isPlaying();
	}

	@Override
	public void pause() throws IllegalStateException {
		mPlayer.pause();
	}

	@Override
	public void prepare() throws IOException, IllegalStateException {
		mPlayer.prepare();
	}

	@Override
	public void prepareAsync() throws IllegalStateException {
		mPlayer.prepareAsync();
	}

	@Override
	public void release() {
		mPlayer.release();
		// The equalizer is released and nulled after the player, so any later setEQ call is a
		// no-op and a second release does not touch it again.
		if (mEqualizer != null) {
			mEqualizer.release();
			mEqualizer = null;
		}
	}

	@Override
	public void reset() {
		mPlayer.reset();
	}

	@Override
	public void seekTo(int msec) throws IllegalStateException {
		mPlayer.seekTo(msec);
	}

	@Override
	public void setAudioStreamType(int streamtype) {
		mPlayer.setAudioStreamType(streamtype);
	}

	@Override
	public void setDataSource(String path) throws IOException, IllegalArgumentException, IllegalStateException {
		mPlayer.setDataSource(path);
	}

	@Override
	public void setDataSource(Context context, Uri uri) throws IOException, IllegalArgumentException, IllegalStateException {
		mPlayer.setDataSource(context, uri);
	}

	@Override
	public void setDataSource(String path, String extra) throws IOException, IllegalArgumentException, IllegalStateException {
		mPlayer.setDataSource(path);
	}

	@Override
	public void setLooping(boolean looping) {
		mPlayer.setLooping(looping);
	}

	@Override
	public void setVolume(float left, float right) {
		mPlayer.setVolume(left, right);
	}

	@Override
	public void setWakeMode(Context context, int mode) {
		mPlayer.setWakeMode(context, mode);
	}

	@Override
	public void start() throws IllegalStateException {
		mPlayer.start();
	}

	@Override
	public void stop() throws IllegalStateException {
		mPlayer.stop();
	}
	
	public void setOnPauseListener(OnBufferNotEnoughPauseListener listener){
		mOnBufferNotEnoughPauseListener = listener;
	}
	
	public void setOnBufferEnoughStartListener(OnBufferEnoughStartListener listener){
		mOnBufferEnoughStartListener = listener;
	}

	/**
	 * Always returns null; this player does not read audio info from files.
	 */
	@Override
	public AudioInfo getFileAudioInfo(Context context, String path) {
		return null;
	}
	
	private AudioInfo mInfo = new AudioInfo();



	@Override
	public void setEQ(Equalizer equalizer) {
		// The caller's mData array is rescaled in place before use. For example, with maxEqualizer
		// 1500, a value of 50 becomes 50 * 1500 / 100 = 750.
		if (mEqualizer != null) {
			for (int i = 0; i < equalizer.mData.length; i++) {
				equalizer.mData[i] = equalizer.mData[i] * maxEqualizer / 100;
			}
			mEqualizer.setEnabled(true);				
			// Each band i takes the average of two adjacent entries, mData[2i] and mData[2i+1].
			// For example, 750 and 450 give band level 600. mData therefore needs at least 2 *
			// bands entries, or indexing throws.
			for (short i = 0; i < bands; i++) {					
				short dif = (short) ((equalizer.mData[i * 2] + equalizer.mData[i * 2 + 1]) / 2);					
				mEqualizer.setBandLevel(i, dif);				
			}
		}
	}
}
