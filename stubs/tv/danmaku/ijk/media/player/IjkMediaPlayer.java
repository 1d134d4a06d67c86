// Stand-in for ijkplayer (not served; native player engine that cannot run here): only the members this project calls.
package tv.danmaku.ijk.media.player;

import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;

import tv.danmaku.ijk.media.player.misc.IMediaDataSource;

/**
 * Holds what the caller sets, but there is no decoder behind it: it never plays, reports no
 * position or duration, and answers prepareAsync with an error instead of a prepared event.
 */
public class IjkMediaPlayer implements IMediaPlayer {
    public static final int IJK_LOG_DEBUG = 3;
    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_CODEC = 2;
    public static final int OPT_CATEGORY_PLAYER = 4;
    public static final int SDL_FCC_RV32 = 0x32335652;

    private String dataSource;
    private OnErrorListener onErrorListener;

    /**
     * Loads nothing here, whereas ijkplayer loads its native libraries in this call.
     */
    public static void loadLibrariesOnce(Object libLoader) {
    }

    public static void native_profileBegin(String libName) {
    }

    public static void native_setLogLevel(int level) {
    }

    /**
     * Options are dropped here, whereas ijkplayer hands them to its native player.
     */
    public void setOption(int category, String name, long value) {
    }

    public void setOption(int category, String name, String value) {
    }

    public void setDataSource(String path) {
        dataSource = path;
    }

    public void setDataSource(IMediaDataSource mediaDataSource) {
        dataSource = null;
    }

    public String getDataSource() {
        return dataSource;
    }

    public void prepareAsync() {
        final OnErrorListener listener = onErrorListener;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(IjkMediaPlayer.this, MEDIA_ERROR_UNKNOWN, 0);
                }
            });
        }
    }

    public void start() {
    }

    public void stop() {
    }

    public void pause() {
    }

    public void setScreenOnWhilePlaying(boolean screenOn) {
    }

    /**
     * Gives 0 here, unlike ijkplayer, which reports the decoded width; the height below behaves
     * the same way.
     */
    public int getVideoWidth() {
        return 0;
    }

    public int getVideoHeight() {
        return 0;
    }

    public boolean isPlaying() {
        return false;
    }

    public void seekTo(long msec) {
    }

    public long getCurrentPosition() {
        return 0;
    }

    public long getDuration() {
        return 0;
    }

    public void release() {
    }

    public void resetListeners() {
        onErrorListener = null;
    }

    public void reset() {
        dataSource = null;
    }

    public int getAudioSessionId() {
        return 0;
    }

    public void setDisplay(SurfaceHolder sh) {
    }

    public void setSurface(Surface surface) {
    }

    public void setAudioStreamType(int streamType) {
    }

    public void setVolume(float leftVolume, float rightVolume) {
    }

    /**
     * The listener is ignored, so no prepared callback ever fires, unlike ijkplayer, which stores
     * it; the setters below ignore theirs too, except the error listener.
     */
    public void setOnPreparedListener(OnPreparedListener listener) {
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
    }

    public void setLogEnabled(boolean enable) {
    }
}
