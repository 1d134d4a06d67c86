/*
 * Base fragment for a visitor's home pages. It reads the visited user from the arguments, sends
 * follow, blacklist and song requests to a VisitorPresenter, and plays a single video URL through
 * an IjkSingMediaPlayer with optional per-URL caching. Playback state lives in isLoading,
 * isPausedByUser, isStopped and playUrl, which the player listeners and the pause, stop, resume
 * and release methods keep in step. Playing registers a call-state listener and takes audio focus;
 * calls and focus loss both reach pausePlayback through pauseForCall. onDestroy releases the
 * player, drops focus and unregisters the call listener.
 */
package com.dalvotix.client.myhome.visitor.fragments;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseSupportFragment;
import com.zaltatro.common.player.PlayerController;
import com.zaltatro.player.cache.MediaCacheLoader;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.media.SingMediaPlayer;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.live.core.player.IjkSingMediaPlayer;
import com.dalvotix.client.model.Comments;
import com.dalvotix.client.model.User;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.myhome.visitor.VisitorPresenter;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.util.ToolUtils;

public abstract class BaseVisitorFragment extends SingBaseSupportFragment {
    //视频播放器
    private IjkSingMediaPlayer mediaPlayer;
    //视频播放地址
    private String playUrl;
    //开始准备视频的时间
    private long playStartTime;
    //视频加载缓存器
    private SparseArray<MediaCacheLoader> cacheEntries;
    //访问者的用户信息
    protected User visitorUser;
    //访问者的id
    protected int visitorId;
    //记录当前所在Tab
    protected int currentTab;
    /**
     * Read from the "isDokiAidBtn" argument, and false when that key is absent.
     */
    protected boolean isDokiAidButton = false;

    //记录评论信息
    protected Comments currentComment;
    // 音频管理
    private AudioManager audioManager = null;
    /**
     * Set to true by requestAudioFocus whatever the request returned, and cleared only by
     * abandonAudioFocus, so abandoning is skipped when no request was ever made.
     */
    private boolean hasAudioFocus = false;
    //是否正在执行视频准备或播放操作
    private boolean isLoading = false;
    //是否已暂停
    private boolean isPausedByUser = false;
    //通话状态
    private boolean pausedByCall = false;
    //是否已停止
    private boolean isStopped = false;
    /**
     * Obtained in registerPhoneListener and null until the first play. Until then
     * checkCallStateAndPause does nothing and onDestroy skips unregistering.
     */
    private TelephonyManager telephonyManager;

    /**
     * 电话状态监听
     */
    private PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            // Ringing and off-hook both pause and set pausedByCall. Going idle only clears the
            // flag and never resumes, so playback stays paused after a call until resumePlayback
            // runs.
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE: //无任何状态时
                    if (pausedByCall) {
                        pausedByCall = false;
                    }
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK: //接起电话时

                    pauseForCall();
                    pausedByCall = true;
                    break;
                case TelephonyManager.CALL_STATE_RINGING: //来电铃声响起时
                    pauseForCall();
                    pausedByCall = true;
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void handleArguments(Bundle arguments) {
        // Returns early when there is no User under "com.dalvotix.client.userInfo". In that case
        // visitorId, currentTab, isDokiAidButton and currentComment keep their old values, and
        // onVisitorUserSet is not called. currentTab is -1 when its key is absent.
        if (arguments != null) {
            // getSerializable returns null when the key is missing, and the cast throws if the
            // stored value has another type.
            visitorUser = (User) arguments.getSerializable("com.dalvotix.client.userInfo");
            if (visitorUser == null) {
                return;
            }
            visitorId = visitorUser.getId();
            currentTab = arguments.getInt("currentTab", -1);
            isDokiAidButton = arguments.getBoolean("isDokiAidBtn", false);
            currentComment = (Comments) arguments.getSerializable("currentComment");
            // Runs only after every field above has been filled, so overrides can read them.
            onVisitorUserSet();
        }
    }

    @Override
    public void onLoginSuccess() {
        super.onLoginSuccess();
        // Refreshes the follow status once the user logs in, since loadVisitorData sends nothing
        // while logged out.
        loadVisitorData();
    }

    /**
     * 初始化参数
     */
    public void initFromBundle(Bundle bundle) {
        // Lets a caller apply a bundle after creation, with the same rules as handleArguments,
        // including its early return.
        handleArguments(bundle);
    }

    protected void onVisitorUserSet() {

    }

    /**
     * 获取关注状态
     */
    public void loadVisitorData() {
        // A request goes out only when logged in and the login sign is non-empty. It uses
        // visitorId, which is 0 until handleArguments sets it.
        if (MyApplication.getInstance().isLogin) {
            String loginSign = UserApi.getLoginSign(getActivity());
            if (TextUtils.isEmpty(loginSign)) {
                return;
            }
            ((VisitorPresenter) logic).loadFollowStatus(visitorId, loginSign);
        }
    }

    @Override
    protected void initAdapter() {
        //初始化适配器

    }

    @Override
    protected void loadData() {
        //加载数据
    }

    @Override
    protected void initListeners() {
        //初始化事件监听
    }

    @Override
    protected void initState2() {
        //初始化数据
    }

    @Override
    protected BaseLogic createLogic() {
        // The logic object is whatever createPresenter returns, which is why the methods below
        // cast logic to VisitorPresenter; subclasses swap the presenter by overriding
        // createPresenter.
        return createPresenter();
    }

    /**
     * Hands the text to the presenter's toggleFollow for visitorId, with the login sign read at
     * call time.
     */
    public void sendComment(String comment) {
        ((VisitorPresenter) logic).toggleFollow(visitorId, UserApi.getLoginSign(getActivity()), comment);
    }

    public void followUser(User user) {
        ((VisitorPresenter) logic).removeFromBlacklist(user);
    }

    public void unfollowUser(User tag) {
        ((VisitorPresenter) logic).addToBlacklist(tag);
    }

    /**
     * 登录状态下提交对该用户的操作
     */
    public void submitUserAction(User user) {
        // A null user or a logged-out state does nothing. When logged in, two requests go out: a
        // song lookup by the user id as a string, then the blacklist status query.
        if (user == null) {
            return;
        }
        if (MyApplication.getInstance().isLogin) {
            ((VisitorPresenter) logic).loadSongsByName(String.valueOf(user.getId()));
            ((VisitorPresenter) logic).queryBlackStatus(user);
        }
    }

    public static void showToast(Activity act, String msg) {
        // Places the toast at the top, 116dp down, and replaces its view with the custom TextView
        // layout, which is why the text is also set on that view.
        Toast toast = ToolUtils.getToast(act, msg, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.TOP, 0, DisplayUtil.dip2px(act, 116));
        TextView view = (TextView) View.inflate(act, R.layout.toast_custom, null);
        view.setText(msg);
        toast.setView(view);
        toast.show();
    }

    @Override
    protected boolean shouldRegisterPlayer() {
        return true;
    }

    public void onVisibilityChanged(boolean hidden) {
        //页面从显示到隐藏或者隐藏到显示时回调
    }

    public void onFirstShow() {
        //页面第一次展示
    }

    public void onPageHidden() {

    }

    /**
     * 注册电话状态
     */
    protected void registerPhoneListener() {
        // The first call creates the cacheEntries map; each call registers phoneStateListener again.
        // playUrl calls this on every play.
        if (cacheEntries == null) {
            cacheEntries = new SparseArray<>();
        }
        telephonyManager = (TelephonyManager) MyApplication.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(phoneStateListener, 32);
    }

    /**
     * Screen Y of the comment area plus 32dp. This base version has none and returns 0.
     */
    public int getCommentsBottomY() {
        return 0;
    }

    protected VisitorPresenter createPresenter() {
        return new VisitorPresenter(tag, this);
    }

    @Override
    public void onLogicCallback(LogicResult result, int msgId) {

    }

    /**
     * Order matters here. The phone listener and cacheEntries are set up before the cache lookup
     * below, focus is requested, and any previous player is released before a new one is created.
     * If setup throws, isLoading is reset, the player is released and onPlayError runs.
     */
    public void playUrl(String url) {
        if (com.zaltatro.common.player.PlayerController.isPlaying()) {
            PlayerController.next();
        }
        registerPhoneListener();
        requestAudioFocus();
        // releasePlayer clears playUrl, so the new URL is stored only after it.
        releasePlayer();
        // Cleared so that a later resumePlayback starts the existing player instead of replaying
        // from the URL.
        isStopped = false;
        playUrl = url;
        try {
            mediaPlayer = new IjkSingMediaPlayer();
            // The cache path needs the global cacheEnabled flag, an http or https URL (checked
            // case-insensitively) and isCacheEnabled() returning true. In every other case the
            // player reads the URL directly.
            if (cn.jzvd.JZMediaSystemMute.cacheEnabled) {
                String urlLower = url.toLowerCase();
                if ((urlLower.startsWith("http://") || urlLower.startsWith("https://")) && isCacheEnabled()) {
                    KGLog.d(tag, "MV缓存打开");
                    // Loaders are keyed by the URL's hashCode, so replaying the same URL reuses
                    // its existing loader.
                    int key = url.hashCode();
                    MediaCacheLoader cacheEntry = cacheEntries.get(key);
                    if (cacheEntry == null) {
                        cacheEntry = new MediaCacheLoader(url);
                        cacheEntries.put(key, cacheEntry);
                    }
                    mediaPlayer.setMediaDataSource(cacheEntry.createMediaSource());
                } else {
                    KGLog.d(tag, "MV缓存关闭");
                    mediaPlayer.setDataSource(url);
                }
            } else {
                KGLog.d(tag, "MV缓存关闭");
                mediaPlayer.setDataSource(url);
            }
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDisplay(null);
            setPlayerListeners();
            // prepareAsync returns at once and start happens in the prepared listener. isLoading
            // is set only after this call, so a failure here reaches the catch block with
            // isLoading still false.
            mediaPlayer.prepareAsync();
            playStartTime = System.currentTimeMillis();
            isLoading = true;
            isPausedByUser = false;
        } catch (Exception e) {
            e.printStackTrace();
            isLoading = false;
            isPausedByUser = false;
            releasePlayer();
            onPlayError();
        }
    }

    /**
     * 设置监听
     */
    private void setPlayerListeners() {
        //加载监听
        mediaPlayer.setOnPreparedListener(new SingMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(SingMediaPlayer singMediaPlayer) {
                // Playback starts as soon as preparation finishes. The logged time is in whole
                // seconds, so 2500 ms is passed to stringForTime as 2.
                singMediaPlayer.start();
                KGLog.d("耗时", String.format("耗时：%s", ToolUtils.stringForTime((System.currentTimeMillis() - playStartTime)
                        / 1000)));
                isLoading = false;
                isPausedByUser = false;
                onPlayerPrepared();
            }
        });
        //完成监听
        mediaPlayer.setOnCompletionListener(new SingMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(SingMediaPlayer singMediaPlayer) {
                //播放结束
                isLoading = false;
                isPausedByUser = false;
                onCompleted();
            }
        });
        //错误监听
        mediaPlayer.setOnErrorListener(new SingMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(SingMediaPlayer singMediaPlayer, int i, int i1) {
                //播放出错
                isLoading = false;
                isPausedByUser = false;
                onPlayError();
                return false;
            }
        });
        //信息监听
        mediaPlayer.setOnInfoListener(new SingMediaPlayer.OnInfoListener() {

            @Override
            public boolean onInfo(SingMediaPlayer singMediaPlayer, int i, int i1) {
                // isLoading follows buffering: 701 sets it and 702 clears it, and other info codes
                // change nothing.
                switch (i) {
                    case 701:
                        //开始缓冲
                        isLoading = true;
                        isPausedByUser = false;
                        break;
                    case 702:
                        //缓冲结束
                        isLoading = false;
                        isPausedByUser = false;
                        break;
                }
                return false;
            }
        });
    }

    protected void onPlayerPrepared() {
        //准备播放完成
    }

    protected void onCompleted() {
        //当前视频播放完成
    }

    protected void onPlayError() {
        //当前视频播放出错
    }

    /**
     * 暂停播放
     */
    public void pausePlayback() {
        // Only a playing player is paused. While it is still preparing or buffering nothing
        // happens, and audio focus is kept.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            isLoading = false;
            isPausedByUser = true;
            abandonAudioFocus();
            onPaused();
        }
    }

    /**
     * 停止播放
     */
    public void stopPlayback() {
        isLoading = false;
        isPausedByUser = false;
        // Focus is dropped even when nothing is playing, but the cache release, stop() and
        // isStopped apply only to a playing player.
        abandonAudioFocus();
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            // releaseCacheEntry looks up its entry from mediaPlayer.getDataSource(), so it runs
            // while the player still holds its source.
            releaseCacheEntry();
            mediaPlayer.stop();
            isStopped = true;
            onStopped();
        }
    }

    /**
     * 恢复播放
     */
    public void resumePlayback() {
        if (com.zaltatro.common.player.PlayerController.isPlaying()) {
            PlayerController.next();
        }
        // After stopPlayback, the full setup is redone from the stored URL. Because releasePlayer
        // nulls playUrl, a released player is never replayed this way.
        if (isStopped && playUrl != null) {
            playUrl(playUrl);
            return;
        }
        // Otherwise an existing paused or prepared player is started in place and focus is
        // requested again; with no player, nothing happens.
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
            isLoading = false;
            isPausedByUser = false;
            requestAudioFocus();

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // cleanup releases the player and focus. The call listener is unregistered only if a play
        // ever registered it.
        cleanup();
        if (telephonyManager != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
    }

    /**
     * 清理资源
     */
    public void cleanup() {
        isLoading = false;
        isPausedByUser = false;
        releasePlayer();
        abandonAudioFocus();
    }

    /**
     * 释放播放器
     */
    public void releasePlayer() {
        // Clearing playUrl means resumePlayback cannot replay after a release; cacheEntries is
        // left as it is.
        playUrl = null;

        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    protected void onStopped() {
        //当前停止播放

    }

    protected void onPaused() {
        //当前播放暂停
    }

    public boolean isLoading() {
        return isLoading;
    }

    public boolean isPausedByUser() {
        return isPausedByUser;
    }

    public boolean isPlaying() {
        return mediaPlayer != null ? mediaPlayer.isPlaying() : false;
    }

    /**
     * Subclasses return false to skip the cache loader and hand every URL straight to the player.
     */
    public boolean isCacheEnabled() {
        return true;
    }

    /**
     * 请求音频焦点
     */
    protected void requestAudioFocus() {
        if (audioManager == null)
            audioManager = (AudioManager) MyApplication.getContext().getSystemService(Context.AUDIO_SERVICE);

        if (audioManager == null)
            return;

        KGLog.e("audio", "requestAudioFocus");
        // Asks for transient focus on the music stream. The result is only logged, and
        // hasAudioFocus becomes true even if the request was refused.
        int ret = audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        KGLog.e("audio", "audioFocus:" + ret);
        hasAudioFocus = true;
    }

    /**
     * 释放音频焦点
     */
    protected void abandonAudioFocus() {
        if (audioManager == null)
            return;

        // Abandons only after a request was made, so a second call in a row does nothing.
        if (hasAudioFocus) {
            KGLog.e("audio", "abandonAudioFocus");
            audioManager.abandonAudioFocus(audioFocusListener);
            hasAudioFocus = false;
        }
    }

    /**
     * 监听焦点
     */
    private AudioManager.OnAudioFocusChangeListener audioFocusListener =
            new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                    // Full and transient losses pause unless a call is ringing or active, since
                    // the call listener has already paused in that case. Ducking and gains are
                    // only logged.
                    if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                        KGLog.d("audio", "AUDIOFOCUS_GAIN");
                    } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                        // Lose audio focus for a long time.
                        checkCallStateAndPause();
                        KGLog.d("audio", "AUDIOFOCUS_LOSS");
                    } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                        // Lose audio focus for a short time.
                        KGLog.d("audio", "AUDIOFOCUS_LOSS_TRANSIENT");
                        checkCallStateAndPause();
                    } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
                        // Lose audio focus for a short time, but it's ok to keep playing
                        // at an attenuated level.
                        KGLog.d("audio", "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                    } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN_TRANSIENT) {
                        // Gain temporary audio focus.
                        KGLog.d("audio", "AUDIOFOCUS_GAIN_TRANSIENT");
                    }

                }
            };

    /**
     * 释放缓存
     */
    private void releaseCacheEntry() {
        // Does nothing when there is no player or its data source is empty. An interrupted loader
        // is removed so the next play of that URL builds a new one.
        if (mediaPlayer != null && !TextUtils.isEmpty(mediaPlayer.getDataSource())) {
            int key = mediaPlayer.getDataSource().hashCode();
            MediaCacheLoader cacheEntry = cacheEntries.get(key);
            if (cacheEntry != null) {
                cacheEntry.interrupt();
                cacheEntries.remove(key);
            }
        }
    }

    protected void pauseForCall() {
        // Both call changes and focus loss come through here, so overriding this changes how both
        // pause.
        pausePlayback();
    }

    // 仅在未处于通话中时暂停
    private void checkCallStateAndPause() {
        if (telephonyManager != null) {
            int state = telephonyManager.getCallState();
            if (state != TelephonyManager.CALL_STATE_RINGING && state != TelephonyManager.CALL_STATE_OFFHOOK) {
                pauseForCall();
            }
        }
    }
}
