/*
 * Abstract playback contract whose lifecycle methods (setDataSource, prepare, start, pause,
 * seekTo, stop, reset, release2) mirror Android's MediaPlayer. Subclasses report playback events
 * to the single PlayerListener set through setListener and pass themselves as the player argument.
 * currentSong is a public field that any caller can read or replace.
 */
package com.zaltatro.android.player;

import android.content.Context;

import com.dalvotix.client.model.Song;

import java.io.IOException;

public abstract class BasePlayer {
	protected PlayerListener listener;
	public Song currentSong;

	public BasePlayer() {
		super();
	}

	public void setListener(PlayerListener l) {
		this.listener = l;
	}

	public interface PlayerListener {
		/**
		 * 准备好
		 */
		public void onPrepared(BasePlayer player);

		public void onSeekComplete(BasePlayer player);

		public void onBufferingUpdate(BasePlayer player, int percent);

		/**
		 * In SystemPlayer, the value returned here goes straight back to MediaPlayer's error
		 * callback. Returning false there makes MediaPlayer go on to call its completion listener.
		 */
		public boolean onError(BasePlayer player, int what, int extra);

        void onCompletion(BasePlayer player);

        void onInfo(BasePlayer player,int what, int extra);
    }

    public abstract int getPosition();

	public abstract void seekTo(int progress) throws IllegalStateException;

	public abstract void setWakeMode(Context context, int wakeMode);

	public abstract void release2();

	public abstract void reset();
	
	public abstract void start() throws IllegalStateException;

	public abstract void stop() throws IllegalStateException;

	public abstract void pause() throws IllegalStateException;

	public abstract int getDuration();

	public abstract boolean isPlaying();

	public abstract void prepare() throws IOException, IllegalStateException;

	public abstract void setDataSource(String path) throws IOException,IllegalArgumentException, IllegalStateException;
}
