/*
 * Plays one video URL into a TextureView through an IjkSingMediaPlayer. Opening, stopping and
 * releasing the player run as messages on a background HandlerThread (PlayerHandler). Player
 * callbacks and open errors are posted back to mainHandler. startVideo records pendingUrl and
 * waits until a SurfaceTexture exists. openUrl then sets the data source, optionally through a
 * per-position MediaCacheLoader, and prepares asynchronously. playState is written on both threads
 * and gates pause, resume, seek and duration. visibleToUser and paused make shouldPausePlayback
 * defer playback into STATE_PLAY_BE_PAUSED. A delayed MSG_REPORT at half the duration starts a
 * doki upload for the video's user.
 */
package com.dalvotix.client.videorecord.ui;

import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseSupportFragment;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.media.SingMediaPlayer;
import com.zaltatro.player.cache.MediaCacheLoader;
import com.dalvotix.client.doki.DokiConstants;
import com.dalvotix.client.doki.logic.DokiTaskLogic;
import com.dalvotix.client.live.core.player.IjkSingMediaPlayer;
import com.dalvotix.client.live.model2.NativeLoadFailedEvent;
import com.dalvotix.client.mv.support.NotchUtils;
import com.dalvotix.client.service.BackgroundSerivce;
import com.dalvotix.client.videorecord.entity.VideoRecordDetailEntity;
import com.ypy.eventbus.EventBus;

import java.io.IOException;

import cn.jzvd.JZMediaSystemMute;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * mainHandler forwards its messages to the Handler.Callback handleMessage at the end, so open
 * errors and buffering reach the same hooks as player callbacks.
 */
public class VideoRecordPlayerBaseFragment<L extends BaseLogic> extends SingBaseSupportFragment<L> implements Handler.Callback, TextureView.SurfaceTextureListener {
    /**
     * 播放状态 - 闲置
     */
    public static final int STATE_IDLE = 0;
    /**
     * 播放状态 - 缓冲中
     */
    public static final int STATE_PLAY_BUFFERING_PLAYING = 3;
    /**
     * 播放状态 - 开始播放
     */
    public static final int STATE_PLAY_START = 4;
    /**
     * 播放状态 - 准备视频
     */
    public static final int STATE_PLAY_PREPARED = 5;
    /**
     * 播放状态 - 暂停播放
     */
    public static final int STATE_PLAY_PAUSE = 6;
    /**
     * 播放状态 - 播放错误
     */
    public static final int STATE_PLAY_ERROR = 7;
    /**
     * 播放状态 - 暂停准备播放
     */
    public static final int STATE_PLAY_BE_PAUSED = 8;
    /**
     * 播放状态 - 播放完成
     */
    public static final int STATE_PLAY_COMPLETION = 9;
    /**
     * 开始播放
     */
    private static final int MSG_PLAY_START = 0;
    /**
     * 关闭
     */
    private static final int MSG_STOP_STOP = 2;
    /**
     * 关闭
     */
    private static final int MSG_PAUSE_STOP = 3;
    /**
     * 主线程 - 开始缓冲
     */
    private static final int MSG_MAIN_BUFFERING = 4;
    /**
     * 主线程 - 播放错误
     */
    private static final int MSG_MAIN_ERROR = 5;

    /**
     * doki 上报
     */
    private static final int MSG_REPORT = 23;
    protected String videoUrl;
    /**
     * Last URL given to startVideo. It is kept so a later surface arrival or a resume from
     * STATE_PLAY_BE_PAUSED can start it, and stop or release does not clear it.
     */
    private String pendingUrl;
    /**
     * Attached to every report message; while null, sendReportMessage queues nothing.
     */
    protected VideoRecordDetailEntity detailEntity;
    /**
     * Created in onActivityCreated; until then the listener posts and openUrl's messages have no
     * handler to go to.
     */
    public Handler mainHandler;
    /**
     * Key into cacheTasks and the id used by buildPrecacheUrl.
     */
    protected int position;
    protected int mode;
    /**
     * 缓存 mv
     */
    private final SparseArray<MediaCacheLoader> cacheTasks = new SparseArray<>();
    /**
     * surface id
     */
    protected SurfaceTexture surfaceTexture;
    /**
     * surface
     */
    private Surface surface;
    /**
     * 播放器实例
     */
    private IjkSingMediaPlayer mediaPlayer;
    /**
     * PlayerHandler
     */
    public PlayerHandler playerHandler;
    /**
     * 当前播放状态
     */
    private int playState = STATE_IDLE;
    /**
     * Named after tag and owns the looper of playerHandler; onDestroy quits that looper.
     */
    private HandlerThread handlerThread;
    /**
     * 是否切换过,也代表是否压后台了
     */
    protected boolean paused;
    /**
     * 是否 Visible 给用
     */
    protected boolean visibleToUser = true;

    @Override
    protected void handleArguments(Bundle bundle) {

    }

    @Override
    protected void initViews(View rootView) {

    }

    @Override
    protected boolean shouldRegisterPlayer() {
        return false;
    }

    @Override
    protected L createLogic() {
        return null;
    }

    @Override
    protected void initState2() {

    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void initAdapter() {

    }

    /**
     * Both handlers are created here, so startVideo, stop and pause, which all send to
     * playerHandler, must come after this call.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        handlerThread = new HandlerThread(tag);
        handlerThread.start();
        playerHandler = new PlayerHandler(handlerThread.getLooper());
        // The no-argument Handler binds to the looper of the calling thread, here the main thread.
        mainHandler = new Handler() {
            @Override
            public void handleMessage(android.os.Message message) {
                super.handleMessage(message);
                VideoRecordPlayerBaseFragment.this.handleMessage(message);
            }
        };
    }

    /**
     * 配置播放器
     */
    protected void setupPlayer() {
        // Idempotent while a player exists. After MSG_STOP_STOP has cleared the field, the next
        // call builds a new player with fresh listeners. This replaces the no-op ones onDrawn
        // installed on the old player.
        if (mediaPlayer != null) {
            return;
        }
        mediaPlayer = new IjkSingMediaPlayer();
        // Options are applied before any data source is set. With start-on-prepared off, playback
        // only begins when the prepared listener below calls start().
        IjkMediaPlayer ijkPlayer = mediaPlayer.getIjkPlayer();
        if (ijkPlayer != null) {
            //软解
            ijkPlayer.setOption(4, "mediacodec", 0);
            ijkPlayer.setOption(4, "opensles", 0);
            ijkPlayer.setOption(4, "overlay-format", 842225234L);
            ijkPlayer.setOption(4, "framedrop", 1);
            ijkPlayer.setOption(4, "start-on-prepared", 0);
            ijkPlayer.setOption(1, "http-detect-range-support", 0);
            ijkPlayer.setOption(2, "skip_loop_filter", 0);
            ijkPlayer.setOption(4, "enable-accurate-seek", 1);
        }
        //播放器监听
        mediaPlayer.setOnCompletionListener(new SingMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(final SingMediaPlayer player) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onPlayerCompletion(player);
                    }
                });
            }
        });
        mediaPlayer.setOnPreparedListener(new SingMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(final SingMediaPlayer player) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        KGLog.d(tag, "onPrepared  what");
                        // If the page was hidden or paused while preparing, the player is left
                        // prepared but not started. resumeVideo then sees STATE_PLAY_BE_PAUSED and
                        // runs startVideo(pendingUrl) again.
                        if (shouldPausePlayback()) {
                            //停止播放控制表现层显示
                            playState = STATE_PLAY_BE_PAUSED;
                        } else {
                            player.start();
                            // The hook receives the mediaPlayer field rather than the callback's
                            // player argument.
                            onPlayerPrepared(mediaPlayer);
                        }
                    }
                });
            }
        });
        mediaPlayer.setOnErrorListener(new SingMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(final SingMediaPlayer player, final int what, final int extra) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onPlayerError(player, what, extra);
                    }
                });
                return true;
            }
        });
        mediaPlayer.setOnInfoListener(new SingMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(final SingMediaPlayer player, final int what, final int extra) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        KGLog.d(tag, "onInfo  what:" + what + "   extra:" + extra);
                        switch (what) {
                            case IjkMediaPlayer.MEDIA_INFO_BUFFERING_START:  //开始缓冲
                                KGLog.d(tag, "开始缓冲:" + what);
                                onBufferingStart(player);
                                break;
                            case IjkMediaPlayer.MEDIA_INFO_BUFFERING_END:   //停止缓冲
                                KGLog.d(tag, "停止缓冲:" + what);
                                onBufferingEnd(player);
                                break;
                            // Visibility can change between prepare and the first frame. In that
                            // case the player is paused at its first frame instead of reporting
                            // render start.
                            case IjkMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                                //视频准备渲染
                                KGLog.d(tag, "视频准备渲染:" + what);
                                KGLog.d(tag, position + "  isVisibleToUser:=" + visibleToUser + "  isPause:=" + paused);
                                if (shouldPausePlayback()) {
                                    player.pause();
                                    //停止播放
                                    playState = STATE_PLAY_BE_PAUSED;
                                } else {
                                    onRenderStart(mediaPlayer);
                                }
                                break;
                        }
                    }
                });
                return true;
            }
        });
    }

    /**
     * 清空播放器监听
     */
    protected void onDrawn() {
        // Swaps all four listeners for no-op ones so a player that is being stopped cannot drive
        // state or hooks. stopPlayback calls this before queuing the release.
        if (mediaPlayer != null) {
            mediaPlayer.setOnCompletionListener(new SingMediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(SingMediaPlayer singMediaPlayer) {

                }
            });
            mediaPlayer.setOnPreparedListener(new SingMediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(SingMediaPlayer singMediaPlayer) {

                }
            });
            mediaPlayer.setOnErrorListener(new SingMediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(SingMediaPlayer singMediaPlayer, int i, int i1) {
                    return false;
                }
            });
            mediaPlayer.setOnInfoListener(new SingMediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(SingMediaPlayer singMediaPlayer, int i, int i1) {
                    return false;
                }
            });
        }
    }

    /**
     * 播放器准备后
     */
    protected void onPlayerPrepared(SingMediaPlayer player) {
        playerHandler.removeMessages(MSG_REPORT);
        startTime = System.currentTimeMillis();
        sendReportMessage((long) (getDuration() * 0.5), detailEntity);
    }

    /**
     * Alternates between two meanings. After onPlayerPrepared, or resuming with reporting, it is a
     * timestamp. After accumulatePlayTime or onPlayerError, it is elapsed milliseconds, computed
     * as now minus that timestamp. For example, prepared at 1000 and paused at 21000 gives 20000.
     */
    private long startTime = 0;

    /**
     * 播放状态重置
     */
    protected void initState() {
        // Resets only the state; the player and surfaces are untouched.
        playState = STATE_IDLE;
    }

    /**
     * 视频开始渲染
     */
    protected void onRenderStart(SingMediaPlayer player) {
        playState = STATE_PLAY_START;
    }

    /**
     * 视频播放错误
     */
    protected void onPlayerError(SingMediaPlayer player, int what, int extra) {
        // Converts startTime to elapsed play time, as accumulatePlayTime does.
        playState = STATE_PLAY_ERROR;
        startTime = System.currentTimeMillis() - startTime;
    }

    /**
     * 播放完成
     */
    protected void onPlayerCompletion(SingMediaPlayer player) {
        // Zeroing startTime and dropping the queued report means a report scheduled for half the
        // duration is not sent once playback has completed.
        playState = STATE_PLAY_COMPLETION;
        startTime = 0;
        playerHandler.removeMessages(MSG_REPORT);
    }

    /**
     * 开始缓冲
     */
    protected void onBufferingStart(SingMediaPlayer player) {
        // Subclasses overriding the buffering hooks need to call super, because pause, resume and
        // isPlaying read the playState set here.
        playState = STATE_PLAY_BUFFERING_PLAYING;
    }

    /**
     * 缓冲完成
     */
    protected void onBufferingEnd(SingMediaPlayer player) {
        playState = STATE_PLAY_START;
    }

    /**
     * 累计播放时长
     */
    protected void accumulatePlayTime() {
        startTime = System.currentTimeMillis() - startTime;
    }

    /**
     * 计算离上报时间没多久,补充上报
     */
    protected void scheduleReport() {
        // Precondition: startTime holds elapsed milliseconds. With a 60000 ms duration, the target
        // is 30000. An elapsed time of 20000 queues the report in 10000 ms, while 30000 or more
        // queues nothing.
        long x = (long) (getDuration() * 0.5);
        if (startTime < x) {
            sendReportMessage(x - startTime, detailEntity);
        }
    }

    /**
     * 上报消息
     */
    private void sendReportMessage(long delay, VideoRecordDetailEntity detailEntity) {
        if (detailEntity == null) {
            return;
        }
        // Delay is in milliseconds on the player thread. Pausing with reporting, preparing and
        // completing all remove it by MSG_REPORT.
        Message message = playerHandler.obtainMessage();
        message.what = MSG_REPORT;
        message.obj = detailEntity;
        playerHandler.sendMessageDelayed(message, delay);
    }


    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        if (KGLog.isDebug()) {
            KGLog.i(tag, "onSurfaceTextureAvailable [" + position + "] surface:" + surface.hashCode());
        }
        if (surfaceTexture == null && !TextUtils.isEmpty(pendingUrl)) {
            //process pending url
            surfaceTexture = surface;
            startVideo(pendingUrl);
        } else {
            attachSurface(surface);
        }

        if (surfaceTexture != null && surfaceTexture != surface) {
            surfaceTexture.release();
        }
        surfaceTexture = surface;

    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        surfaceTexture = surface;
        if (KGLog.isDebug()) {
            KGLog.i(tag, "onSurfaceTextureDestroyed [" + position + "] surface:" + surface.hashCode());
        }
        // Always false, because surfaceTexture was just set to the non-null argument. The
        // TextureView therefore keeps the texture, and release() or the next available texture
        // frees it.
        return surfaceTexture == null;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    /**
     * 插入 surface
     */
    protected void attachSurface(SurfaceTexture texturer) {
        if (texturer != null && mediaPlayer != null) {
            // A fresh Surface is created per attach; the previous one is released once the
            // player has switched to the new one.
            Surface previous = surface;
            surface = new Surface(texturer);
            mediaPlayer.setSurface(surface);
            if (previous != null) {
                previous.release();
            }
            onSurfaceAttached();
        }
    }

    /**
     * 打开要播放的 url
     */
    protected boolean openUrl(String url) {
        try {
            if (mediaPlayer == null) {
                return false;
            }
            if (surface != null) {
                surface.release();
            }
            if (TextUtils.isEmpty(url)) {
                playState = STATE_PLAY_ERROR;
                return false;
            }
            surface = new Surface(surfaceTexture);
            // State becomes buffering at once on this thread. The main-thread message then makes
            // onBufferingStart run there as well, before prepare completes.
            playState = STATE_PLAY_BUFFERING_PLAYING;

            Message message = mainHandler.obtainMessage(MSG_MAIN_BUFFERING);
            message.obj = mediaPlayer;
            mainHandler.sendMessage(message);
            // The cache path is used only for http/https urls, checked case-insensitively, when
            // JZMediaSystemMute.cacheEnabled and isCacheEnabled() both hold. One loader per position is reused on reopen.
            if (JZMediaSystemMute.cacheEnabled && (url.toLowerCase().startsWith("http://") || url.toLowerCase().startsWith("https://")) && isCacheEnabled()) {
                KGLog.d(tag, "MV缓存打开");
                MediaCacheLoader cacheLoader = cacheTasks.get(position);
                if (cacheLoader == null) {
                    cacheLoader = new MediaCacheLoader(url);
                    cacheTasks.put(position, cacheLoader);
                }
                mediaPlayer.setMediaDataSource(cacheLoader.createMediaSource());
            } else {
                KGLog.d(tag, "MV缓存关闭");
                KGLog.d(tag, "MV缓存关闭");
                mediaPlayer.setDataSource(url);
            }
            mediaPlayer.setSurface(surface);
            mediaPlayer.prepareAsync();
            return true;
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
            EventBus.getDefault().post(new NativeLoadFailedEvent());
            playState = STATE_PLAY_ERROR;
            Message message = mainHandler.obtainMessage(MSG_MAIN_ERROR);
            message.obj = mediaPlayer;
            message.arg1 = -1004;
            message.arg2 = 1;
            mainHandler.sendMessage(message);
            return false;
        } catch (IOException | IllegalStateException e) {
            e.printStackTrace();
            playState = STATE_PLAY_ERROR;
            Message message = mainHandler.obtainMessage(MSG_MAIN_ERROR);
            message.obj = mediaPlayer;
            message.arg1 = -1004;
            message.arg2 = 1;
            mainHandler.sendMessage(message);
            return false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
        visibleToUser = false;
        KGLog.d(tag, position + " onPause 播放状态：" + playState);
        pauseVideo(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        visibleToUser = true;
        paused = false;
        if (KGLog.isDebug()) {
            KGLog.d(tag, position + " onResume 播放状态：" + playState);
        }
        resumeVideo(false);
    }

    @Override
    public void onDestroy() {
        KGLog.d(tag, position + " onDestroy start hashCode  " + hashCode());
        paused = true;
        visibleToUser = false;
        release();
        playState = STATE_IDLE;
        super.onDestroy();
        mainHandler.removeCallbacksAndMessages(null);
        if (playerHandler != null && playerHandler.getLooper() != null) {
            playerHandler.getLooper().quitSafely();
        }
    }

    /**
     * Only clears visibleToUser; the argument is used for logging alone.
     */
    public void onPageSelected(int position) {
        if (KGLog.isDebug()) {
            KGLog.d(tag, this.position + "  isVisibleToUser onPageSelected:= " + position);
        }
        visibleToUser = false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        KGLog.d(tag, this.position + "  isVisibleToUser setUserVisibleHint:= " + isVisibleToUser);
        if (!isAdded()) {
            return;
        }
        visibleToUser = isVisibleToUser;
        if (!visibleToUser) {
            stopVideo();
        }
    }

    /**
     * 开始onSurfaceAvailable处理播放，否则surfaceTexture参数为空后续出异常
     */
    public void startVideo(String url) {
        pendingUrl = url;
        if (surfaceTexture == null) {
            return;
        }
        KGLog.d(tag, "startVideo: " + position);
        // The player is built on the main thread before the open is queued, so attachSurface from
        // a later texture callback finds it.
        setupPlayer();
        if (shouldPausePlayback()) {
            playState = STATE_PLAY_BE_PAUSED;
            return;
        }
        // what 0 is MSG_PLAY_START; the URL travels in obj.
        playerHandler.sendMessage(playerHandler.obtainMessage(0, url));
    }

    /**
     * 关闭视频
     */
    public void stopVideo() {
        stopPlayback();
    }

    /**
     * The starting state is captured only for logging. A release is queued only when a player
     * exists and the state is not idle, so a second call sees STATE_IDLE and queues nothing more.
     * The state ends idle in every case.
     */
    private void stopPlayback() {
        int startState = getPlayState();
        KGLog.d(tag, position + "  stop(): " + startState);
        onDrawn(); // 移除所有PlayListener
        if (mediaPlayer != null && playState != STATE_IDLE) {
            playState = STATE_IDLE;
            playerHandler.sendMessage(playerHandler.obtainMessage(MSG_STOP_STOP, startState, 0));
            //中断缓存任务
            removeCachedTask();
        }
        playState = STATE_IDLE;
    }

    /**
     * 释放界面和播放器
     */
    public void release() {
        paused = true;
        visibleToUser = false;
        KGLog.d(tag, "release () : " + playState);
        stopPlayback();
        if (surface != null) {
            surface.release();
            surface = null;
        }
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
    }

    /**
     * Sets STATE_PLAY_PREPARED, which isPlaying, pauseVideo and seekTo treat the same as
     * STATE_PLAY_START.
     */
    protected void setPlayStateStarted() {
        playState = STATE_PLAY_PREPARED;
    }

    /**
     * Both playState and the player must agree, so buffering, paused and deferred states all count
     * as not playing.
     */
    public boolean isPlaying() {
        return mediaPlayer != null && (getPlayState() == STATE_PLAY_PREPARED || getPlayState() == STATE_PLAY_START) && mediaPlayer.isPlaying();
    }

    /**
     * 恢复视频播放
     */
    public boolean resumeVideo(boolean isNeedPeport) {
        if (!isAdded()) {
            return false;
        }
        if (mediaPlayer != null && (getPlayState() == STATE_PLAY_PAUSE || getPlayState() == STATE_PLAY_START || getPlayState() == STATE_PLAY_BE_PAUSED)) {
            if (getPlayState() == STATE_PLAY_BE_PAUSED) {
                startVideo(pendingUrl);
                scheduleReport();
                return true;
            }
            if (!mediaPlayer.isPlaying()) {
                mediaPlayer.start();
                setPlayStateStarted();
                KGLog.d(tag, "startState 1");
                if (isNeedPeport) {
                    scheduleReport();
                    // Turns elapsed time back into a timestamp. For example, 20000 elapsed at
                    // clock 50000 gives 30000, so now minus startTime keeps adding up total play
                    // time.
                    startTime = System.currentTimeMillis() - startTime;
                }
                return true;
            }
        }
        return false;

    }

    /**
     * 暂停视频
     */
    public void pauseVideo(boolean isNeedPeport) {
        if (!isAdded()) {
            KGLog.d(tag, "pauseVideo isAdded");
            return;
        }
        if (mediaPlayer != null && (getPlayState() == STATE_PLAY_PREPARED || getPlayState() == STATE_PLAY_START || getPlayState() == STATE_PLAY_BUFFERING_PLAYING)) {
            if (getPlayState() == STATE_PLAY_BUFFERING_PLAYING) {
                playState = STATE_PLAY_BE_PAUSED;
                playerHandler.sendMessage(playerHandler.obtainMessage(MSG_PAUSE_STOP));
                return;
            }
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                playState = STATE_PLAY_PAUSE;
                if (isNeedPeport) {
                    playerHandler.removeMessages(MSG_REPORT);
                    accumulatePlayTime();
                }
            } else {
                KGLog.d(tag, "pauseVideo:isPlaying");
            }
        } else {
            KGLog.d(tag, "pauseVideo:" + getPlayState());
        }
    }

    /**
     * 跳转到指定位置并播放
     */
    public boolean seekTo(long seektime) {
        if (!isAdded()) {
            return false;
        }
        if (mediaPlayer != null && (getPlayState() == STATE_PLAY_PREPARED || getPlayState() == STATE_PLAY_PAUSE || getPlayState() == STATE_PLAY_START)) {
            mediaPlayer.start();
            mediaPlayer.seekTo(seektime);
            setPlayStateStarted();
            KGLog.d(tag, "startState 2");
            onPlayStarted();
            return true;
        }
        return false;
    }

    /**
     * Returns 0 when detached, without a player, idle or in error; this value drives the report
     * delay.
     */
    public long getDuration() {
        if (!isAdded()) {
            return 0;
        }
        if (mediaPlayer != null && getPlayState() != STATE_IDLE && getPlayState() != STATE_PLAY_ERROR) {
            return mediaPlayer.getDuration();
        }
        return 0;
    }

    public long getCurrentPosition() {
        if (!isAdded()) {
            return 0;
        }
        if (mediaPlayer != null && getPlayState() != STATE_IDLE && getPlayState() != STATE_PLAY_ERROR) {
            return mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    public int getPlayState() {
        return playState;
    }

    /**
     * 播放线程.
     */
    public class PlayerHandler extends Handler {
        public PlayerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_REPORT: {
                    VideoRecordDetailEntity detailEntity = (VideoRecordDetailEntity) msg.obj;
                    if (detailEntity == null) {
                        return;
                    }
                    if (detailEntity.getUser() == null){
                        return;
                    }
                    // The user is already known non-null here, so only a non-positive id reaches
                    // the log branch.
                    if (detailEntity.getUser() != null && detailEntity.getUser().getId() > 0) {
                        BackgroundSerivce.startDokiUploadTask(getContext(), detailEntity.getUser().getId(), DokiConstants.REPORT_TYPE_PLAY, "");
                    } else {
                        KGLog.d(DokiTaskLogic.TAG, "doki上报 MVDetailEntity is null");
                    }
                    break;
                }
                case MSG_PLAY_START:
                    if (msg.obj instanceof String) {
                        String url = (String) msg.obj;
                        // A stop queued just before this start may have released the player.
                        setupPlayer();
                        openUrl(url);
                    }
                    break;
                // Stops without releasing, so the player object stays for a later reopen.
                case MSG_PAUSE_STOP: {
                    mediaPlayer.stop();
                    break;
                }
                // Releases the player and clears the field from this thread; the next setupPlayer
                // creates a new one.
                case MSG_STOP_STOP: {
                    int startState = msg.arg1;
                    KGLog.d(tag, position + "  stop mediaPlayer start" + startState);
                    mediaPlayer.release();
                    KGLog.d(tag, position + "  stop release end" + startState);
                    mediaPlayer = null;
                    break;
                }
            }
        }
    }

    /**
     * 取消缓存任务
     */
    private void removeCachedTask() {
        MediaCacheLoader cacheLoader = cacheTasks.get(position);
        if (cacheLoader != null) {
            cacheLoader.interrupt();
            cacheTasks.remove(position);
        }
    }

    /**
     * 预缓存当前位置的视频
     */
    public void precache() {
        if (!JZMediaSystemMute.cacheEnabled || !isCacheEnabled() || position <= 0) {
            return;
        }
        KGLog.d(tag, "预缓存：" + position);
        MediaCacheLoader cacheLoader = cacheTasks.get(position);
        if (cacheLoader != null) {
            return;
        }
        try {
            String nextUrl = buildPrecacheUrl();
            MediaCacheLoader task = new MediaCacheLoader(nextUrl);
            cacheTasks.put(position, task);
            task.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Subclass switch; caching also needs JZMediaSystemMute.cacheEnabled.
     */
    public boolean isCacheEnabled() {
        return true;
    }


    /**
     * For position 42 this gives buildMvPlayUrl("42") followed by "&videorecord=precache".
     */
    private String buildPrecacheUrl() {
        String videoUrl = NotchUtils.buildMvPlayUrl(String.valueOf(position));

        return videoUrl + "&videorecord=precache";
    }

    /**
     * 逻辑回调
     */
    @Override
    public void onLogicCallback(LogicResult logicResult, int priority) {

    }

    protected void onPlayStarted() {

    }

    protected void onSurfaceAttached() {

    }

    /**
     * True from onPause until onResume, or while hidden. Checked when starting, on prepare and on
     * first frame.
     */
    protected boolean shouldPausePlayback() {
        return !visibleToUser || paused;
    }

    /**
     * 消息处理
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_MAIN_BUFFERING:
                if (msg.obj instanceof IjkSingMediaPlayer) {
                    onBufferingStart((IjkSingMediaPlayer) msg.obj);
                }
                break;
            case MSG_MAIN_ERROR:
                if (msg.obj instanceof IjkSingMediaPlayer) {
                    onPlayerError((IjkSingMediaPlayer) msg.obj, msg.arg1, msg.arg2);
                }
                break;
        }
        return false;
    }
}
