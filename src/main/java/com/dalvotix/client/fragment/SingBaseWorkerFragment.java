/*
 * Base fragment for the client's pages. It builds analytics source paths by chaining onto a parent
 * fragment or activity that implements PathInfo, and registers with PlaybackNotifier and EventBus
 * in onCreate, undoing both in onDestroy. Player notifications reach update, which turns
 * SongToggle objects and string commands into hook calls that subclasses override; playback
 * commands are dropped while pageVisible is false. pageVisible is kept by onResume, onPause and
 * setUserVisibleHint. onActivityCreated builds the login prompt that requireLogin shows, and
 * bindViews wires the shared title bar that a subclass inflates.
 */
package com.dalvotix.client.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalratia.wsing.base.contract.PathInfo;
import com.zaltatro.android.player.PlaybackNotifier;
import com.zaltatro.android.player.PlayerFacade;
import com.zaltatro.android.player.PlayerObserver;
import com.zaltatro.android.player.SongHolder;
import com.zaltatro.android.player.SongObservable;
import com.zaltatro.common.player.manager.entity.SongToggle;
import com.zaltatro.framework.component.base.BaseWorkerFragment;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.component.utils.DateUtil;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.app.MusicBoxPreference;
import com.dalvotix.client.dialog.MessageLoadingDialog;
import com.dalvotix.client.login.LoginActivity;
import com.dalvotix.client.login.LoginPanel;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.model.SongPlaySource;
import com.dalvotix.client.musicbox.MusicLibraryFragment;
import com.dalvotix.client.ums.SourcePathHelper;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.LogoutDialog;
import com.dalvotix.client.widget.RectAnimationParentView;
import com.umeng.analytics.MobclickAgent;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Date;

public class SingBaseWorkerFragment extends BaseWorkerFragment implements PathInfo,
        PlayerObserver, SongPlaySource {
    @Deprecated
    private String playPage;
    @Deprecated
    private String playSource;
    protected TextView titleText;
    protected ImageView backButton;
    protected RectAnimationParentView helpButton;
    protected View mView;// the root view a subclass inflates in onCreateView
    /**
     * When false, onResume and onPause skip the MobclickAgent page start and end calls.
     */
    private boolean pageTrackEnabled = true;
    /**
     * Read by update to decide whether playback commands are handled.
     */
    public boolean pageVisible;
    protected MessageLoadingDialog loadingDialog;
    protected LogoutDialog loginDialog;
    /**
     * Reused by getLastUpdateTime, so callers holding it see later stored values.
     */
    protected Date lastUpdateTime;

    protected String getPageName() {
        return SourcePathHelper.getPrePath(this);
    }

    @Override
    public String getSourcePath() {
        // The parent fragment wins over the activity; for example a parent path of "Home" gives
        // "Home-" followed by this class's simple name, and with no PathInfo host the result is
        // the simple name alone.
        StringBuilder sb = new StringBuilder();
        if (getParentFragment() instanceof PathInfo) {
            sb.append(((PathInfo) getParentFragment()).getSourcePath());
            sb.append("-");
        } else if (getActivity() instanceof PathInfo) {
            sb.append(((PathInfo) getActivity()).getSourcePath());
            sb.append("-");
        }
        sb.append(this.getClass().getSimpleName());
        return sb.toString();
    }

    protected void setSongsPlayPage(ArrayList<Song> songs) {
        // A null or empty list is left as is.
        if (null != songs && songs.size() > 0) {
            for (int i = 0; i < songs.size(); i++) {
                songs.get(i).setPlayPage(getPageName());
            }
        }

    }

    @Override
    public String getOtherName() {
        // Only one host is asked: the activity is tried only when the parent fragment is not a
        // PathInfo, so an empty name from a PathInfo parent gives "" without checking the
        // activity.
        if (getParentFragment() instanceof PathInfo) {
            String name = ((PathInfo) getParentFragment()).getOtherName();
            if (!TextUtils.isEmpty(name)) {
                return name;
            }
        } else if (getActivity() instanceof PathInfo) {
            String name = ((PathInfo) getActivity()).getOtherName();
            if (!TextUtils.isEmpty(name)) {
                return name;
            }
        }
        return "";
    }

    @Override
    public String getPrePath() {
        // Same host choice as getOtherName: parent fragment first, activity only when the parent
        // is not a PathInfo, "" otherwise.
        if (getParentFragment() instanceof PathInfo) {
            String path = ((PathInfo) getParentFragment()).getPrePath();
            if (!TextUtils.isEmpty(path)) {
                return path;
            }
        } else if (getActivity() instanceof PathInfo) {
            String path = ((PathInfo) getActivity()).getPrePath();
            if (!TextUtils.isEmpty(path)) {
                return path;
            }
        }
        return "";
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        KGLog.d("lcxx", "onLowMemory");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the removals in onDestroy; from here this fragment receives player
        // notifications and SongHolder events.
        PlaybackNotifier.getInstance().addObserver(this);
        EventBus.getDefault().register(this);
    }

    public void setPageTrackEnabled(boolean enabled) {
        pageTrackEnabled = enabled;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A MusicLibraryFragment stays registered with PlaybackNotifier after destroy; every
        // fragment is unregistered from EventBus.
        if (!getPageClassName().equals(MusicLibraryFragment.class.getName())) {
            PlaybackNotifier.getInstance().removeObserver(this);
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // requireLogin shows this dialog, so it must not be called before onActivityCreated has
        // run.
        loginDialog = new LogoutDialog(getActivity())
                .setCancelText("取消")
                .setExitText("登录")
                .setTitle("该操作要登录才能使用哦!")
                .setCancelListener(new LogoutDialog.CancelListener() {
                    @Override
                    public void leftClick() {
                        loginDialog.cancel();
                    }
                })
                .setConfirmListener(new LogoutDialog.ConfirmListener() {
                    @Override
                    public void rightClick() {
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        startActivity(intent);
                        loginDialog.cancel();
                    }
                });
        super.onActivityCreated(savedInstanceState);
    }

    protected void requireLogin() {
        // The prompt is shown only when LoginPanel.requireLogin returns false.
        if (!LoginPanel.requireLogin(getActivity())) {
            loginDialog.show();
        }
    }

    public void onLoginSuccess() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * The root view must contain the title text, back button and help button ids, or a
     * RuntimeException is thrown; it also creates the loading dialog and starts the help button
     * without animation.
     */
    protected void bindViews(final View rootView) {
        titleText = (TextView) rootView.findViewById(R.id.client_layer_title_text);
        if (titleText == null)
            throw new RuntimeException("必须包含id为client_layer_title_text的TextView");

        backButton = (ImageView) rootView.findViewById(R.id.client_layer_back_button);
        if (backButton == null)
            throw new RuntimeException("必须包含id为client_layer_back_button的ImageButton");

        helpButton = (RectAnimationParentView) rootView.findViewById(R.id.client_layer_help_button);
        if (helpButton == null)
            throw new RuntimeException("必须包含id为client_layer_help_button的ImageButton");

        helpButton.setOnClickListener(helpClickListener);
        loadingDialog = new MessageLoadingDialog(rootView.getContext());
        updateHelpButton(false);
    }

    private View.OnClickListener helpClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            openPlayActivity();
        }
    };

    protected void openPlayActivity() {
        ToolUtils.toPlayActivity(getActivity());
    }

    protected void setTitleText(String title) {
        if (titleText != null) {
            titleText.setText(title);
        }
    }

    /**
     * When the current song reports isPT, only the image changes and the animation state is left
     * as is; otherwise the button is marked as a music play page and animates only when show is
     * true.
     */
    public void updateHelpButton(boolean show) {
        Song song = PlayerFacade.getCurrentSong();
        if (song != null && song.isPT()) {
            if (helpButton != null) {
                helpButton.setImageResource(R.drawable.channel_mark1);
            }
        } else {
            if (helpButton != null) {
                helpButton.setIsMusicPlayPage(true);
                if (show) {
                    helpButton.setShowanimation(true);
                } else {
                    helpButton.setShowanimation(false);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Also runs on return from another screen, so the help button and current song are
        // refreshed from the player each time.
        if (pageTrackEnabled)
            MobclickAgent.onPageStart(getPageClassName());
        pageVisible = true;
        KGLog.e("bf", getPageClassName() + "");
        updateHelpButton(PlayerFacade.isPlaying());
        updateCurrentSong();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (pageTrackEnabled)
            MobclickAgent.onPageEnd(getPageClassName());
        pageVisible = false;
    }

    protected String getPageClassName() {
        return this.getClass().getName();
    }

    protected Date getLastUpdateTime() {
        // The stored time is looked up by the full class name, so each page class keeps its own
        // value.
        long update = MusicBoxPreference.getInstance().getLastVisitTime(getPageClassName());
        if (lastUpdateTime == null) {
            lastUpdateTime = new Date(update);
        } else {
            lastUpdateTime.setTime(update);
        }
        return lastUpdateTime;
    }

    protected void saveLastUpdateTime() {
        // Stores the current time under the same class-name key that getLastUpdateTime reads.
        lastUpdateTime = new Date();
        MusicBoxPreference.getInstance().setLastVisitTime(getPageClassName(), lastUpdateTime.getTime());
    }

    public String getLastUpdateText() {
        // Resources are read only while attached; a detached fragment gets a fixed text instead.
        if (isAdded()) {
            return String.format(getString(R.string.xlistview_header_last_time),
                    DateUtil.twoDateDistance(getActivity(), lastUpdateTime, new Date()));
        } else {
            return "刚刚";
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Keeps pageVisible in step with the pager's hint; the current song is refreshed only when
        // it becomes visible and the fragment is attached.
        this.pageVisible = isVisibleToUser;
        if (this.pageVisible && isAdded()) {
            updateCurrentSong();
        }
    }

    /** Called by the parent page when this page comes into view. */
    public void onVisible() {
    }

    /** Called by the parent page when this page goes out of view. */
    public void onInvisible() {
    }

    /** Called by the parent page to put this page back to its first state; does nothing here. */
    public void onReset() {
    }

    /** Reloads what the page shows; pages with loaded content override it. */
    public void refresh() {
    }

    /** Loads the page's content again from its source; pages with loaded content override it. */
    public void reload() {
    }

    /** Hook for when the hosting page resumes; does nothing here. */
    public void onResumeData() {
    }

    /** Hook for when the hosting page pauses; does nothing here. */
    public void onPauseFragment() {
    }

    /** Called by the parent page when it resumes, so a child page can redraw its playing marks. */
    public void OnPlayOnResume() {
    }

    /**
     * End, prepared and stopped all copy the player's current song into the application, the same
     * as updateCurrentSong.
     */
    public void onPlaybackEnd() {
        MyApplication.getMyApplication().setCurrentPlaySong(PlayerFacade.getCurrentSong());
    }

    public void updateCurrentSong() {
        MyApplication.getMyApplication().setCurrentPlaySong(PlayerFacade.getCurrentSong());
    }

    public void onPlaybackError() {
    }

    public void onPlaybackPrepared() {
        MyApplication.getMyApplication().setCurrentPlaySong(PlayerFacade.getCurrentSong());
    }

    public void onPlaybackStarted() {
    }

    public void onPlaybackPaused() {
    }

    public void onPlaybackStopped() {
        MyApplication.getMyApplication().setCurrentPlaySong(PlayerFacade.getCurrentSong());
    }

    public void onPlaybackBuffering() {
    }

    @Override
    public void update(SongObservable observable, Object o) {
        // SongToggle objects and login or logout commands are handled whatever the visibility;
        // only the commands after the pageVisible check need a visible page.
        boolean isString = o instanceof String;
        boolean isToggle = o instanceof SongToggle;
        if (isToggle) {
            onPlayerEntity((SongToggle) o);
        } else if (isString) {
            String command = (String) o;
            if (command == null)
                return;

            if (command.equals("com.dalvotix.client.login.SUCCESS")) {
                onLoggedIn();
            }
            if (command.equals("com.dalvotix.client.logout.SUCCESS")) {
                onLoggedOut();
            }

            // 播放状态只在页面可见时处理
            if (!pageVisible)
                return;

            if (command.equals("com.dalvotix.android.music.playback.end")) {
                onPlaybackEnd();
                // Among these commands only "playback.start" turns the help button animation on;
                // end, error, paused, prepared and stopped turn it off.
                updateHelpButton(false);
            }
            if (command.equals("com.dalvotix.android.music.playback.error")) {
                onPlaybackError();
                updateHelpButton(false);
            }
            // Init, buffering and connectivity commands leave the help button unchanged.
            if (command.equals("com.dalvotix.android.music.playback.init")) {
                updateCurrentSong();
            }
            if (command.equals("com.dalvotix.android.music.playback.paused")) {
                onPlaybackPaused();
                updateHelpButton(false);
            }
            if (command.equals("com.dalvotix.android.music.playback.prepared")) {
                onPlaybackPrepared();
                updateHelpButton(false);
            }
            if (command.equals("com.dalvotix.android.music.playback.start")) {
                onPlaybackStarted();
                updateHelpButton(true);
            }
            if (command.equals("com.dalvotix.android.music.playback.stoped")) {
                onPlaybackStopped();
                updateHelpButton(false);
            }
            if (command.equals("com.dalvotix.android.music.playback.buff")) {
                onPlaybackBuffering();
            }
            if (command.equals("com.dalvotix.client.connectivity")) {
                onConnectivityChanged();
            }
        }
    }

    /**
     * EventBus delivers SongHolder values here; passing a null observable sends them through the
     * same routing as PlaybackNotifier updates.
     */
    public void onEvent(SongHolder holder) {
        update(null, holder.value);
    }


    public void onPlayerEntity(SongToggle songToggle) {
    }

    @Override
    protected void handleBackgroundMessage(Message msg) {

    }

    public void onLoad() {

    }

    public void onLoadMore2() {

    }

    public void onLoggedIn() {

    }

    public void onLoggedOut() {

    }

    public void onConnectivityChanged() {

    }

    /**
     * Subclasses call this themselves; with no arguments bundle both fields keep their current
     * values.
     */
    protected void readArguments() {
        Bundle args = getArguments();
        if (args != null) {
            playPage = args.getString("playPage");
            playSource = args.getString("playSource");
        }
    }

    @Override
    public String getPlaySource() {
        // Null until readArguments finds a value or setPlaySource is called.
        return playSource;
    }

    @Override
    public void setPlaySource(String playSource) {
        this.playSource = playSource;
    }

    @Override
    public String getPlayPage() {
        return playPage;
    }

    @Override
    public void setPlayPage(String playPage) {
        this.playPage = playPage;
    }

}
