/*
 * Abstract audio player that service code can drive without knowing the engine behind it.
 * Subclasses supply data-source setup, preparation, transport, volume, equalizer and file
 * audio-info methods, and report events through the listener given to setPlayerListener.
 */
package com.zaltatro.android.player;

import android.content.Context;
import android.net.Uri;

import com.dalvotix.client.model.Song;

import java.io.IOException;

public abstract class KGPlayer {

	/**
	 * Public and never assigned by this class; callers or subclasses decide what it holds.
	 */
	public Song song;

	/**
	 * Interface definition of a callback to be invoked to communicate some
	 * info and/or warning about the media or its playback.
	 */
	public interface IKGPlayerListener {
		public void onPrepared(KGPlayer kgPlayer);
		public void onCorrectDecoder(String originalDecoder);
		public void onCompletion(KGPlayer kgPlayer);
		/**
		 * Returns a boolean so a listener can report whether it handled the error; how that result
		 * is used is up to each subclass.
		 */
		public boolean onError(KGPlayer kgPlayer, int what, int extra);
		public void onSeekComplete(KGPlayer kgPlayer);
		public void onBufferingUpdate(KGPlayer kgPlayer, int percent);
		public void onInfo(KGPlayer kgPlayer, int what, int extra);
	}

	/**
	 * Overload that takes a hold_time string with the path; its meaning is defined by each
	 * implementation.
	 */
	public abstract void setDataSource(String path, String hold_time) throws IOException, IllegalArgumentException, IllegalStateException;
	
	public abstract void setDataSource(String path) throws IOException, IllegalArgumentException, IllegalStateException;
	public abstract void prepare() throws IOException, IllegalStateException;
	public abstract void prepareAsync() throws IllegalStateException;
	public abstract void setDataSource(Context context, Uri uri) throws IOException, IllegalArgumentException, IllegalStateException;
	
	public abstract void setAudioStreamType(int streamType);
	public abstract void setVolume(float leftVolume, float rightVolume);
	public abstract void setWakeMode(Context context, int mode);
	public abstract void release();
	public abstract void reset();
	public abstract boolean isPlaying();
	public abstract int getCurrentPosition();
	public abstract int getDuration();
	
	public abstract void setEQ(Equalizer eqz);
	public abstract void setLooping(boolean looping);
	public abstract void seekTo(int msec) throws IllegalStateException;
	public abstract void start() throws IllegalStateException;
	public abstract void pause() throws IllegalStateException;
	public abstract void stop() throws IllegalStateException;
	
	public abstract boolean isLooping();
	public abstract AudioInfo getFileAudioInfo(Context context, String filePath);
	
	/**
	 * Defaults: isPrepared reports false and startAndFadeIn does nothing unless a subclass
	 * overrides them, so callers relying on either depend on the concrete player.
	 */
	public boolean isPrepared() {
		return false;
	}
	public void startAndFadeIn() {
		
	}
	
	/**
	 * Null until setPlayerListener is called, so code that fires events must expect no listener.
	 */
	protected IKGPlayerListener mKGPlayerListener;

	public void setPlayerListener(IKGPlayerListener listener) {
		mKGPlayerListener = listener;
	}

}
