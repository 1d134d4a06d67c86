/*
 * Base class for lock-screen activities that ties their lifecycle to the player. onCreate
 * registers with the application, the event bus and, only when the subclass asks, the playback
 * notifier; it then calls the subclass hooks in a fixed order, and onDestroy undoes these
 * registrations. Player actions arrive as strings, either from the notifier through update or from
 * the event bus through onEventMainThread. update routes each action to an overridable hook and
 * toggles the playing-bars animation. isResumed is set in onResume and cleared in onPause, so the
 * animation only changes while the page is in the foreground.
 */
package com.dalvotix.client.play.lockscreen;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.Toast;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.zaltatro.android.player.PlaybackNotifier;
import com.zaltatro.android.player.PlayerObserver;
import com.zaltatro.android.player.SongHolder;
import com.zaltatro.android.player.SongObservable;
import com.zaltatro.common.player.PlayerController;
import com.zaltatro.common.player.manager.entity.SongToggle;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.component.utils.DateUtil;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.loadimage.ImageLoaderManager;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.RectAnimationParentView;
import com.umeng.analytics.MobclickAgent;
import com.ypy.eventbus.EventBus;

import java.util.Date;

public abstract class LockScreenBaseCompatActivity<L extends BaseLogic> extends AppCompatActivity implements BaseLogic.LogicCallback,PlayerObserver {

    /**
     * Uses the runtime simple class name, so each subclass gets its own tag; onDestroy cancels
     * queued requests under this tag.
     */
    public final String TAG = this.getClass().getSimpleName();
    protected RectAnimationParentView rectAnimationView;
    /**
     * Built by createModel in onCreate after handleIntent, so its creation can rely on intent
     * data. onDestroy destroys it only if it is not null.
     */
    protected L presenter;
    /**
     * Nothing in this class assigns it; getDateFormat measures elapsed time from it, so a subclass
     * sets it before calling that.
     */
    protected Date startTime;
    protected boolean isResumed;

    /**
     * Cached once from shouldTrackPage in onCreate and read by onResume and onPause to start and
     * end page analytics.
     */
    private boolean statisticsEnabled=false;
    /**
     * Records whether the observer was added, so onDestroy removes it only in that case.
     */
    private boolean playerListening=false;

    /**
     * Opens the play page first, then records the enterintoPlayPageCount analytics event.
     */
    private View.OnClickListener playPageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            openPlayPage();
            MobclickAgent.onEvent(LockScreenBaseCompatActivity.this, "enterintoPlayPageCount");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getMyApplication().addActivity(this);
        // The assignment inside the condition stores the subclass's answer in playerListening and
        // tests it in one step.
        if(playerListening = shouldListenPlayer()){
            KGLog.e("action",getPageName()+"添加了监听");
            PlaybackNotifier.getInstance().addObserver(this);
        }
        EventBus.getDefault().register(this);
        statisticsEnabled=shouldTrackPage();
        // The order matters. The layout is set before initViews so views can be found,
        // handleIntent runs before createModel, and loadContent runs last, after listeners and
        // status are in place.
        int layoutId = getLayoutId();
        setContentView(layoutId);
        handleIntent(getIntent());
        presenter = createModel();
        initViews();
        initData();
        bindListeners();
        initStatus();
        initExtra();
        loadContent();
    }

    protected abstract void handleIntent(Intent intent);

    protected abstract L createModel();

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_empty, menu);
        return true;
    }


    /**
     * 统计页面
     */
    protected abstract boolean shouldTrackPage();

    protected abstract boolean shouldListenPlayer();

    /**
     * 获取布局内容文件id
     */
    protected abstract int getLayoutId();

    protected abstract void initViews();

    protected abstract void initData();
    protected abstract void bindListeners();
    protected abstract void initStatus();

    /**
     * 根据需求添加额外的事件初始化
     */
    @Deprecated
    protected void initExtra() {

    }

    protected abstract void loadContent();


    /**
     * 进入播放界面
     */
    protected void openPlayPage(){
        ToolUtils.toPlayActivity(this);
    }

    /**
     * 显示toast信息
     */
    public void showToast(String msg) {
        Toast mToast = ToastUtils.getToast(getApplicationContext(), "", Toast.LENGTH_SHORT);
        mToast.setText(msg);
        mToast.show();
    }

    /**
     * 显示toast信息
     */
    public void showToast(int msg) {
        // Here msg is a string resource id, which Toast.setText(int) resolves.
        Toast mToast = ToastUtils.getToast(getApplicationContext(), "", Toast.LENGTH_SHORT);
        mToast.setText(msg);
        mToast.show();
    }

    @Override
    protected void onDestroy() {
        // Unregisters from the bus and the notifier, cancels requests tagged with TAG and clears
        // memory, all before super.onDestroy; the presenter is destroyed last.
        EventBus.getDefault().unregister(this);
        MyApplication.getMyApplication().finishActivity(this);
        if(playerListening)PlaybackNotifier.getInstance().removeObserver(this);
        MyApplication.getInstance().getRequestQueenManager().cancelAll(this.TAG);
        MyApplication.getInstance().clearMemory();
        super.onDestroy();
        if(presenter != null)presenter.onDestroy();
    }



    @Override
    protected void onResume() {
        super.onResume();
        isResumed=true;
        if(statisticsEnabled)MobclickAgent.onPageStart(getPageName());
        ImageLoaderManager.getInstance().resume();
        // Refreshes the application's current song, as an init action does. The bars are synced
        // with the playing flag only when getPlayerState returns 5.
        this.OnPlayStateInit();
        if(PlayerController.getPlayerState()==5){
            showPlayingAnimation(PlayerController.isPlaying());
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // This must run before isResumed is cleared, because showPlayingAnimation does nothing when the
        // activity is not resumed.
        this.showPlayingAnimation(false);
        isResumed=false;
        if(statisticsEnabled)MobclickAgent.onPageEnd(getPageName());
        ImageLoaderManager.getInstance().pause();
    }

    public void showPlayingAnimation(boolean isShow) {
        // Returns without change when the activity is not resumed, when there is no
        // rectAnimationView, or when its bars are hidden. Otherwise the view is marked as the
        // music play page before the animation is switched on or off.
        if(!isResumed)return;
        if (rectAnimationView != null) {
            if (!rectAnimationView.isBarsVisible())
                return;
            rectAnimationView.setIsMusicPlayPage(true);
            if (isShow)
                rectAnimationView.setShowanimation(true);
            else
                rectAnimationView.setShowanimation(false);
        }
    }

    ////////////////////LogicCallback////////////////////////////////

    @Override
    public abstract void onLogicCallback(LogicResult result, int reqCode);

    protected String getPageName(){
        return this.getClass().getName();
    }
    /**
     * Formats the distance from startTime to now with DateUtil and puts it into the
     * xlistview_header_last_time string template.
     */
    public String getDateFormat() {
        String samllTitle = "";
        Date currentday = new Date();
        String progressdate = DateUtil.twoDateDistance(this, startTime, currentday);
        samllTitle = String.format(getString(R.string.xlistview_header_last_time), progressdate);
        return samllTitle;
    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        AudioManager mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        int maxC, curC;
        // Despite its name, maxC holds the current music volume. Up and down set it one step
        // higher or lower with flag 1, which is AudioManager.FLAG_SHOW_UI, and return true so the
        // key is consumed.
        maxC = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                curC = maxC + 1;
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, curC, 1);
                break;

            case KeyEvent.KEYCODE_VOLUME_DOWN:
                curC = maxC - 1;
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, curC, 1);
                break;
            case KeyEvent.KEYCODE_BACK:
                // Back stops image loading and then falls through to the default handling.
                ImageLoaderManager.getInstance().stop();
                return super.onKeyDown(keyCode, event);
            default:
                return super.onKeyDown(keyCode, event);
        }
        return true;
    }


    public void OnNoticeCollect() {

    }

    public void OnPlayOnResume() {

    }

    public void OnPlayQueueNotify() {

    }

    public void OnPlayStateEnd() {
        // End, init, prepared and stopped all refresh the application's current song from the
        // player; the other hooks are empty so subclasses can override them.
        MyApplication.getInstance().setCurrentPlaySong(PlayerController.fetchCurrentSong());

    }

    public void OnPlayStateError() {

    }

    public void OnPlayStateInit() {
        MyApplication.getInstance().setCurrentPlaySong(PlayerController.fetchCurrentSong());

    }

    public void OnPlayStateOnBuff() {

    }

    public void OnPlayStatePaused() {

    }

    public void OnPlayStatePrepared() {
        MyApplication.getInstance().setCurrentPlaySong(PlayerController.fetchCurrentSong());

    }

    public void OnPlayStateStart() {

    }

    public void OnPlayStateStoped() {
        MyApplication.getInstance().setCurrentPlaySong(PlayerController.fetchCurrentSong());

    }

    protected void onLoginSuccess(){

    }
    protected void onLogoutSuccess(){

    }

    @Override
    public void update(SongObservable observable, Object data) {
        // A SongToggle goes to OnUnlockSong and stops there. Any data that is neither a SongToggle
        // nor a String, including null, is ignored.
        boolean isString = data instanceof String;
        if (data instanceof SongToggle) {
            OnUnlockSong((SongToggle) data);
            return;
        }

        if (!isString)
            return;

        String action = (String) data;
        KGLog.e("action",getPageName()+":-------action:"+action);
        if (action.equals("com.dalvotix.client.login.SUCCESS")) {
            onLoginSuccess();
        }
        if (action.equals("com.dalvotix.client.logout.SUCCESS")) {
            onLogoutSuccess();
        }

        // Each action is checked on its own. The state hook runs before showPlayingAnimation: only start shows
        // the animation, while end, error, paused, prepared and stopped hide it.
        if (action.equals("com.dalvotix.android.music.playback.end")) {
            OnPlayStateEnd();
            showPlayingAnimation(false);
        }
        if (action.equals("com.dalvotix.android.music.playback.error")) {
            OnPlayStateError();
            showPlayingAnimation(false);
        }
        if (action.equals("com.dalvotix.android.music.playback.init")) {
            OnPlayStateInit();
        }
        if (action.equals("com.dalvotix.android.music.playback.paused")) {
            OnPlayStatePaused();
            showPlayingAnimation(false);
        }
        if (action.equals("com.dalvotix.android.music.playback.prepared")) {
            OnPlayStatePrepared();
            showPlayingAnimation(false);
        }
        if (action.equals("com.dalvotix.android.music.playback.start")) {
            OnPlayStateStart();
            showPlayingAnimation(true);
        }
        if (action.equals("com.dalvotix.android.music.playback.stoped")) {
            OnPlayStateStoped();
            showPlayingAnimation(false);
        }
        if (action.equals("com.dalvotix.android.music.playback.buff")) {
            OnPlayStateOnBuff();
        }
        if (action.equals("com.dalvotix.android.music.playback.detaile")) {

        }
        if (action.equals("com.dalvotix.android.music.playback.noticecollect")) {
            OnNoticeCollect();
        }
        if (action.equals("com.dalvotix.client.connectivity")) {
            changedNetwork();
        }
        if (action.equals("com.dalvotix.android.music.playback.seek.queue.nofify")) {
            OnPlayQueueNotify();
        }
    }

    public void OnUnlockSong(SongToggle song){

    }
    public void changedNetwork() {

    }

    /**
     * Bus events come here on the main thread. The observable is passed as null, which update
     * never reads, so bus and notifier actions share one path.
     */
    public void onEventMainThread(SongHolder songHolder) {
        update(null, songHolder.value);
    }
    public void toLogin(){
        ActivityUtils.toLoginActivity(this);
    }


}
