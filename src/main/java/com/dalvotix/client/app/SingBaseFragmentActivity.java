/*
 * Base activity that sets up a shared title bar, a playback indicator and lifecycle hooks for its
 * subclasses. onCreate registers the instance with the app's activity manager, the
 * NewChatObservable and the EventBus, and onDestroy undoes all three. initViews, once the layout
 * holds the three required title views, sets the initialized flag that update and
 * setMusicPlayAnimation check before doing anything. Playback, login and connectivity actions
 * arrive as strings, either from the observable or wrapped in a NotifyPlayStateEvent on the
 * EventBus. update maps each action to an OnPlayState callback and to the help button's animation
 * state.
 */
package com.dalvotix.client.app;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.player.NewChatObservable;
import com.zaltatro.android.player.NotifyPlayStateEvent;
import com.zaltatro.android.player.Observable;
import com.zaltatro.android.player.Observer;
import com.zaltatro.android.player.OnPlayStateListener;
import com.zaltatro.android.player.PlaybackServiceUtil;
import com.zaltatro.framework.component.log.Logger;
import com.zaltatro.framework.component.base.BaseActivity;
import com.zaltatro.framework.component.utils.DateUtil;
import com.mob.MobSDK;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.dialog.LoadingDialog;
import com.dalvotix.client.loadimage.ImageLoader;
import com.zaltatro.common.player.manager.entity.SongToggle;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.RectAnimationParentView;
import com.umeng.analytics.MobclickAgent;
import com.ypy.eventbus.EventBus;

import java.util.Date;

@Deprecated
public class SingBaseFragmentActivity extends BaseActivity implements Observer, OnPlayStateListener {
    protected LoadingDialog loadingDialog;

    protected RectAnimationParentView helpButton;

    protected ImageView backButton;

    protected TextView titleText;

    protected Date lastUpdate;

    /**
     * When true, onResume and onPause report page start and page end to the analytics agent, both
     * under getPageName, so the two calls use the same name.
     */
    private boolean trackPage = false;

    private void onLoginSuccess() {
    }

    private void onLogoutSuccess() {
    }

    /**
     * Attached to the help button in initViews, so by default the title bar's right button opens
     * the player screen.
     */
    private View.OnClickListener playClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ToolUtils.toPlayActivity(SingBaseFragmentActivity.this);
        }
    };

    /**
     * Throws a RuntimeException if any of the three title views is missing, so it must run after
     * the content view is set. It then sets initialized, which lets update and
     * setMusicPlayAnimation act, and matches the button animation to the current playback state.
     */
    protected void initViews() {
        titleText = (TextView) findViewById(R.id.client_layer_title_text);
        if (titleText == null)
            throw new RuntimeException(
                    "必须包含id为client_layer_title_text的TextView");
        backButton = (ImageView) findViewById(R.id.client_layer_back_button);
        if (backButton == null)
            throw new RuntimeException(
                    "必须包含id为client_layer_back_button的ImageButton");
        helpButton = (RectAnimationParentView) findViewById(R.id.client_layer_help_button);
        if (helpButton == null)
            throw new RuntimeException(
                    "必须包含id为client_layer_help_button的ImageButton");

        helpButton.setOnClickListener(playClickListener);

        loadingDialog = new LoadingDialog(this);
        initialized = true;

        setMusicPlayAnimation(PlaybackServiceUtil.isPlaying());
    }

    public void setTrackPage(boolean trackPage) {
        this.trackPage = trackPage;
    }

    /**
     * Defaults to the concrete class name. It is used both as the analytics page name and as the
     * key for the stored last-visit time, so overriding it changes both.
     */
    protected String getPageName() {
        return getClass().getName();
    }


    public void onClick(final View v) {
    }

    protected void setTitle(String titleText) {
        if (this.titleText != null)
            this.titleText.setText(titleText);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MobSDK.init(SingBaseFragmentActivity.this, "YOUR_MOB_APP_KEY", "YOUR_MOB_APP_SECRET");
        loadingDialog = new LoadingDialog(this);
        // Each registration here is undone in onDestroy by removeActivity, deleteObserver and
        // unregister.
        MyApplication.getActivityManager().addActivity(this);
        NewChatObservable.getInstance().addObserver(this);
        EventBus.getDefault().register(this);
    }

    public void setMusicPlayAnimation(boolean isplay) {
        // Does nothing before initViews has run or while the button's bars are hidden; otherwise
        // it marks the button as a music indicator and turns the animation on or off.
        if (initialized && helpButton != null && helpButton.isBarsVisible()) {
            helpButton.setIsMusicPlayPage(true);
            if (isplay) {
                helpButton.setShowanimation(true);
            } else {
                helpButton.setShowanimation(false);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        MyApplication.getActivityManager().removeActivity(this);
        NewChatObservable.getInstance().deleteObserver(this);
    }

    public void onConnectivityChanged() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Volume keys are handled here rather than by the system. The current music volume is
        // read, moved one step up or down, and true is returned to consume the key. The back key
        // first notifies the image loader and then goes to the default handling.
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        int i = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                ImageLoader.getInstance().onBack();
                return super.onKeyDown(keyCode, event);
            case KeyEvent.KEYCODE_VOLUME_UP:
                i++;
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, i, 1);
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                i--;
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, i, 1);
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }

    }

    @Override
    protected void onPause() {
        // The animation is stopped before pausing; onResume turns it back on only when getState()
        // returns 5.
        setMusicPlayAnimation(false);
        super.onPause();
        if (trackPage) {
            MobclickAgent.onPageEnd(getPageName());
        }
        ImageLoader.getInstance().pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume re-checks the playback service, marks this activity as the current one and
        // refreshes the current song through OnPlayStateInit.
        PlaybackServiceUtil.retryService(MyApplication.getInstance());
        MyApplication.getActivityManager().setCurrentActivity(this);
        if (PlaybackServiceUtil.getState() == 5) {
            setMusicPlayAnimation(PlaybackServiceUtil.isPlaying());
        }
        if (trackPage) {
            MobclickAgent.onPageStart(getPageName());
        }
        ImageLoader.getInstance().resume();
        OnPlayStateInit();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (Logger.isDebug()) {
            c.a.a.a.b_2.a().b();
        }
    }

    @Override
    protected void onStop() {
        if (Logger.isDebug()) {
            c.a.a.a.b_2.a().c();
        }
        super.onStop();
    }

    protected void setBackIcon(int resInt) {
        if (backButton != null) {
            backButton.setImageResource(resInt);
            backButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
    }

    /**
     * Saves the existing lastUpdate if there is one, otherwise the present time, under the page
     * name. An existing date is not moved forward to now.
     */
    protected void saveLastUpdateTime() {
        if (lastUpdate == null) {
            lastUpdate = new Date();
        }
        MusicBoxPreference.getInstance().setLastVisitTime(getPageName(), lastUpdate.getTime());
    }

    /**
     * Reads the stored time for this page and reuses the same Date instance when one exists, so a
     * caller holding the returned Date sees it change on the next call.
     */
    protected Date getLastUpdateTime() {
        long lastUpdateTime = MusicBoxPreference.getInstance().getLastVisitTime(getPageName());
        if (lastUpdate == null) {
            lastUpdate = new Date(lastUpdateTime);
        } else {
            lastUpdate.setTime(lastUpdateTime);
        }

        return lastUpdate;
    }

    /**
     * Formats the span from lastUpdate to now into the last-time header string; it relies on
     * lastUpdate having been set by one of the two methods above.
     */
    public String getUpdateTimeText() {
        return String.format(getString(
                R.string.xlistview_header_last_time),
                DateUtil.twoDateDistance(this, lastUpdate, new Date()));
    }

    @Override
    public void update(Observable observable, Object data) {
        // data is cast to String, so every notifier must pass an action string. Nothing is handled
        // until initViews has set initialized.
        String action = (String) data;
        if (!initialized) return;
        Logger.debug("action", getPageName() + ":-------action:" + action);
        // Actions are checked one after another with no else, and only the matching block runs.
        // Start turns the button animation on; end, error, paused, prepared and stopped turn it
        // off.
        if (action.equals("com.dalvotix.client.login.SUCCESS")) {
            onLoginSuccess();
        }
        if (action.equals("com.dalvotix.client.logout.SUCCESS")) {
            onLogoutSuccess();
        }

        if (action.equals("com.dalvotix.android.music.playback.end")) {
            OnPlayStateEnd();
            setMusicPlayAnimation(false);
        }
        if (action.equals("com.dalvotix.android.music.playback.error")) {
            OnPlayStateError();
            setMusicPlayAnimation(false);
        }
        if (action.equals("com.dalvotix.android.music.playback.init")) {
            OnPlayStateInit();
        }
        if (action.equals("com.dalvotix.android.music.playback.paused")) {
            OnPlayStatePaused();
            setMusicPlayAnimation(false);
        }
        if (action.equals("com.dalvotix.android.music.playback.prepared")) {
            OnPlayStatePrepared();
            setMusicPlayAnimation(false);
        }
        if (action.equals("com.dalvotix.android.music.playback.start")) {
            OnPlayStateStart();
            setMusicPlayAnimation(true);
        }
        if (action.equals("com.dalvotix.android.music.playback.stoped")) {
            OnPlayStateStoped();
            setMusicPlayAnimation(false);
        }
        if (action.equals("com.dalvotix.android.music.playback.buff")) {
            OnPlayStateOnBuff();
        }
        if (action.equals("com.dalvotix.android.music.playback.detaile")) {
        }

        if (action.equals("com.dalvotix.client.connectivity")) {
            onConnectivityChanged();
        }
    }

    /**
     * Sends EventBus playback notifications through the same dispatch as the observable, passing
     * null as the observable because update does not use it.
     */
    public void onEvent(NotifyPlayStateEvent event) {
        update(null, event.action);
    }

    public void OnUnlockSong(SongToggle songToggle) {
    }

    /**
     * Init, end, stopped and prepared refresh the app's current song from the playback service;
     * the other hooks are left empty for subclasses to override.
     */
    @Override
    public void OnPlayStateInit() {
        MyApplication.getInstance().setCurrentPlaySong(PlaybackServiceUtil.getPlayerSong());
    }

    @Override
    public void OnPlayStateStart() {

    }

    @Override
    public void OnPlayStateEnd() {
        MyApplication.getInstance().setCurrentPlaySong(PlaybackServiceUtil.getPlayerSong());
    }

    @Override
    public void OnPlayStateOnBuff() {

    }

    @Override
    public void OnPlayStatePaused() {
    }

    @Override
    public void OnPlayStateStoped() {
        MyApplication.getInstance().setCurrentPlaySong(PlaybackServiceUtil.getPlayerSong());
    }

    @Override
    public void OnPlayStatePrepared() {
        MyApplication.getInstance().setCurrentPlaySong(PlaybackServiceUtil.getPlayerSong());
    }

    @Override
    public void OnPlayStateError() {
    }

    @Override
    public void OnPlayQueueNotify() {

    }

    @Override
    public void OnPlayOnResume() {
    }

}
