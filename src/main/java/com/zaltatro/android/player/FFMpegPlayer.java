/*
 * Wraps a native FFmpeg decoder and renderer behind the BasePlayer interface. Most control calls
 * go straight to native methods. The Java side keeps an estimated playback position, a wake lock
 * and an optional AudioTrack. The constructor initialises native state, hands it a weak reference
 * to this player, and creates an EventHandler on a looper. That handler turns numbered messages
 * into listener callbacks, track pauses and stops, and wake-lock releases. Locking on audioBuffer
 * serialises AudioTrack pause and stop, while locking on pendingBuffer serialises the buffer and
 * seek listener work.
 */
package com.zaltatro.android.player;

import android.content.Context;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.util.WakeLockUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;

public class FFMpegPlayer extends BasePlayer {

	private static boolean debug = false;
	private boolean prepared = false;
	private PlayerCallback bufferListener;
	private PlayerStateCallback seekListener;
	private int sessionId = 0;
	private double positionOffset = 0.0;
	private Context context;
	private EventHandler eventHandler;
	private int nativeContext;
	private int errorCode = 0;
	private AudioInfo audioInfo = new AudioInfo();
	private final int queueSize = 20;
	private byte[] audioBuffer = new byte[0];
	private byte[] pendingBuffer = new byte[0];
	AudioTrack audioTrack = null;
	private double playbackPosition = 0.0;
	private double elapsedMs = 0.0;
	private double totalDuration = 0.0;
	private int retryCount = 3;

	/**
	 * Each periodic notification adds 50 ms to both playbackPosition and elapsedMs, so the
	 * position estimate depends on the AudioTrack notification period matching that step.
	 */
	AudioTrack.OnPlaybackPositionUpdateListener positionListener = new AudioTrack.OnPlaybackPositionUpdateListener() {
		@Override
		public void onPeriodicNotification(AudioTrack track) {
			playbackPosition = (playbackPosition + 50.0D);
			elapsedMs = (elapsedMs + 50.0D);
			boolean playComplete;

			try {
				playComplete = FFMpegPlayer.this.getWriteComplete();
			} catch (Exception e) {
				// If the native query fails, the write is treated as finished and the track is
				// paused so that it stops playing.
				playComplete = true;
				FFMpegPlayer.this.pauseTrack();
			}
			try {
				double remainingTime = totalDuration - elapsedMs;
				// Completion is logged only when native writing has finished and at most 100 ms of
				// totalDuration remain; for example, totalDuration 30000 and elapsedMs 29950 leave
				// 50. Clearing the write-complete flag stops the same tick condition from firing
				// again.
				if ((playComplete) && (remainingTime <= 100.0D)) {
					setWriteComplete(false);
					KGLog.d("FFMpegMediaPlayer",
							"MEDIA_PLAYBACK_COMPLETE3");
				}
			} catch (Exception e) {
			}
		}

		@Override
		public void onMarkerReached(AudioTrack track) {
		}

	};

	/**
	 * The wake lock is acquired and released under this instance as its key, so each acquire
	 * should be balanced by a release from this same player.
	 */
	private void updateWakeLock(boolean playing) {
		if (playing)
			WakeLockUtils.getInstance().acquire(this.context, false, this);
		else
			WakeLockUtils.getInstance().release(this, false);
	}

	public static native void initSelfCodec(String libDir);

	public static native void quitSelfCodec();

	public native boolean isLooping();

	public native void setLooping(boolean looping);

	@Override
	public native boolean isPlaying();

	@Override
	public native void prepare() throws IOException, IllegalStateException;

	public native void setBufferSize(long size);

	@Override
	public void setWakeMode(Context context, int mode) {
	}

	@Override
	public native int getDuration();

	private native void native_av_setAudioBufferSize(int size);

	private native void native_resetNotify();

	private final native void native_initAudioQueue(int size);

	private final native void native_setup(Object weakThis);

	private final native void native_finalize();

	private static final native void native_init() throws RuntimeException;

	private native void native_setThreadPriority(int decoderPriority, int rendererPriority);

	private native int native_getCurrentPosition();

	private native int native_suspend_resume(boolean state);

	private native int native_getBufferCount();

	@Override
	public native void setDataSource(String path) throws IOException,
			IllegalArgumentException, IllegalStateException;

	public native void setDataSourceByFormat(String path, String format)
			throws IOException, IllegalArgumentException, IllegalStateException;

	public native void setAudioStreamType(int streamType);

	public native int _seekTo(int msec) throws IllegalStateException;

	private native void _decode() throws IllegalStateException;

	private native void _render() throws IllegalStateException;

	private native void _pause() throws IllegalStateException;

	private native void _pauseByDecoder() throws IllegalStateException;

	private native void _start() throws IllegalStateException;

	private native void _stop() throws IllegalStateException;

	private native void _reset();

	private native void _release();

	private native boolean isPaused();

	private native boolean isStopped();

	private native boolean getWriteComplete();

	private native void setEqualizer(int[] bands);

	private native int[] getAudioInfo();

	private native int nativie_scanFile(String url);

	public native int getChannels();

	public native int getSampleRates();

	public native void setDownloadFinish(boolean finishState);

	private native void setWriteComplete(boolean writeComplete);

	@Override
	public void seekTo(int msec) throws IllegalStateException {
		// The native seek returns a position, and the Java estimate then subtracts the time not
		// yet elapsed. For example, a return of 10000 with totalDuration 30000 and elapsedMs 28000
		// stores 10000 - 2000 = 8000.
		this.playbackPosition = _seekTo(msec);
		double total = this.totalDuration;
		double elapsed = this.elapsedMs;
		this.playbackPosition = (this.playbackPosition - (total - elapsed));
	}

	@Override
	public int getPosition() {
		// The double estimate is truncated toward zero when returned.
		return (int) this.playbackPosition;
	}

	@Override
	public void release2() {
		updateWakeLock(false);
		_release();
	}

	@Override
	public void reset() {
		updateWakeLock(false);
		_reset();
		// Dropping queued handler messages keeps events raised before the reset from reaching
		// listeners afterwards.
		this.eventHandler.removeCallbacksAndMessages(null);
		this.prepared = false;
		this.playbackPosition = 0.0D;
	}

	@Override
	public void start() throws IllegalStateException {
		KGLog.d("FFMpegMediaPlayer", "start java");
		updateWakeLock(true);
		_start();
	}

	@Override
	public void stop() throws IllegalStateException {
		updateWakeLock(false);
		_stop();
	}

	@Override
	public void pause() throws IllegalStateException {
		// The native pause runs first, then the wake lock is released and the Java AudioTrack is
		// paused as well.
		_pause();
		updateWakeLock(false);
		pauseTrack();
	}

	
	/**
	 * Differs from pause() only in using the decoder-side native pause; the buffer-event handler
	 * calls it while the player is still playing.
	 */
	private void pauseFromDecoder() throws IllegalStateException {
		_pauseByDecoder();
		updateWakeLock(false);
		pauseTrack();
	}

	
	private void stopTrack() {
		// A state value of 1 is AudioTrack.STATE_INITIALIZED, and stop and flush are skipped
		// otherwise. Flushing after stop discards any audio still queued in the track.
		synchronized (this.audioBuffer) {
			if ((this.audioTrack != null)
					&& (this.audioTrack.getState() == 1)) {
				this.audioTrack.stop();
				this.audioTrack.flush();
			}
		}
	}
	
	private void pauseTrack() {
		synchronized (this.audioBuffer) {
			if ((this.audioTrack != null)
					&& (this.audioTrack.getState() == 1)) {
				this.audioTrack.pause();
			}
		}
	}

	@Override
	protected void finalize() {
		native_finalize();
	}
	

	public void setBufferListener(PlayerCallback listener) {
		bufferListener = listener;
	}

	public void setSeekListener(PlayerStateCallback listener) {
		seekListener = listener;
	}

	/**
	 * The static flag is also pushed to native code by every later constructor, so it applies to
	 * players created afterwards too.
	 */
	public static void setDebug(boolean isDebug) {
		debug = isDebug;
		setDebuggle(isDebug);
	}

	private static native void setDebuggle(boolean isDebug);

	/**
	 * Scans the file natively and copies five ints, in order, into the single shared audioInfo, so
	 * a later probe overwrites an object returned earlier. The result is null when fileSize +
	 * bitrate + duration is not positive, for example when all three are 0.
	 */
	public AudioInfo probeAudioInfo(Context context, String path) {
		nativie_scanFile(path);
		int[] info = getAudioInfo();
		audioInfo.sampleRate = info[0];
		audioInfo.channels = info[1];
		audioInfo.bitrate = info[2];
		audioInfo.duration = info[3];
		audioInfo.fileSize = info[4];
		if ((audioInfo.fileSize + audioInfo.bitrate + audioInfo.duration) > 0) {

			return audioInfo;
		}
		return null;
	}

	public void setPrepared(boolean prepared) {
		this.prepared = prepared;
	}

	/**
	 * native_init must run before native_setup, which receives a WeakReference rather than the
	 * player itself. After that the audio queue is sized to 20 entries and both native thread
	 * priorities are set to 99.
	 */
	public FFMpegPlayer(Context c) {
		this.context = c;

		native_init(); // 初始化 naitv
		setDebuggle(debug);
		Looper looper = Looper.myLooper();
		// The calling thread's looper is preferred, with the main looper as fallback; eventHandler
		// is null only if neither exists.
		if (looper != null) {
			eventHandler = new EventHandler(this, looper);
			KGLog.e("FFMpegMediaPlayer", "getMyLooper");
		} else {
			looper = Looper.getMainLooper();
			if (looper != null) {
				KGLog.e("FFMpegMediaPlayer", "getMainLooper");
				eventHandler = new EventHandler(this, looper);
			} else {
				eventHandler = null;
			}
		}
		native_setup(new WeakReference<>(this));
		native_initAudioQueue(queueSize);
		native_setThreadPriority(99, 99);
	}

	private class EventHandler extends Handler {
		private FFMpegPlayer mp;

		public EventHandler(FFMpegPlayer player, Looper looper) {
			super(looper);
			this.mp = player;
		}

		@Override
		public void handleMessage(Message msg) {
			// Messages are dropped with a log entry while nativeContext is 0.
			if (this.mp.nativeContext == 0) {
				KGLog.e("FFMpegMediaPlayer",
						"mediaplayer went away with unhandled events");
				return;
			}

			switch (msg.what) {
			default:
				KGLog.e("FFMpegMediaPlayer",
						"Unknown message type " + msg.what);
				return;
			// With no listener, this case falls through into cases 0 and 2, which just return.
			case 1: // MEDIA_PREPARED
				if (FFMpegPlayer.this.listener != null) {
					FFMpegPlayer.this.listener.onPrepared(this.mp);
					return;
				}

			case 0:
			case 2:
				return;

			case 3:
				if (FFMpegPlayer.this.listener != null) {
					FFMpegPlayer.this.listener.onBufferingUpdate(this.mp, msg.arg1);
				}
				return;

			case 4:
				if (FFMpegPlayer.this.listener != null) {
					FFMpegPlayer.this.listener.onSeekComplete(this.mp);
				}
				return;

			// Only runs when a buffer listener is set. Under the pendingBuffer lock the listener
			// is notified first, and the player is paused via the decoder only if it is still
			// playing.
			case 6:
				if (FFMpegPlayer.this.bufferListener != null) {
					synchronized (FFMpegPlayer.this.pendingBuffer) {
						FFMpegPlayer.this.bufferListener.onPlaybackEvent();
						if (FFMpegPlayer.this.isPlaying()) {
							FFMpegPlayer.this.pauseFromDecoder();
						}
					}
				}
				return;

			// Under the same lock the seek listener is notified, and playback restarts only when
			// arg1 is 1.
			case 7:
				if (FFMpegPlayer.this.seekListener != null) {
					synchronized (FFMpegPlayer.this.pendingBuffer) {
						FFMpegPlayer.this.seekListener.onStateChanged();
						if (msg.arg1 == 1) {
							FFMpegPlayer.this.start();
						}
					}
				}
				return;

			// The track is stopped and flushed before listeners hear of completion, and the wake
			// lock is released even without a listener.
			case 8:
				FFMpegPlayer.this.stopTrack();
				if (FFMpegPlayer.this.listener != null) {
					FFMpegPlayer.this.listener.onCompletion(this.mp);
				}
				FFMpegPlayer.this.updateWakeLock(false);
				return;

			// arg1 and arg2 are passed to onError. If that returns false, onCompletion follows,
			// and the wake lock is released in every case.
			case 100:

				KGLog.e("FFMpegMediaPlayer", "Error ("
						+ msg.arg1 + "," + msg.arg2 + ")");
				boolean i = false;
				if (FFMpegPlayer.this.listener != null) {
					i = FFMpegPlayer.this.listener.onError(this.mp,
							msg.arg1, msg.arg2);
				}
				if ((FFMpegPlayer.this.listener != null) && (!i)) {
					FFMpegPlayer.this.listener.onCompletion(this.mp);
				}
				FFMpegPlayer.this.updateWakeLock(false);
			}
		}
	}

}
