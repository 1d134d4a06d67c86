/*
 * Plays one vlog video inside a fragment, using a media player driven from a background handler
 * thread and drawn onto a TextureView surface. startVideo2 saves the url and waits for a surface
 * texture, builds the player and queues HANDLER_START, and openVideo on the player thread sets the
 * data source (through a per-position cache loader or the plain url) and prepares asynchronously.
 * Player listeners and openVideo hand their results to mainHandler, so the int state field and the
 * on* hooks mostly change on the main thread. Lifecycle calls and VlogPlayStateEvent pause, resume
 * or stop playback, and every stop or release is queued to the player thread. Play results are
 * reported as BI events, and onActivityCreated must run first because it creates both handlers.
 */
package com.dalvotix.client.vlog.play;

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
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.jalratia.wsing.base.SingBaseSupportFragment;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.media.SingMediaPlayer;
import com.zaltatro.player.cache.MediaCacheLoader;
import com.dalvotix.client.doki.DokiConstants;
import com.dalvotix.client.doki.logic.DokiTaskLogic;
import com.dalvotix.client.live.core.player.IjkSingMediaPlayer;
import com.dalvotix.client.live.model2.NativeLoadFailedEvent;
import com.dalvotix.client.service.BackgroundSerivce;
import com.dalvotix.client.ums.BiDataReportUtil;
import com.dalvotix.client.vlog.VlogEntity;
import com.ypy.eventbus.EventBus;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Because createLogic returns null, there is no logic object unless a subclass overrides it; the
 * Handler.Callback side is fed by mainHandler and the SurfaceTextureListener side by a
 * TextureView.
 */
public class VlogPlayerBaseFragment<L extends BaseLogic> extends SingBaseSupportFragment<L> implements Handler.Callback, TextureView.SurfaceTextureListener {

    /**
     * Starts true; this flag and isPaused are the only inputs of shouldPause in this class.
     */
    protected boolean isVisible = true;//当前View是否可见
    protected boolean isPaused;
    protected String extraInfo;
    /**
     * Last path given to startVideo2, kept so playback can begin once a surface arrives, or
     * restart from STATE_BUFFERING_PAUSED.
     */
    private String url;
    /**
     * Built in onActivityCreated; it delivers MSG_PREPARE, MSG_ERROR and every listener callback
     * on the main thread.
     */
    public Handler mainHandler;
    /**
     * While this is null, startVideo2 only stores the url and returns.
     */
    protected SurfaceTexture surfaceTexture;
    /**
     * Runs on handlerThread, so opening, stopping and releasing the player happen off the main
     * thread.
     */
    public PlayerHandler playerHandler;

    /**
     * Non-static so it can reach the fragment's player, surface and state fields; it handles the
     * HANDLER_* codes on the player thread.
     */
    public class PlayerHandler extends Handler {

        public PlayerHandler(Looper looper) {
            super(looper);
        }


        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLER_START:
                    // A message whose obj is not a String is dropped without opening anything.
                    if (msg.obj instanceof String) {
                        String url = (String) msg.obj;
                        openVideo(url);
                    }
                    break;
                case HANDLER_REPORT_IJK:
                    // Starts an upload task only for a user id above 0; a null entity or user ends
                    // handling with no task.
                    VlogEntity curShowEntity = (VlogEntity) msg.obj;

                    if (curShowEntity == null) {
                        return;
                    }
                    if (curShowEntity.getUser() == null) {
                        return;
                    }

                    if (curShowEntity.getUser() != null && curShowEntity.getUser().getId() > 0)
                        BackgroundSerivce.startDokiUploadTask(getContext(), curShowEntity.getUser().getId(), DokiConstants.UPLOAD_TYPE, "");
                    else
                        KGLog.d(DokiTaskLogic.TAG, "doki上报 MVDetailEntity is null");
                    break;
                case HANDLER_STOP:
                    KGLog.d("ssefwww", "  HANDLER_STOP");
                    // The player object is kept; pauseVideo2 has already set
                    // STATE_BUFFERING_PAUSED, so resumeVideo2 later goes through startVideo2.
                    mediaPlayer.stop();
                    break;
                case HANDLER_RELEASE:
                    // arg1 holds the state stopPlayer captured before resetting it to STATE_IDLE,
                    // and it is used only in logs.
                    int state = msg.arg1;
                    KGLog.d(tag, position + "  stop mediaPlayer start" + state);
                    KGLog.d("音频焦点 initMediaPlayer()  mediaPlayer.release()");
                    mediaPlayer.release();
                    KGLog.d(tag, position + "  stop release end" + state);
                    // Clearing the field lets the next initMediaPlayer2 build a fresh player
                    // instead of returning early.
                    mediaPlayer = null;
                    KGLog.d("ssefwww", "  HANDLER_RELEASE");
                    reportPlayState("被终止");
                    break;
            }

        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        handlerThread = new HandlerThread(tag);
        // The thread must be started before getLooper, which waits until the looper exists.
        handlerThread.start();
        playerHandler = new VlogPlayerBaseFragment.PlayerHandler(handlerThread.getLooper());
        // The no-argument Handler binds to the looper of the calling thread, which is the main
        // thread for this lifecycle callback.
        mainHandler = new Handler() {
            //定义处理消息的方法
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Sends every main-thread message through the single Handler.Callback, so prepare
                // and error handling keep the order they were sent in.
                VlogPlayerBaseFragment.this.handleMessage(msg);
            }
        };
    }

    protected VlogEntity vlogEntity;
    /**
     * Holds one of the STATE_* constants and decides which control calls are allowed.
     */
    protected int state;

    /**
     * Sends a "play" BI event with the outcome text; it returns without reporting when the context
     * is not a SingBaseCompatActivity or vlogEntity is null, and LinkedHashMap keeps the keys in
     * insertion order.
     */
    public void reportPlayState(String finish) {
        if (!(getContext() instanceof SingBaseCompatActivity)) {
            return;
        }
        if (vlogEntity == null) {
            return;
        }

        Map<String, Object> params = new LinkedHashMap<>();
        //来源
        params.put("fo", getPagePath());
        params.put("state", finish);
        //自动手动
        params.put("type", "手动");
        //id
        params.put("mvid", String.valueOf(vlogEntity.getPid()));
        //时长
        params.put("duration", vlogEntity.getDuration() / 1000);
        //标题
        params.put("kw1", vlogEntity.getTitle());
        //来源类型
        params.put("sty", "vlog");

        if (KGLog.isDebug()) {
            KGLog.d(tag, finish + "onEnd MV :  " + params.toString());
        }
        BiDataReportUtil.reportActionWithParams("4", "play", params);
    }

    @Override
    protected L createLogic() {
        return null;
    }

    @Override
    protected void initState2() {

    }

    @Override
    protected void initViews(View rootView) {

    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void initAdapter() {

    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void handleArguments(Bundle bundle) {

    }


    @Override
    protected boolean shouldRegisterPlayer() {
        return false;
    }

    @Override
    public void onLogicCallback(LogicResult logicResult, int i) {

    }

    /**********
     * 播放器相关
     */
    private static final int HANDLER_START = 0;
    private static final int HANDLER_RELEASE = 2;
    private static final int HANDLER_STOP = 3;
    private static final int HANDLER_REPORT_IJK = 23;

    /**
     * Created lazily by initMediaPlayer2 and set to null by HANDLER_RELEASE.
     */
    private IjkSingMediaPlayer mediaPlayer;
    private HandlerThread handlerThread;
    /**
     * Key into cacheMap, so each position owns at most one cache loader.
     */
    protected int position;
    /**
     * Wraps surfaceTexture; the previous Surface is released before each replacement.
     */
    private Surface surface;
    /**
     * Loaders made by preloadCache or openVideo are reused for the same position, and
     * releaseMediaCache interrupts and removes them.
     */
    private final SparseArray<MediaCacheLoader> cacheMap = new SparseArray<>();

    /**
     * 初始化播放器
     */
    protected void initMediaPlayer2() {
        KGLog.d("音频焦点 initMediaPlayer()  开始");
        // Idempotent, so the options and listeners below are applied once per player instance.
        if (mediaPlayer != null) return;
        mediaPlayer = new IjkSingMediaPlayer();
        KGLog.d("音频焦点 initMediaPlayer()  mediaPlayer  new了");
        IjkMediaPlayer ijkMediaPlayer = mediaPlayer.getIjkPlayer();
        if (ijkMediaPlayer != null) {
            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 0);
            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "opensles", 0);
            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "overlay-format", IjkMediaPlayer.SDL_FCC_RV32);
            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 1);
            // With start-on-prepared off, the player waits for the explicit start in the prepared
            // listener, which can hold it back while hidden.
            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 0);

            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "http-detect-range-support", 0);

            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", 0);

            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "enable-accurate-seek", 1);
        }

        //添加监听
        mediaPlayer.setOnCompletionListener(new SingMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(final SingMediaPlayer player) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        KGLog.d(tag, "onCompletion  what");
                        VlogPlayerBaseFragment.this.onPlayerCompletion(player);
                        //==播放完成
                        reportPlayState("完整播放");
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
                        // Prepared while hidden or paused: it does not start and marks
                        // STATE_BUFFERING_PAUSED, so resumeVideo2 restarts through startVideo2.
                        if (shouldPause()) {
                            state = STATE_BUFFERING_PAUSED;
                        } else {
                            player.start();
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
                        KGLog.d(tag, "onError  what" + what);
                        VlogPlayerBaseFragment.this.onPlayerError(player, what, extra);
                        reportPlayState("播放错误");
                    }
                });
                // Returning true marks the error as handled by this listener.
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
                            // These are the standard MediaPlayer info codes: 3 is the first video
                            // frame rendered, and 701 and 702 are the start and end of buffering.
                            case 3:
                                KGLog.d(tag, "视频准备渲染:" + what);
                                KGLog.d(tag, position + "  isVisibleToUser:=" + isVisible + "  isPause:=" + isPaused);
                                // Rendering began while hidden, so it pauses at once and leaves a
                                // state that resumeVideo2 turns into a fresh start.
                                if (shouldPause()) {
                                    player.pause();
                                    state = STATE_BUFFERING_PAUSED;
                                } else {
                                    onVideoRenderStart(mediaPlayer);
                                }
                                break;
                            case 701:
                                KGLog.d(tag, "开始缓冲:" + what);
                                onBufferingStart(player);
                                break;
                            case 702:
                                KGLog.d(tag, "停止缓冲:" + what);
                                onBufferingEnd(player);
                                break;
                        }
                    }
                });
                return true;
            }
        });
    }

    /**
     * Called by stopPlayer before release is queued; it swaps all four listeners for no-ops so
     * late callbacks from the stopping player post nothing to the fragment.
     */
    protected void onDrawn() {
        if (mediaPlayer != null) {
            mediaPlayer.setOnCompletionListener(new SingMediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(SingMediaPlayer player) {

                }
            });
            mediaPlayer.setOnPreparedListener(new SingMediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(SingMediaPlayer player) {
                }
            });
            mediaPlayer.setOnErrorListener(new SingMediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(SingMediaPlayer player, int what, int extra) {
                    return false;
                }
            });
            mediaPlayer.setOnInfoListener(new SingMediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(SingMediaPlayer player, int what, int extra) {
                    return false;
                }
            });
        }
    }

    //当准备播放器(异步调用prepareAsync()方法)后的回调
    protected void onPlayerPrepared(SingMediaPlayer player) {
        // Drops any pending report message and records the wall-clock start in milliseconds in
        // playStartTime.
        playerHandler.removeMessages(HANDLER_REPORT_IJK);
        playStartTime = System.currentTimeMillis();
        getDuration();
    }

    //初始化状态
    protected void initState() {
        state = STATE_IDLE;
    }

    //视频渲染开始
    protected void onVideoRenderStart(SingMediaPlayer player) {
        state = STATE_PLAYING;
    }

    //播放出错
    protected void onPlayerError(SingMediaPlayer player, int what, int extra) {
        state = STATE_ERROR;
        // playStartTime changes from a start timestamp to elapsed time: started at 1,000,000 and
        // failing at 1,012,500 leaves 12,500.
        playStartTime = System.currentTimeMillis() - playStartTime;
        releaseMediaCache();
    }

    //播放结束
    protected void onPlayerCompletion(SingMediaPlayer player) {
        state = STATE_AUTO_COMPLETE;
        // Completion resets the timer to 0 rather than storing elapsed time.
        playStartTime = 0;
        playerHandler.removeMessages(HANDLER_REPORT_IJK);
    }

    //缓冲开始
    protected void onBufferingStart(SingMediaPlayer player) {
        state = STATE_BUFFERING;
    }

    //缓冲结束
    protected void onBufferingEnd(SingMediaPlayer player) {
        state = STATE_PLAYING;
    }

    /**
     * Holds either a start timestamp or an elapsed duration, depending on which method wrote it
     * last.
     */
    private long playStartTime = 0L;

    protected void updatePlayedTime() {
        // Same subtraction as onPlayerError; pauseVideo2 calls it only when isSeek is true.
        playStartTime = System.currentTimeMillis() - playStartTime;
    }

    //同步并更新duration
    protected void syncDuration() {
        getDuration();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        if (KGLog.isDebug()) {
            KGLog.i(tag, "onSurfaceTextureAvailable [" + position + "] surface:" + surfaceTexture.hashCode());
        }
        // The first surface with a pending url starts playback; any other surface is bound to the
        // existing player by attachSurface.
        if (this.surfaceTexture == null && !TextUtils.isEmpty(url)) {//new 一个surface旧surface后 之前回收了所以等同于null
            this.surfaceTexture = surfaceTexture;
            startVideo2(url);
        } else {
            attachSurface(surfaceTexture);
        }
        // Set in both branches so the field always holds the latest texture.
        this.surfaceTexture = surfaceTexture;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // The field has just taken the texture passed in, so the result is false for a non-null
        // texture: TextureView keeps it, and releaseResources releases it later.
        this.surfaceTexture = surfaceTexture;
        if (KGLog.isDebug()) {
            KGLog.i(tag, "onSurfaceTextureDestroyed [" + position + "] surface:" + surfaceTexture.hashCode());
        }
        return this.surfaceTexture == null;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    //surface重新创建 需要绑定到播放器
    protected void attachSurface(SurfaceTexture surfaceTexture) {
        // Does nothing unless both the texture and the player exist; otherwise it swaps in a new
        // Surface and runs the onSurfaceReady hook.
        if (surfaceTexture != null && mediaPlayer != null) {
            if (surface != null) {
                surface.release();
            }
            surface = new Surface(surfaceTexture);
            mediaPlayer.setSurface(surface);
            onSurfaceReady();
        }
    }

    //默认不做处理
    public boolean isPermissionGranted() {
        return true;
    }

    /**
     * Runs on the player thread through HANDLER_START; it returns false when there is no player,
     * when the url is empty (state becomes STATE_ERROR), or after a caught failure.
     */
    protected boolean openVideo(String url) {
        try {
            if (mediaPlayer == null) {
                return false;
            }
            if (surface != null) {
                surface.release();
            }
            if (TextUtils.isEmpty(url)) {
                state = STATE_ERROR;
                return false;
            }
            // Made from the current surfaceTexture; the old Surface was released above, before the
            // url check.
            surface = new Surface(surfaceTexture);
            state = STATE_BUFFERING;
            // onBufferingStart must run on the main thread, so it is posted there instead of being
            // called here.
            Message msg = mainHandler.obtainMessage(MSG_PREPARE);//切换到UI线程
            msg.obj = mediaPlayer;
            mainHandler.sendMessage(msg);
            KGLog.d(tag, "isOpenMvCache:" + cn.jzvd.JZMediaSystemMute.cacheEnabled);
            KGLog.d(tag, "url.toLowerCase().startsWith(\"http://\"):" + url.toLowerCase().startsWith("http://"));
            KGLog.d(tag, "url.toLowerCase().startsWith(\"https://\"):" + url.toLowerCase().startsWith("https://"));
            KGLog.d(tag, "isPermission():" + isPermissionGranted());
            if (cn.jzvd.JZMediaSystemMute.cacheEnabled && (url.toLowerCase().startsWith("http://") || url.toLowerCase().startsWith("https://")) && isPermissionGranted()) {
                KGLog.d(tag, "MV缓存打开");
                MediaCacheLoader loader = cacheMap.get(position);
                if (loader == null) {
                    loader = new MediaCacheLoader(url);
                    cacheMap.put(position, loader);
                }
                mediaPlayer.setMediaDataSource(loader.createMediaSource());
            } else {
                KGLog.d(tag, "MV缓存关闭");
                mediaPlayer.setDataSource(url);
            }
            mediaPlayer.setSurface(surface);
            // Returns at once; the prepared listener then starts playback or marks
            // STATE_BUFFERING_PAUSED.
            mediaPlayer.prepareAsync();//异步准备
            return true;
        } catch (UnsatisfiedLinkError e) {
            //加载so库失败
            e.printStackTrace();
            EventBus.getDefault().post(new NativeLoadFailedEvent());
            state = STATE_ERROR;
            Message msg = mainHandler.obtainMessage(MSG_ERROR);
            msg.obj = mediaPlayer;
            // -1004 is MediaPlayer's IO error code, and MSG_ERROR passes it to onPlayerError as
            // what, with arg2 as extra.
            msg.arg1 = -1004;
            msg.arg2 = 1;
            mainHandler.sendMessage(msg); //主线程调用error
        } catch (IOException | IllegalStateException e) {
            e.printStackTrace();
            state = STATE_ERROR;
            Message msg = mainHandler.obtainMessage(MSG_ERROR);
            msg.obj = mediaPlayer;
            msg.arg1 = -1004;
            msg.arg2 = 1;
            mainHandler.sendMessage(msg); //主线程调用error
        }
        // Reached only after one of the caught failures.
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        handlePause();
    }

    /**
     * Marks the fragment hidden and paused; inside VlogPlayerActivity with toReply set, it skips a
     * single pause and clears the flag.
     */
    private void handlePause() {
        isPaused = true;
        isVisible = false;
        KGLog.d(tag, position + " onPause 播放状态：" + state);
        if (getActivity() instanceof VlogPlayerActivity) {
            if (!((VlogPlayerActivity) getActivity()).toReply) {
                pauseVideo2(false);
            } else {
                ((VlogPlayerActivity) getActivity()).setToReply(false);
            }
        } else {
            pauseVideo2(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        handleResume();
    }

    /**
     * Clears both flags before resumeVideo2, so the restart path in startVideo2 no longer sees
     * shouldPause as true.
     */
    private void handleResume() {
        isVisible = true;
        isPaused = false;
        if (KGLog.isDebug())
            KGLog.d(tag, position + " onResume 播放状态：" + state);
        KGLog.d("音频焦点 onResume():" + mediaPlayer);
        resumeVideo2(false);
        KGLog.d("音频焦点 resumeVideo() end");
    }

    /**
     * State 0 resumes and 1 pauses; any other value is ignored.
     */
    public void onEventMainThread(VlogPlayStateEvent vlogPlayStateEvent) {
        switch (vlogPlayStateEvent.getState()) {
            case 0:
                handleResume();
                break;
            case 1:
                handlePause();
                break;
        }
    }

    @Override
    public void onDestroy() {
        KGLog.d(tag, position + " onDestroy start hashCode  " + hashCode());
        isPaused = true;
        isVisible = false;
        // Queues the release while playerHandler is still alive; quitSafely below lets messages
        // already queued run before the looper ends, and mainHandler's pending messages are
        // dropped.
        releaseResources();
        state = STATE_IDLE;
        super.onDestroy();
        mainHandler.removeCallbacksAndMessages(null);
        if (playerHandler != null && playerHandler.getLooper() != null)
            playerHandler.getLooper().quitSafely();
    }

    /**
     * Only marks the fragment hidden, without stopping playback; the argument is used only in the
     * log.
     */
    public void onPageSelected(int position) {
        if (KGLog.isDebug()) KGLog.d(tag, this.position + "  isVisibleToUser onPageSelected:= " + position);
        isVisible = false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        KGLog.d(tag, position + "  isVisibleToUser setUserVisibleHint:= " + isVisibleToUser);
        // Before the fragment is added, the hint is passed to super only and the flag is left
        // alone.
        if (!isAdded()) return;
        this.isVisible = isVisibleToUser;
        if (!isVisible) {
            // Becoming invisible stops and releases the player, unlike onPause, which only pauses
            // it.
            stopVideo();
        }
    }

    /**
     * 对外的 播放器控制
     */
    public void startVideo2(String path) {//此时不一定创建surface
        // The url is saved even without a surface, so onSurfaceTextureAvailable can start it
        // later.
        this.url = path;
        if (surfaceTexture == null) return;
        KGLog.d(tag, "startVideo: " + this.position);
        initMediaPlayer2();
        if (shouldPause()) {
            state = STATE_BUFFERING_PAUSED;
        } else {
            // Opening goes to the player thread; the player itself was created above, on the
            // calling thread.
            playerHandler.sendMessage(playerHandler.obtainMessage(HANDLER_START, path));
        }
    }

    public void stopVideo() {
        stopPlayer();
    }

    private void stopPlayer() {
        // Captured before state is reset, then sent as arg1 with the release message.
        int state = getState2();
        KGLog.d(tag, position + "  stop(): " + state);
        onDrawn();
        // The release is queued only when a player exists and state is not STATE_IDLE, so repeated
        // stops queue it once.
        if (mediaPlayer != null && this.state != STATE_IDLE) {
            this.state = STATE_IDLE;
            playerHandler.sendMessage(playerHandler.obtainMessage(HANDLER_RELEASE, state, 0));
            releaseMediaCache();
        }
        this.state = STATE_IDLE;
    }

    /**
     * Stops the player and then frees the Surface and the texture; a later surface callback starts
     * from a null texture again.
     */
    public void releaseResources() {
        isPaused = true;
        isVisible = false;
        KGLog.d(tag, "release () : " + state);
        stopPlayer();
        if (surface != null) {
            surface.release();
            surface = null;
        }
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
    }

    protected void onSurfaceReady() {//请覆盖这个方法
    }

    protected void setPlayingState() {
        state = STATE_STARTED;
    }

    protected void onSeekComplete() {//请覆盖这个方法
    }

    protected void onStartPlaying() {//请覆盖这个方法
    }


    ///////   播放器控制
    public boolean isPlaying() {
        // Needs both the fragment's state and the player to agree that playback is running.
        return mediaPlayer != null && (getState2() == STATE_STARTED || getState2() == STATE_PLAYING) && mediaPlayer.isPlaying();
    }

    //恢复播放
    public boolean resumeVideo2(boolean isSeek) {
        KGLog.d("音频焦点 resumeVideo()方法进入");
        if (!isAdded()) {
            KGLog.d("音频焦点 isAdded()" + isAdded());
            return false;
        }
        KGLog.d("音频焦点 getState()" + getState2());
        KGLog.d("音频焦点 mediaPlayer=" + mediaPlayer);
        // Returns true only when it restarted or started playback; STATE_BUFFERING_PAUSED means
        // start was never called, so the video is opened again through startVideo2.
        if (mediaPlayer != null && (getState2() == STATE_PAUSE || getState2() == STATE_PLAYING || getState2() == STATE_BUFFERING_PAUSED)) {
            if (getState2() == STATE_BUFFERING_PAUSED) {
                //准备完成前被暂停 重新开始播放
                startVideo2(url);
                syncDuration();
                KGLog.d("音频焦点 startVideo()");
                return true;
            }
            if (!mediaPlayer.isPlaying()) {
                mediaPlayer.start();
                setPlayingState();
                KGLog.d("音频焦点  mediaPlayer.start()");
                KGLog.d(tag, "startState 1");
                onStartPlaying();
                if (isSeek)
                    syncDuration();
                return true;
            }
        }
        KGLog.d("音频焦点 resumeVideo()方法结束");
        return false;
    }

    //暂停播放   缓冲时是不能暂停  可以停止
    public void pauseVideo2(boolean isSeek) {
        if (!isAdded()) {
            KGLog.d(tag, "pauseVideo isAdded");
            return;
        }
        if (mediaPlayer != null && (getState2() == STATE_STARTED || getState2() == STATE_PLAYING || getState2() == STATE_BUFFERING)) {
            if (getState2() == STATE_BUFFERING) {
                this.state = STATE_BUFFERING_PAUSED;
                playerHandler.sendMessage(playerHandler.obtainMessage(HANDLER_STOP));
                return;
            }
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                KGLog.d("音频焦点 子类 pauseVideo():  mediaPlayer.pause()");
                state = STATE_PAUSE;
                if (isSeek)
                    updatePlayedTime();
            } else {
                KGLog.d(tag, "pauseVideo:isPlaying");
            }
        } else {
            KGLog.d(tag, "pauseVideo:" + getState2());
        }
    }

    //seek 进度
    public boolean seekVideo(long time) {
        if (!isAdded()) return false;
        if (mediaPlayer != null && (getState2() == STATE_STARTED || getState2() == STATE_PAUSE || getState2() == STATE_PLAYING)) {
            mediaPlayer.start();
            mediaPlayer.seekTo(time);
            setPlayingState();
            KGLog.d(tag, "startState 2");
            onSeekComplete();
            return true;
        }
        return false;
    }

    //获取总时长
    public long getDuration() {
        // Returns 0 when the fragment is not added, there is no player, or state is STATE_IDLE or
        // STATE_ERROR, so the player is never queried in those states.
        if (!isAdded()) return 0;
        if (mediaPlayer != null && getState2() != STATE_IDLE && getState2() != STATE_ERROR)
            return mediaPlayer.getDuration();
        return 0;
    }

    //获取当前时间
    public long getCurrentPosition() {
        // Same guards as getDuration, with 0 as the fallback.
        if (!isAdded()) return 0;
        if (mediaPlayer != null && getState2() != STATE_IDLE && getState2() != STATE_ERROR)
            return mediaPlayer.getCurrentPosition();
        return 0;
    }

    public int getState2() {
        return state;
    }

    private void releaseMediaCache() {
        // Interrupts and forgets only the loader for the current position.
        MediaCacheLoader loader = cacheMap.get(position);
        if (loader != null) {
            KGLog.d("MediaCache", "调用了停止播放");
            loader.interrupt();
            cacheMap.remove(position);
        }
    }

    /**
     * Runs only when cn.jzvd.JZMediaSystemMute.cacheEnabled is set, permission is granted and position is above 0, so
     * position 0 is never preloaded. It needs vlogEntity set; an IOException leaves nothing
     * cached.
     */
    public void preloadCache() {
        if (cn.jzvd.JZMediaSystemMute.cacheEnabled && isPermissionGranted() && position > 0) {
            KGLog.d(tag, "预缓存：" + position);
            MediaCacheLoader loader = cacheMap.get(position);
            if (loader == null) {
                try {
                    // Uses vlogEntity's play url and stores the loader under this position so
                    // openVideo reuses it.
                    loader = new MediaCacheLoader(getVideoUrl());
                    cacheMap.put(position, loader);
                    loader.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    private String getVideoUrl() {
        return vlogEntity.getPlayUrl();
    }

    /**
     * 是否应该暂停播放 需要重写
     */
    protected boolean shouldPause() {
        // Subclasses can add conditions; here playback is held while the fragment is hidden or
        // paused.
        return !isVisible || isPaused;
    }

    /**
     * STATE_STARTED follows an explicit start or seek, while STATE_PLAYING follows render start or
     * the end of buffering.
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_BUFFERING = 3;
    public static final int STATE_PLAYING = 4;//renderStart
    public static final int STATE_STARTED = 5;//调用start()之后
    public static final int STATE_PAUSE = 6;
    public static final int STATE_BUFFERING_PAUSED = 8;
    public static final int STATE_ERROR = 7;
    public static final int STATE_AUTO_COMPLETE = 9;

    /**
     * Codes handled by this class's handleMessage on the main thread.
     */
    public static final int MSG_PREPARE = 4;
    public static final int MSG_ERROR = 5;

    @Override
    public boolean handleMessage(Message msg) {//只有handleMessage统一调用on，不然怎么回调都会和msg的顺序乱
        switch (msg.what) {
            case MSG_PREPARE:
                if (msg.obj instanceof IjkSingMediaPlayer) {
                    onBufferingStart((IjkSingMediaPlayer) msg.obj);
                }
                break;
            case MSG_ERROR:
                if (msg.obj instanceof IjkSingMediaPlayer)
                    onPlayerError((IjkSingMediaPlayer) msg.obj, msg.arg1, msg.arg2);
                break;
            default:
                break;
        }
        return false;
    }
}
