/*
 * Adapts an IjkMediaPlayer to the SingMediaPlayer interface. The constructor builds one native
 * player and applies PlayerOptions to it. When KGLog.isDebug() is true, it also turns on debug
 * logging. Nearly every method forwards to that player behind a null check, so with no player,
 * calls do nothing and getters return 0, false or an empty string. Listener setters wrap the
 * caller's listener in an IMediaPlayer listener that reports this wrapper, not the inner player,
 * as the source of each event. loadNativeLibraries is static and separate from construction.
 */
package com.dalvotix.client.live.core.player;

import android.view.Surface;
import android.view.SurfaceHolder;

import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.media.SingMediaPlayer;
import com.zaltatro.player.ijk.PlayerOptions;

import java.io.IOException;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.misc.IMediaDataSource;

public class IjkSingMediaPlayer implements SingMediaPlayer {
	/**
	 * The single wrapped player, created in the constructor and returned by both getMediaPlayer
	 * and getIjkPlayer.
	 */
	private IjkMediaPlayer player;

	@Override
	public Object getMediaPlayProxy() {
		// Hands out the wrapped player, typed only as Object.
		return getMediaPlayer();
	}

	public static void loadNativeLibraries() {
		// Loads the native libraries through IjkMediaPlayer's load-once entry point, passing null
		// for the library loader argument.
		IjkMediaPlayer.loadLibrariesOnce(null);
		// Begins native profiling, naming the library file as its argument.
		IjkMediaPlayer.native_profileBegin("libijkplayer.so");
	}

	public IjkSingMediaPlayer() {
		player = new IjkMediaPlayer();
		// Debug logging is set both on this player and through the static native log level call,
		// which is not tied to this instance.
		if (KGLog.isDebug()) {
			setLogEnabled(true);
			IjkMediaPlayer.native_setLogLevel(IjkMediaPlayer.IJK_LOG_DEBUG);
		}
		/* set player options */
		PlayerOptions.applyOptions(player);
	}

	/**
	 * Returns the same instance as getIjkPlayer, typed as the IMediaPlayer interface instead of
	 * the concrete class.
	 */
	public IMediaPlayer getMediaPlayer() {
		return player;
	}

	public IjkMediaPlayer getIjkPlayer() {
		return player;
	}

	@Override
	public void setDataSource(String path) throws IOException,
			IllegalArgumentException, SecurityException, IllegalStateException {
		if (player != null) {
			player.setDataSource(path);
		}
	}

	public void setMediaDataSource(IMediaDataSource mediaDataSource)
			throws IOException, IllegalArgumentException, SecurityException,
			IllegalStateException {
		if (player != null) {
			player.setDataSource(mediaDataSource);
		}
	}

	@Override
	public String getDataSource() {
		// Returns an empty string rather than null when there is no player.
		String result = "";
		if (player != null) {
			result = player.getDataSource();
		}
		return result;
	}

	@Override
	public void prepareAsync() throws IllegalStateException {
		if (player != null) {
			player.prepareAsync();
		}
	}

	@Override
	public void start() throws IllegalStateException {
		if (player != null) {
			player.start();
		}
	}

	@Override
	public void stop() throws IllegalStateException {
		if (player != null) {
			player.stop();
		}
	}

	@Override
	public void pause() throws IllegalStateException {
		if (player != null) {
			player.pause();
		}
	}

	@Override
	public void setScreenOnWhilePlaying(boolean screenOn) {
		if (player != null) {
			player.setScreenOnWhilePlaying(screenOn);
		}
	}

	@Override
	public int getVideoWidth() {
		// Returns 0 when there is no player; getVideoHeight, getCurrentPosition, getDuration and
		// getAudioSessionId use the same 0 fallback.
		int result = 0;
		if (player != null) {
			result = player.getVideoWidth();
		}
		return result;
	}

	@Override
	public int getVideoHeight() {
		int result = 0;
		if (player != null) {
			result = player.getVideoHeight();
		}
		return result;
	}

	@Override
	public boolean isPlaying() {
		boolean result = false;
		if (player != null) {
			result = player.isPlaying();
		}
		return result;
	}

	@Override
	public void seekTo(long msec) throws IllegalStateException {
		if (player != null) {
			player.seekTo(msec);
		}
	}

	@Override
	public long getCurrentPosition() {
		long result = 0;
		if (player != null) {
			result = player.getCurrentPosition();
		}
		return result;
	}

	@Override
	public long getDuration() {
		long result = 0;
		if (player != null) {
			result = player.getDuration();
		}
		return result;
	}

	@Override
	public void release() {
		if (player != null) {
			// After release, resetListeners drops the wrappers, so the player keeps no reference
			// to the caller's listeners.
			player.release();
			player.resetListeners();
		}
	}

	@Override
	public void reset() {
		if (player != null) {
			player.reset();
		}
	}

	@Override
	public int getAudioSessionId() {
		int result = 0;
		if (player != null) {
			result = player.getAudioSessionId();
		}
		return result;
	}

	@Override
	public void setDisplay(SurfaceHolder sh) {
		if (player != null) {
			player.setDisplay(sh);
		}
	}

	@Override
	public void setSurface(Surface surface) {
		if (player != null) {
			player.setSurface(surface);
		}
	}

	@Override
	public void setAudioStreamType(int streamtype) {
		if (player != null) {
			player.setAudioStreamType(streamtype);
		}
	}

	@Override
	public void setVolume(float leftVolume, float rightVolume) {
		if (player != null) {
			player.setVolume(leftVolume, rightVolume);
		}
	}

	@Override
	public void setOnPreparedListener(final OnPreparedListener listener) {
		if (player != null) {
			// The inner callback ignores the IMediaPlayer it receives and passes this wrapper on,
			// so the caller sees the SingMediaPlayer it registered with.
			player.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {

				@Override
				public void onPrepared(IMediaPlayer mp) {
					listener.onPrepared(IjkSingMediaPlayer.this);
				}
			});
		}
	}

	@Override
	public void setOnCompletionListener(final OnCompletionListener listener) {
		if (player != null) {
			player.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(IMediaPlayer mp) {
					listener.onCompletion(IjkSingMediaPlayer.this);
				}
			});
		}
	}

	@Override
	public void setOnBufferingUpdateListener(
			final OnBufferingUpdateListener listener) {
		if (player != null) {
			player.setOnBufferingUpdateListener(new IMediaPlayer.OnBufferingUpdateListener() {

				@Override
				public void onBufferingUpdate(IMediaPlayer mp, int percent) {
					// The buffering percent is passed through unchanged.
					listener.onBufferingUpdate(IjkSingMediaPlayer.this, percent);
				}
			});
		}
	}

	@Override
	public void setOnSeekCompleteListener(final OnSeekCompleteListener listener) {
		if (player != null) {
			player.setOnSeekCompleteListener(new IMediaPlayer.OnSeekCompleteListener() {

				@Override
				public void onSeekComplete(IMediaPlayer mp) {
					listener.onSeekComplete(IjkSingMediaPlayer.this);
				}
			});
		}
	}

	@Override
	public void setOnVideoSizeChangedListener(
			final OnVideoSizeChangedListener listener) {
		if (player != null) {
			player.setOnVideoSizeChangedListener(new IMediaPlayer.OnVideoSizeChangedListener() {

				@Override
				public void onVideoSizeChanged(IMediaPlayer mp, int width,
						int height, int sar_num, int sar_den) {
					// Width, height and the sample aspect ratio numerator and denominator are
					// passed through unchanged.
					listener.onVideoSizeChanged(IjkSingMediaPlayer.this, width,
							height, sar_num, sar_den);
				}
			});
		}
	}

	@Override
	public void setOnErrorListener(final OnErrorListener listener) {
		if (player != null) {
			player.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(IMediaPlayer mp, int what, int extra) {
					// The caller's boolean is returned to the player as is, so the caller decides
					// what the player is told about handling the error.
					return listener.onError(IjkSingMediaPlayer.this, what,
							extra);
				}
			});
		}
	}

	@Override
	public void setOnInfoListener(final OnInfoListener listener) {
		if (player != null) {
			player.setOnInfoListener(new IMediaPlayer.OnInfoListener() {

				@Override
				public boolean onInfo(IMediaPlayer mp, int what, int extra) {
					return listener.onInfo(IjkSingMediaPlayer.this, what, extra);
				}
			});
		}
	}

	/**
	 * The constructor calls this when KGLog.isDebug() is true; callers can also toggle it later.
	 */
	public void setLogEnabled(boolean enable) {
		if (player != null) {
			player.setLogEnabled(enable);
		}
	}
}
