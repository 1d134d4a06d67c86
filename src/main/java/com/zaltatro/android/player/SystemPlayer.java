/*
 * Implements BasePlayer by delegating every lifecycle call to one android.media.MediaPlayer
 * created in the constructor. The player's callbacks are forwarded to the shared PlayerListener,
 * with this SystemPlayer as the source. Buffering start and end info events go instead to two
 * separate callbacks set through setBufferStartListener and setBufferEndListener. The constructor
 * also tries to attach an EqualizerWrapper to the player's audio session, and release2 frees the
 * player together with that equalizer.
 */
package com.zaltatro.android.player;

import android.content.Context;
import android.media.MediaPlayer;

import com.zaltatro.framework.component.debug.KGLog;

import java.io.IOException;
import java.lang.reflect.Method;

/**
 * 使用系统Player播放
 */
public class SystemPlayer extends BasePlayer {
	private MediaPlayer mediaPlayer = null;
	/**
	 * Null if getting the session id failed before the wrapper was built. A wrapper that failed
	 * internally is non-null but uncreated.
	 */
	private EqualizerWrapper equalizer = null;
	/** 均衡器最低音 **/
	private short minBandLevel = 0;
	/** 均衡器最高音 **/
	private short maxBandLevel = 0;
	/** 支持EQ频段数 **/
	private short bandCount = 0;
	private PlayerCallback bufferStartListener;
	private PlayerStateCallback bufferEndListener;
	private Context context;
	private AudioInfo audioInfo = new AudioInfo();

    /**
     * 准备好
     */
    MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
		@Override
		public void onPrepared(MediaPlayer mp) {
			if (listener != null) {
				listener.onPrepared(SystemPlayer.this);
			}
		}
	};
	
	MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			if (listener != null) {
				listener.onCompletion(SystemPlayer.this);
			}
		}
	};
	
	MediaPlayer.OnSeekCompleteListener seekCompleteListener = new MediaPlayer.OnSeekCompleteListener() {
		
		@Override
		public void onSeekComplete(MediaPlayer mp) {
			if(listener!=null){
				listener.onSeekComplete(SystemPlayer.this);
			}
		}
	};
	
	MediaPlayer.OnInfoListener infoListener = new MediaPlayer.OnInfoListener() {
		
		@Override
		public boolean onInfo(MediaPlayer mp, int what, int extra) {
			KGLog.d("infox","info:"+what);
			switch(what){
			case MediaPlayer.MEDIA_INFO_BUFFERING_START:{
				if(bufferStartListener!=null){
					bufferStartListener.onPlaybackEvent();
				}
				break;
			}
			case MediaPlayer.MEDIA_INFO_BUFFERING_END:{
				if(bufferEndListener!=null){
					bufferEndListener.onStateChanged();
				}
				break;
			}
			}
			return false;
		}
	};
	
	MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			if (listener != null) {
				return listener.onError(SystemPlayer.this, what, extra);
			}
			return true;
		}
	};
	
	MediaPlayer.OnBufferingUpdateListener bufferingListener = new MediaPlayer.OnBufferingUpdateListener() {
		@Override
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
			if (listener != null) {
				listener.onBufferingUpdate(SystemPlayer.this, percent);
			}
		}
	};
	
	public SystemPlayer(Context context) {
		mediaPlayer  =new MediaPlayer();
		this.context = context;
	    int audioSessionId;
		try {
			// getAudioSessionId is called through reflection. If the lookup or call fails, the
			// catch skips equalizer setup and the band fields keep their defaults.
			Method method = MediaPlayer.class
					.getDeclaredMethod("getAudioSessionId");
			if (method.isAccessible() == false) {
				method.setAccessible(true);
			}
			Object obj = method.invoke(mediaPlayer);
			audioSessionId = (Integer) obj;
			equalizer = new EqualizerWrapper(0, audioSessionId);
			maxBandLevel = equalizer.getBandLevelRange()[1];
		    bandCount = equalizer.getNumberOfBands();
		} catch (Exception ex) {
		}
		// The listeners are attached after the equalizer attempt, whether or not that attempt
		// succeeded.
		mediaPlayer.setOnBufferingUpdateListener(bufferingListener);
		mediaPlayer.setOnCompletionListener(completionListener);
		mediaPlayer.setOnErrorListener(errorListener);
		mediaPlayer.setOnPreparedListener(preparedListener);
		mediaPlayer.setOnSeekCompleteListener(seekCompleteListener);
		mediaPlayer.setOnInfoListener(infoListener);
	}
	
	@Override
	public int getPosition() {
		return mediaPlayer.getCurrentPosition();
	}
	
	@Override
	public int getDuration() {
		return mediaPlayer.getDuration();
	}
	
	@Override
	public boolean isPlaying() {
		return mediaPlayer.isPlaying();
	}

	@Override
	public void pause() throws IllegalStateException {
		mediaPlayer.pause();
	}

	@Override
	public void prepare() throws IOException, IllegalStateException {
		mediaPlayer.prepare();
	}
	
	/**
	 * Releases the MediaPlayer and then the equalizer, if one was built. After this the object
	 * must not be used for playback.
	 */
	@Override
	public void release2() {
		mediaPlayer.release();
		if (equalizer != null) {
			equalizer.release();
		}
	}
	
	@Override
	public void reset() {
		mediaPlayer.reset();
	}
	
	@Override
	public void seekTo(int msec) throws IllegalStateException {
		mediaPlayer.seekTo(msec);
		
	}

	/**
	 * Sets the audio stream type. MediaPlayer expects this before prepare.
	 */
	public void setStreamType(int type){
		mediaPlayer.setAudioStreamType(type);
	}
	@Override
	public void setDataSource(String path) throws IOException,IllegalArgumentException, IllegalStateException {
		mediaPlayer.setDataSource(path);
	}
	
	@Override
	public void setWakeMode(Context context, int mode) {
		mediaPlayer.setWakeMode(context, mode);
		
	}
	
	@Override
	public void start() throws IllegalStateException {
		mediaPlayer.start();
	}
	
	@Override
	public void stop() throws IllegalStateException {
		mediaPlayer.stop();
	}

	
	public void setBufferStartListener(PlayerCallback bufferStartListener) {
		this.bufferStartListener = bufferStartListener;
	}
	
	public void setBufferEndListener(PlayerStateCallback bufferEndListener) {
		this.bufferEndListener = bufferEndListener;
	}


}
