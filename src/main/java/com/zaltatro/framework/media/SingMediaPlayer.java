package com.zaltatro.framework.media;

import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Player abstraction over a concrete engine. T is the engine type returned by getMediaPlayProxy,
 * and positions and durations are long milliseconds.
 */
public interface SingMediaPlayer<T> {
    boolean isPlaying();

    interface OnPreparedListener {
        void onPrepared(SingMediaPlayer mp) ;
    }
    interface OnCompletionListener {
        void onCompletion(SingMediaPlayer mp) ;
    }
    interface OnBufferingUpdateListener {
        /**
         * percent is the buffered share of the media, from 0 to 100.
         */
        void onBufferingUpdate(SingMediaPlayer mp, int percent) ;
    }

    interface OnSeekCompleteListener {
        void onSeekComplete(SingMediaPlayer mp) ;
    }

    interface OnVideoSizeChangedListener {
        /**
         * sarNum/sarDen is the sample aspect ratio. The displayed width is width * sarNum /
         * sarDen, so 720 with 4/3 gives 960.
         */
        void onVideoSizeChanged(SingMediaPlayer mp, int width, int height,
                                int sarNum, int sarDen) ;
    }

    interface OnErrorListener {
        /**
         * what and extra carry the MEDIA_ERROR_* codes. MEDIA_ERROR_UNKNOWN and MEDIA_INFO_UNKNOWN
         * are both 1, so the callback that delivers a code decides its meaning.
         */
        boolean onError(SingMediaPlayer mp, int what, int extra) ;
    }
    interface OnInfoListener {
        /**
         * what carries one of the MEDIA_INFO_* codes below, for example the 701/702 pair around a
         * buffering stall.
         */
        boolean onInfo(SingMediaPlayer mp, int what, int extra) ;
    }

    /**
     * Unspecified media player error.
     * @see android.media.MediaPlayer.OnErrorListener
     */
    public static final int MEDIA_ERROR_UNKNOWN = 1;

    /**
     * Media server died. In this case, the application must release the
     * MediaPlayer object and instantiate a new one.
     * @see android.media.MediaPlayer.OnErrorListener
     */
    public static final int MEDIA_ERROR_SERVER_DIED = 100;

    /**
     * The video is streamed and its container is not valid for progressive
     * playback i.e the video's index (e.g moov atom) is not at the start of the
     * file.
     * @see android.media.MediaPlayer.OnErrorListener
     */
    public static final int MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK = 200;

    /**
     * File or network related operation errors.
     */
    public static final int MEDIA_ERROR_IO = -1004;
    /**
     * Bitstream is not conforming to the related coding standard or file spec.
     */
    public static final int MEDIA_ERROR_MALFORMED = -1007;
    /**
     * Bitstream is conforming to the related coding standard or file spec, but
     * the media framework does not support the feature.
     */
    public static final int MEDIA_ERROR_UNSUPPORTED = -1010;
    /**
     * Some operation takes too long to complete, usually more than 3-5 seconds.
     */
    public static final int MEDIA_ERROR_TIMED_OUT = -110;

    /**
     * Unspecified media player info.
     * @see android.media.MediaPlayer.OnInfoListener
     */
    public static final int MEDIA_INFO_UNKNOWN = 1;

    /**
     * The player just pushed the very first video frame for rendering.
     * @see android.media.MediaPlayer.OnInfoListener
     */
    public static final int MEDIA_INFO_VIDEO_RENDERING_START = 3;

    /**
     * MediaPlayer is temporarily pausing playback internally in order to
     * buffer more data.
     */
    public static final int MEDIA_INFO_BUFFERING_START = 701;

    /**
     * MediaPlayer is resuming playback after filling buffers.
     */
    public static final int MEDIA_INFO_BUFFERING_END = 702;

    /**
     * Bad interleaving means that a media has been improperly interleaved or
     * not interleaved at all, e.g has all the video samples first then all the
     * audio ones. Video is playing but a lot of disk seeks may be happening.
     */
    public static final int MEDIA_INFO_BAD_INTERLEAVING = 800;

    /**
     * The media cannot be seeked (e.g live stream)
     */
    public static final int MEDIA_INFO_NOT_SEEKABLE = 801;

    /**
     * A new set of metadata is available.
     */
    public static final int MEDIA_INFO_METADATA_UPDATE = 802;

    /**
     * Further info codes, delivered through OnInfoListener like the documented ones above.
     */
    public static final int MEDIA_INFO_VIDEO_TRACK_LAGGING = 700;
    public static final int MEDIA_INFO_NETWORK_BANDWIDTH = 703;
    public static final int MEDIA_INFO_STARTED_AS_NEXT = 2;

    public static final int MEDIA_INFO_TIMED_TEXT_ERROR = 900;
    public static final int MEDIA_INFO_UNSUPPORTED_SUBTITLE = 901;
    public static final int MEDIA_INFO_SUBTITLE_TIMED_OUT = 902;

    /**
     * Codes from 10001 up lie outside the platform MediaPlayer set. They report stages of opening
     * and decoding the stream.
     */
    public static final int MEDIA_INFO_VIDEO_ROTATION_CHANGED = 10001;
    public static final int MEDIA_INFO_AUDIO_RENDERING_START = 10002;
    public static final int MEDIA_INFO_AUDIO_DECODED_START = 10003;
    public static final int MEDIA_INFO_VIDEO_DECODED_START = 10004;
    public static final int MEDIA_INFO_OPEN_INPUT = 10005;
    public static final int MEDIA_INFO_FIND_STREAM_INFO = 10006;
    public static final int MEDIA_INFO_COMPONENT_OPEN = 10007;

    /**
     * The player just completed an accurate seek operation. Note:
     * Applications should not expect to receive this message and this should
     * not be considered a stable API. The message may be changed or completely
     * removed at any time.
     * @see android.media.MediaPlayer.OnInfoListener
     */
    public static final int MEDIA_INFO_MEDIA_ACCURATE_SEEK_COMPLETE = 10100;
    /**
     * Routes video output to this surface; setDisplay does the same through a SurfaceHolder.
     */
    public void setSurface(Surface surface);

    /**
     * Pauses playback. Call start() to resume.
     *
     * @throws IllegalStateException if the internal player engine has not been
     *                               initialized.
     */
    public void pause()  throws IllegalStateException;

    public void setOnPreparedListener(OnPreparedListener listener);
    public void setOnCompletionListener(OnCompletionListener listener);
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener);
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener);
    public void setOnVideoSizeChangedListener
            (OnVideoSizeChangedListener listener);
    public void setOnErrorListener(OnErrorListener listener);
    public void setOnInfoListener(OnInfoListener listener);
    /**
     * Sets what prepareAsync will prepare. Bad paths, missing permissions or a wrong player state
     * surface as the declared exceptions.
     */
    public void setDataSource(String path)
            throws IOException, IllegalArgumentException, SecurityException,
            IllegalStateException;

    public void setAudioStreamType(int streamtype) ;
    public void setScreenOnWhilePlaying(boolean screenOn);
    public void stop() throws IllegalStateException;
    /**
     * Returns the player to its unconfigured state so it can be reused with a new data source.
     */
    public void reset();
    /**
     * Frees the engine; the instance must not be used afterwards, and MEDIA_ERROR_SERVER_DIED
     * requires this step.
     */
    public void release();
    public void setVolume(float leftVolume, float rightVolume);
    /**
     * The position is a long in milliseconds.
     */
    public void seekTo(long msec) throws IllegalStateException;
    /**
     * Returns before preparation finishes, so start() belongs in OnPreparedListener rather than
     * directly after this call.
     */
    public void prepareAsync() throws IllegalStateException;
    public void setDisplay(SurfaceHolder sh);
    public void start()  throws IllegalStateException;
    /**
     * Gets the current playback position.
     *
     * @return the current position in milliseconds
     */
    public long getCurrentPosition();

    /**
     * Gets the duration of the file.
     *
     * @return the duration in milliseconds, if no duration is available (for
     * example, if streaming live content), -1 is returned.
     */
    public long getDuration();

    /**
     * Gets the video width.
     *
     * @return the width, or 0 if there is no video or the width has not been
     * determined yet.
     */
    public int getVideoWidth();

    /**
     * Gets the height of the video.
     *
     * @return the height, or 0 if there is no video or the width has not been
     * determined yet.
     */
    public int getVideoHeight();

    /**
     * Gets the audio session ID.
     *
     * @return the audio session ID.
     */
    public int getAudioSessionId();
    /**
     * Exposes the underlying engine, typed by T, for operations this interface does not cover.
     */
    public T getMediaPlayProxy();
    /**
     * 用于Native 播放时，直接可以得到文件的路径，此时应该返回值
     */
    public String getDataSource();
}
