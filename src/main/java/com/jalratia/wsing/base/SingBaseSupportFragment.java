/*
 * Base fragment that ties a page into player notifications, EventBus, request cancellation and
 * page-path tracking. onCreate registers the player observer (only if shouldRegisterPlayer says
 * so) and EventBus, and creates the logic. onActivityCreated runs the abstract setup hooks in a
 * fixed order. onDestroy undoes the registrations and cancels requests tagged with this fragment's
 * tag. update() routes player and login action strings to overridable hooks and drops playback
 * actions while the page is not user-visible. Source paths are built by chaining the parent's path
 * with this fragment's tag.
 */
package com.jalratia.wsing.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalratia.wsing.base.contract.ContextProvider;
import com.jalratia.wsing.base.contract.PathInfo;
import com.zaltatro.android.player.PlaybackNotifier;
import com.zaltatro.android.player.PlayerObserver;
import com.zaltatro.android.player.SongHolder;
import com.zaltatro.android.player.SongObservable;
import com.zaltatro.common.player.PlayerController;
import com.zaltatro.common.player.manager.entity.SongToggle;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.component.utils.DateUtil;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.StatisticsReporter;
import com.dalvotix.client.app.MusicBoxPreference;
import com.dalvotix.client.listener.LoginRedirect;
import com.dalvotix.client.login.LoginPanel;
import com.dalvotix.client.login.onekey.AllLoginActivity;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.model.SongPlaySource;
import com.dalvotix.client.ums.SourcePathHelper;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.videorecord.dialog.LoadingDialog;
import com.dalvotix.client.widget.LogoutDialog;
import com.dalvotix.client.widget.RectAnimationParentView;
import com.ypy.eventbus.EventBus;

import java.util.Date;
import java.util.List;

/**
 * Fragment基类
 * 如果你要实现友盟页面统计，请使用 {@link SingBaseSupportFragmentWithUmeng} 这个类。
 * 在逻辑代码里，请使用logic属性进行逻辑操作
 */
public abstract class SingBaseSupportFragment<L extends BaseLogic> extends Fragment implements
    BaseLogic.LogicCallback, ContextProvider, PathInfo, PlayerObserver, LoginRedirect,SongPlaySource {

  /**
   * Simple class name. It is used as the log label, as the last segment of getSourcePath, and as
   * the request-queue tag cancelled in onDestroy and cancelRequests. Fragments sharing a simple
   * name therefore also share cancellation.
   */
  public final String tag = getClass().getSimpleName();
  protected TextView titleView;
  protected ImageView backButton;
  protected RectAnimationParentView helpButton;
  protected L logic;
  protected LogoutDialog loginDialog;
  /**
   * Set true in onResume and false in onPause, and overwritten by setUserVisibleHint. update()
   * ignores playback actions while it is false.
   */
  public boolean userVisible;
  protected LoadingDialog lockScreenDialog;
  /**
   * Captures shouldRegisterPlayer() once in onCreate, so onDestroy removes the observer only if it
   * was actually added.
   */
  private boolean playerRegistered = false;
  private String playSource;//播放来源
  private String playPage;//播放页面

  @Override
  public void startActivity(Intent intent, Bundle args) {
    // The path is filled in only when the caller has not set one, so an explicit value on the
    // intent wins over this page's path.
    if (TextUtils.isEmpty(intent.getStringExtra("SING_PRE_PATH_KEY"))) {
      intent.putExtra("SING_PRE_PATH_KEY", getPagePath());
    }
    super.startActivity(intent, args);
  }

  @Override
  public Context getContext() {
    return super.getContext();
  }

  @Override
  public void startActivity(Intent intent) {
    super.startActivity(intent);
  }

  @Override
  public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
    if (TextUtils.isEmpty(intent.getStringExtra("SING_PRE_PATH_KEY"))) {
      intent.putExtra("SING_PRE_PATH_KEY", getPagePath());
    }

    super.startActivityForResult(intent, requestCode, options);
  }

  /**
   * 获取当前页面的来源路径
   */
  protected String getPagePath() {
    return SourcePathHelper.getPrePath(this);
  }

  /**
   * Stamps every song with the current page path; a null or empty list is left alone.
   * getPagePath() is evaluated once per song.
   */
  protected void attachPlayPage(List<Song> list) {
    if (list != null && list.size() > 0) {
      for (int i = 0; i < list.size(); i++) {
        Song song = list.get(i);
        song.setPlayPage(getPagePath());
      }
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    playerRegistered = shouldRegisterPlayer();
    KGLog.d("onCreate:" + tag);
    if (playerRegistered) {
      PlaybackNotifier.getInstance().addObserver(this);
    }
    // The logic is created before EventBus registration and long before any view exists, so
    // createLogic must not touch views.
    logic = createLogic();
    EventBus.getDefault().register(this);
  }

  @Override
  public String getSourcePath() {
    // Prefers a PathInfo parent fragment over the activity. For example, an activity path "Main"
    // and tag "SongListFragment" give "Main-SongListFragment"; with no PathInfo ancestor the
    // result is just the tag.
    StringBuilder builder = new StringBuilder();
    if (getParentFragment() instanceof PathInfo) {
      builder.append(((PathInfo) getParentFragment()).getSourcePath());
      builder.append("-");
    } else if (getActivity() instanceof PathInfo) {
      builder.append(((PathInfo) getActivity()).getSourcePath());
      builder.append("-");
    }
    return builder.append(tag).toString();
  }

  @Override
  public String getOtherName() {
    // When the parent fragment is a PathInfo, only it is consulted, even if its name is empty; the
    // activity is asked only otherwise. The result is "" rather than null when nothing is found.
    if (getParentFragment() instanceof PathInfo) {
      String otherName = ((PathInfo) getParentFragment()).getOtherName();
      if (!TextUtils.isEmpty(otherName)) {
        return otherName;
      }
    } else if (getActivity() instanceof PathInfo) {
      String otherName = ((PathInfo) getActivity()).getOtherName();
      if (!TextUtils.isEmpty(otherName)) {
        return otherName;
      }
    }
    return "";
  }

  @Override
  public String getPrePath() {
    // Uses the same precedence as getOtherName. Any Throwable from the ancestor lookup is
    // swallowed (printed only in debug builds) and "" is returned.
    try {
      if (getParentFragment() instanceof PathInfo) {
        String prePath = ((PathInfo) getParentFragment()).getPrePath();
        if (!TextUtils.isEmpty(prePath)) {
          return prePath;
        }
      } else if (getActivity() instanceof PathInfo) {
        String prePath = ((PathInfo) getActivity()).getPrePath();
        if (!TextUtils.isEmpty(prePath)) {
          return prePath;
        }
      }
    } catch (Throwable e) {
      if (KGLog.isDebug()) {
        e.printStackTrace();
      }
    }
    return "";
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    KGLog.d("onCreateView:" + tag);
    // Inflates whatever getLayoutId returns; the base value is 0, so subclasses relying on this
    // method must override getLayoutId with a real layout.
    return inflater.inflate(getLayoutId(), container, false);
  }

  protected abstract void handleArguments(Bundle bundle);

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    KGLog.d("onActivityCreated:" + tag);
    // Arguments are handled first so state and views can use them, and loadData runs last, once
    // views, listeners and adapter exist. getArguments() may be null when the fragment was created
    // without arguments.
    handleArguments(getArguments());
    initState2();
    initViews(getView());
    initListeners();
    initAdapter();
    onPostCreateHook();
    loadData();
  }

  protected abstract void initViews(View view);

  protected abstract void initState2();

  protected abstract void initListeners();

  /**
   * adapter相关的初始化
   */
  protected abstract void initAdapter();

  /**
   * 此时view已经生成，适合进行相关view操作
   */
  @Deprecated
  protected void onPostCreateHook() {
  }

  public void onListViewReady(ListView listView) {
  }

  protected abstract void loadData();

  @Override
  public void onDetach() {
    super.onDetach();
    KGLog.d("onDetach:" + tag);
  }

  protected boolean forceVisible = false;

  /**
   * 设置是否强制可见
   */
  public void setForceVisible(boolean forceVisible) {
    this.forceVisible = forceVisible;
  }

  @Override
  public void onResume() {
    super.onResume();
    KGLog.d("onResume:" + tag);
    // Notifications received while the page was not visible were skipped, so resuming re-reads the
    // current song and the playing state.
    userVisible = true;
    updateSongOnPlaybackInit();
    updateHelpButton(PlayerController.isPlaying());
  }

  public void onVisibleChange(boolean userVisible) {
  }

  @Override
  public void onPause() {
    super.onPause();
    userVisible = false;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Mirrors onCreate: the observer is removed only if it was added, EventBus is unregistered,
    // and pending requests carrying this tag are dropped.
    if (playerRegistered) {
      PlaybackNotifier.getInstance().removeObserver(this);
    }
    EventBus.getDefault().unregister(this);
    MyApplication.getMyApplication().getRequestQueenManager().cancelAll(tag);
  }

  public void cancelRequests() {
    MyApplication.getMyApplication().getRequestQueenManager().cancelAll(tag);
  }

  /**
   * 绑定标题
   */
  protected void bindTitleBar(View titleBarView) {
    // The given view must contain all three title-bar ids or a RuntimeException is thrown.
    // Afterwards back finishes the activity, help reports exposure and opens the player page, and
    // the help animation is synced with the player.
    titleView = (TextView) titleBarView.findViewById(R.id.client_layer_title_text);
    if (titleView == null) {
      throw new RuntimeException("必须包含id为client_layer_title_text的TextView");
    }
    backButton = (ImageView) titleBarView.findViewById(R.id.client_layer_back_button);
    if (backButton == null) {
      throw new RuntimeException("必须包含id为client_layer_back_button的ImageButton");
    }
    helpButton = (RectAnimationParentView) titleBarView.findViewById(R.id.client_layer_help_button);
    if (helpButton == null) {
      throw new RuntimeException("必须包含id为client_layer_help_button的ImageButton");
    }
    helpButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        StatisticsReporter.reportExposure33(getPagePath());
        openPlayPage();
      }
    });
    //设置返回按钮
    backButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        getActivity().finish();
      }
    });
    updateHelpButton(PlayerController.isPlaying());
  }

  protected void openPlayPage() {
    ToolUtils.toPlayActivity(getActivity());
  }

  public void updateHelpButton(boolean isPlay) {
    // Does nothing before bindTitleBar has run or while the bars are hidden. While playing, the
    // help button animates; otherwise the animation is turned off.
    if (helpButton == null || !helpButton.isBarsVisible()) {
      return;
    }
    helpButton.setIsMusicPlayPage(true);
    if (isPlay) {
      helpButton.setShowanimation(true);
    } else {
      helpButton.setShowanimation(false);
    }
  }

  protected void hideKeyboard(Context mContext) {
    InputMethodManager m = (InputMethodManager) mContext
            .getSystemService(Context.INPUT_METHOD_SERVICE);
    // Only the activity's currently focused view is used; if nothing has focus the keyboard is
    // left as is. The context argument only supplies the system service.
    if (getActivity().getCurrentFocus() != null) {
      m.hideSoftInputFromWindow(getActivity().getCurrentFocus()
              .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
  }

  protected void hideKeyboardFrom(View view) {
    InputMethodManager imm = (InputMethodManager) getActivity()
            .getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.hideSoftInputFromWindow(view.getWindowToken(),
            InputMethodManager.HIDE_NOT_ALWAYS);
  }

  /**
   * Toast提示
   */
  protected void showToast(String content) {
    // Skipped when the fragment is detached, since there is no activity to show the toast on.
    if (getActivity() == null) {
      return;
    }
    ToolUtils.showToast(getActivity(), content);
  }

  /**
   * Toast提示
   */
  protected void showToastRes(int content) {
    if (getActivity() == null) {
      return;
    }
    ToolUtils.showToast(getActivity(), content);
  }

  /**
   * 获取布局文件
   */
  protected int getLayoutId() {
    return 0;
  }

  /*
   * 这个类名在Preferences里唯一就可以
   */
  protected String getFragmentName() {
    return getClass().getName();
  }

  private Date lastTime;

  /**
   * 上次更新时间
   */
  protected Date getLastTime() {
    // One Date instance is reused across calls, so a Date returned earlier changes when this is
    // called again. The value is persisted per getFragmentName().
    long longTime = MusicBoxPreference.getInstance().getLastVisitTime(
        getFragmentName());
    if (lastTime == null) {
      lastTime = new Date(longTime);
    } else {
      lastTime.setTime(longTime);
    }
    return lastTime;
  }

  /**
   * 保存更新时间
   */
  protected void saveLastTime() {
    // Records "now" both in memory and in preferences under getFragmentName().
    lastTime = new Date();
    MusicBoxPreference.getInstance().setLastVisitTime(getFragmentName(),
        lastTime.getTime());
  }

  /**
   * 获取更新时间的文字显示
   */
  public String getRefreshTimeText() {
    // Reads the in-memory lastTime set by the last getLastTime or saveLastTime call, not the
    // preference value. Returns a fixed "just now" text when the fragment is not added.
    if (isAdded()) {
      return String.format(getString(R.string.xlistview_header_last_time),
          DateUtil.twoDateDistance(getActivity(), lastTime, new Date()));
    } else {
      return "刚刚";
    }
  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    KGLog.d("setUserVisibleHint:" + tag);
    // The hint can arrive before attachment, so the song is refreshed only once the fragment is
    // added.
    userVisible = isVisibleToUser;
    if (isVisibleToUser && isAdded()) {
      updateSongOnPlaybackInit();
    }
    KGLog.e("infox", "setUserVisibleHint:" + getFragmentName());
  }

  @Override
  public void update(SongObservable o, Object arg) {
    // SongToggle is dispatched before any visibility check; any other non-String arg, including
    // null, is dropped.
    boolean isAction = arg instanceof String;
    boolean isToggle = arg instanceof SongToggle;
    if (isToggle){
      onSongEvent((SongToggle) arg);
      return;
    }
    if(!isAction) {
      return;
    }
    String action = (String) arg;
    if (action == null) {
      return;
    }

    KGLog.e("action", getFragmentName() + ":-------action:" + action);
    // Login and logout results are delivered whether or not the page is visible, because they are
    // checked before the visibility gate.
    if (action.equals("com.dalvotix.client.login.SUCCESS")) {
      onLoginSuccess();
    }
    if (action.equals("com.dalvotix.client.logout.SUCCESS")) {
      onLogoutSuccess();
    }

    /*
     * 不可见时不处理播放状态
     */
    if (!userVisible) {
      return;
    }

    // Each known action string matches at most one branch. The help button stops animating on end,
    // error, paused and prepared, starts on start, and is left unchanged by init, stopped, buff,
    // noticecollect and connectivity.
    if (action.equals("com.dalvotix.android.music.playback.end")) {
      updateSongOnPlaybackEnd();
      updateHelpButton(false);
    }

    if (action.equals("com.dalvotix.android.music.playback.error")) {
      onPlaybackError();
      updateHelpButton(false);
    }

    if (action.equals("com.dalvotix.android.music.playback.init")) {
      updateSongOnPlaybackInit();
    }

    if (action.equals("com.dalvotix.android.music.playback.paused")) {
      onPlaybackPaused();
      updateHelpButton(false);
    }

    if (action.equals("com.dalvotix.android.music.playback.prepared")) {
      updateSongOnPlaybackPrepared();
      updateHelpButton(false);
    }

    if (action.equals("com.dalvotix.android.music.playback.start")) {
      onPlaybackStart();
      updateHelpButton(true);
    }

    if (action.equals("com.dalvotix.android.music.playback.stoped")) {
      updateSongOnPlaybackStopped();
    }

    if (action.equals("com.dalvotix.android.music.playback.buff")) {
      onPlaybackBuffering();
    }

    if (action.equals("com.dalvotix.android.music.playback.noticecollect")) {
      onNoticeCollect();
    }
    if (action.equals("com.dalvotix.client.connectivity")) {
      onConnectivityChanged();
    }
  }

  public void onConnectivityChanged() {
  }

  protected abstract boolean shouldRegisterPlayer();

  /**
   * The default playback hooks copy the player's current song into the application-wide current
   * song.
   */
  public void updateSongOnPlaybackEnd() {
    MyApplication.getInstance().setCurrentPlaySong(PlayerController.fetchCurrentSong());

  }

  public void updateSongOnPlaybackInit() {
    MyApplication.getMyApplication().setCurrentPlaySong(PlayerController.fetchCurrentSong());
  }

  public void updateSongOnPlaybackPrepared() {
    MyApplication.getMyApplication().setCurrentPlaySong(PlayerController.fetchCurrentSong());

  }

  public void updateSongOnPlaybackStopped() {
    MyApplication.getMyApplication().setCurrentPlaySong(PlayerController.fetchCurrentSong());
  }

  public void onPlaybackError() {
  }

  public void onPlaybackPaused() {
  }

  public void onSongEvent(SongToggle event) {
  }

  public void onPlaybackStart() {
  }

  protected abstract L createLogic();

  /**
   * Routes EventBus song events through update() with no observable, so a SongToggle or an action
   * string carried in the holder gets the same handling as a direct player notification.
   */
  public void onEventMainThread(SongHolder h) {
    update(null, h.value);
  }

  public void onRefresh() {

  }

  /** Called when the page's tab is selected again; pages that reload on it override this. */
  public void onPageRefresh() {
  }

  @Override
  public void toLogin() {
    // If LoginPanel.requireLogin returns true, nothing more happens. Otherwise a confirm dialog is
    // built once and reused; confirming opens AllLoginActivity with show=2.
    boolean islogin = LoginPanel.requireLogin(getActivity());

    if (islogin) {
      return;
    }
    if (loginDialog == null) {
      loginDialog = new LogoutDialog(getActivity()).setCancelText("取消").setExitText("登录")
              .setMessage("该操作要登录才能使用哦!").setCancelListener(new LogoutDialog.CancelListener() {

                @Override
                public void leftClick() {
                  loginDialog.cancel();
                }
              }).setConfirmListener(new LogoutDialog.ConfirmListener() {

                @Override
                public void rightClick() {
                  startLoginActivity();
                }
              });
    }

    loginDialog.show();
  }

  private void startLoginActivity() {
    Intent intent = new Intent(getActivity(), AllLoginActivity.class);
    intent.putExtra("show", 2);
    startActivity(intent);
  }

  public void onLoginSuccess() {
  }

  public void onLogoutSuccess() {
  }

  /**
   * 从参数中读取当前播放的页面信息
   */
  protected void loadPlayArgs() {
    // Null arguments leave the current playPage and playSource unchanged.
    Bundle args = getArguments();
    if (args != null) {
      playPage = args.getString("playPage");
      playSource = args.getString("playSource");
    }
  }

  /**
   * Empty values are skipped, so keys already in the bundle survive. The same bundle is returned
   * for chaining; for example, prePage "home" with an empty preModule puts only playPage.
   */
  public static Bundle putPlayArgs(Bundle arguments, String prePage, String preModule) {
    if (!TextUtils.isEmpty(prePage)) {
      arguments.putString("playPage", prePage);
    }
    if (!TextUtils.isEmpty(preModule)) {
      arguments.putString("playSource", preModule);
    }
    return arguments;
  }

  /** Hands the logic this page's play page and the play source read from the arguments. */
  protected void attachPresenter(BaseLogic logic) {
    // attachPlayPage loads the play arguments first, which fills playSource before it is handed to
    // the logic.
    attachPlayPage(logic);
    if (logic != null) {
      logic.setPlaySource(playSource);
    }
  }

  protected void attachPlayPage(BaseLogic logic) {
    loadPlayArgs();
    if (logic != null) {
      // The logic receives the current page path, not the playPage value just read from the
      // arguments.
      logic.setPlayPage(getPagePath());
    }
  }

  @Override
  public String getPlaySource() {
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
  public void onPlaybackBuffering() {

  }

  /**
   * 占用整个屏幕loading
   */
  public void showLockScreenLoading() {
    // The dialog is created lazily on first show and reused afterwards.
    if (lockScreenDialog == null) {
      lockScreenDialog = new LoadingDialog(getActivity());
    }
    lockScreenDialog.show();
  }

  /**
   * 隐藏整个屏幕loading
   */
  public void hideLockScrrenLoading() {
    // Cancels only a dialog that is currently showing; calling this before any show is harmless.
    if (lockScreenDialog != null && lockScreenDialog.isShowing()) {
      lockScreenDialog.cancel();
    }
  }

  public void onPlaybackCode(int what) {

  }
  public void onNoticeCollect(){

  }

  /**
   * The cast is unchecked, so a wrong target type fails with ClassCastException at the caller.
   * Calling this before the view exists, or after it is destroyed, fails because getView() is
   * null.
   */
  public final <E extends View> E findView(int id) {
    return (E)getView().findViewById(id);
  }

}
