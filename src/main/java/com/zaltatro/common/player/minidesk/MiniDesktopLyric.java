/*
 * Shows a floating lyric window over other apps through WindowManager, with a draggable lyric
 * area, a control panel (previous, next, play/pause, lock, style toggle) and a panel for text size
 * and colour. The constructor reads the stored position and lock state, builds the window
 * parameters and inflates the views. showDesktopLyric then attaches the window and syncs the lyric
 * to the player's position, and closeDesktopLyric or dismiss detach it. Track and lyric-load
 * callbacks update the play button and the fallback message. Position, lock, size, row margin and
 * colours are kept in SettingPrefs, and a main-looper handler auto-hides the panels after 6
 * seconds of inactivity.
 */
package com.zaltatro.common.player.minidesk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.res.ResourcesCompat;
import android.view.Gravity;
import android.view.InflateException;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.zaltatro.common.player.DebugLog;
import com.zaltatro.common.player.manager.c.ActionListener;
import com.zaltatro.common.player.manager.c.PlayerStateListener;
import com.zaltatro.common.player.manager.c.TrackListener;
import com.zaltatro.common.player.manager.provider.PlayStateNotifier;
import com.zaltatro.framework.component.base.BaseApplication;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.lyric.LyricInfo;
import com.zaltatro.framework.lyric.LyricManager;
import com.dalvotix.client.R;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.play.lockscreen.loader.LyricLoadTask;
import com.dalvotix.client.play.widget.WordLyricLoader;
import com.dalvotix.client.setting.SettingPrefs;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.SingDeskLyricView;

public class MiniDesktopLyric extends MiniDeskLayoutHelper implements View.OnClickListener, TrackListener, LyricLoadTask.LyricCallback {
  /**
   * Size increment used only when enlarging past 21 or shrinking below 14, so it always pushes the
   * size out of range; showDesktopLyric sets it to 2 when densityDpi is at least 240 and to 1
   * otherwise.
   */
  public static int fontSizeStep = 2;
  Intent openMainIntent;
  private Context context;
  private ActionListener listener;
  protected PlayerStateListener player;
  private WindowManager windowManager;
  private WindowManager.LayoutParams layoutParams;
  private View rootView;

  // 用以标识歌词View是否正在显示
  private boolean showing = false;
  // 用以标识歌词View是否被锁定
  private boolean locked = false;
  /**
   * 0 while the touch may still be a tap, 1 once it has moved far enough to count as a drag of the
   * window.
   */
  private int dragState = 0;
  private int touchSlop;
  /**
   * Window top in pixels below the top offset; it is read from and written back to the desktop
   * lyric location preference.
   */
  private int savedY = 0;
  /**
   * Window y at the end of the last drag or move, restored into savedY when the view is removed.
   */
  private int dragStartY = 0;
  private int screenHeight = 0;
  /**
   * 字号颜色设置按钮状态：0 选中，1 未选中
   */
  private int panelMode;
  /**
   * Set while refreshColorState runs so a queued REFRESH_COLOR message does not start a second
   * refresh; it also stays true after the colour scan when no stored colour matched.
   */
  private boolean colorUpdating;
  private View controlPanel;
  private View sizeColorPanel;
  private View titleView;
  private ImageButton settingsToggle;
  private ImageView toggleButton;
  private LinearLayout lyricViewLayout;
  private SingDeskLyricView lyricView;
  /**
   * Drags the window vertically; it returns true only while dragging, so a plain tap still reaches
   * the click listener on the same view.
   */
  private View.OnTouchListener touchListener = new View.OnTouchListener() {
    float downY;
    float rawY;
    @Override
    public boolean onTouch(View v, MotionEvent event) {
      if (locked) {
        return false;
      }
      // Converts the screen Y to window coordinates by removing the status bar height in portrait,
      // matching the frame layoutParams.y is measured in.
      rawY = event.getRawY() - getTopOffset();
      switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
          // A new touch cancels the pending auto-hide of the control panel; the release below
          // schedules it again.
          handler.removeMessages(1);
          downY = event.getY();
          dragState = 0;
          break;
        case MotionEvent.ACTION_MOVE:
          // downY is the finger's offset inside the view, so this is where the window's top would
          // be if it followed the finger.
          int move_y = (int) (rawY - downY);
          if (dragState == 0) {
            // A drag starts only if the new top is at least touchSlop from the current top and
            // more than half of it from savedY; with touchSlop 16, a move to 20px from a window at
            // 0 starts dragging, but 10px does not.
            int diff = Math.abs(move_y - layoutParams.y);
            int dis = Math.abs(move_y - savedY);
            int step = touchSlop / 2;
            KGLog.d(TAG, "offset = " + dis + "  maxOffset =" + step);
            // 避免瞬间滑动频率过高
            if (diff >= touchSlop && dis > step) {
              dragState = 1;
            }
          }
          if (dragState == 1) {
            layoutParams.y = move_y;
            updateViewLayout(rootView, layoutParams, "ACTION_MOVE");
            savedY=layoutParams.y;
            dragStartY=layoutParams.y;
            return true;
          }
          break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
          // Every release or cancel restarts the 6-second hide timer, whether or not a drag
          // happened.
          handler.sendEmptyMessageDelayed(HIDE_CONTROL_PANEL, 6 * 1000);
          if (dragState == 1) {
            // Applies the final finger position once more and persists it, so the window reopens
            // at the dropped location.
            int y = (int) (rawY - downY);
            layoutParams.y = y;
            updateViewLayout(rootView, layoutParams, "ACTION_CANCEL");
            savedY=layoutParams.y;
            dragStartY=layoutParams.y;
            dragState = 0;
            //记录回位置
            SettingPrefs.setDesktopLyricLocation(savedY);
            return true;
          }
          break;
      }
      return false;
    }
  };
  private float lyricTextSize;
  private float rowMargin;
  private int[] backgroundColors;
  private int[] frontColors;
  private int statusBarHeight;
  /**
   * 字体大小颜色 布局
   */
  private View sizeLargenButton;
  private View sizeLessenButton;
  private ImageView colorImage1;
  private ImageView colorImage2;
  private ImageView colorImage3;
  private ImageView colorImage4;
  private ImageView colorImage5;
  private View clickContent;
  private final static int HIDE_CONTROL_PANEL = 0x1;
  private final static int REFRESH_COLOR = 0x2;
  /**
   * Runs on the main looper so messages may touch views; HIDE_CONTROL_PANEL hides everything only
   * if the control panel is on screen, and REFRESH_COLOR is dropped while a refresh is already
   * running.
   */
  private Handler handler = new Handler(Looper.getMainLooper()) {
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case HIDE_CONTROL_PANEL:
          if (null != controlPanel && controlPanel.isShown()) {
            hidePanels();
          }
          break;
        case REFRESH_COLOR:
          if (!colorUpdating) {
            refreshColorState();
          }
          break;
      }
    }
  };

  /**
   * Landscape returns 0, while portrait and any other orientation return the status bar height.
   */
  private int getTopOffset() {
    int orientation = context.getResources().getConfiguration().orientation;
    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
      return 0;
    } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
      return statusBarHeight;
    }
    return statusBarHeight;
  }

  /**
   * 加载歌词字体颜色与背景颜色
   */
  private void loadColorArrays() {
    backgroundColors = context.getResources().getIntArray(R.array.mini_lyric_background_color_value);
    frontColors = context.getResources().getIntArray(R.array.mini_lyric_front_color_value);
  }

  /**
   * 获取歌词背景颜色
   */
  private int getBackgroundColor() {
    // The first entry of each colour array is the default when nothing has been stored; the
    // hard-coded colour is used only if the resource array is empty.
    if (null != backgroundColors && backgroundColors.length > 0) {
      return SettingPrefs.getMiniDeskBackgroundColor(backgroundColors[0]);
    }
    return 0xFFFFFFFF;
  }

  /**
   * 获取歌词字体颜色
   */
  private int getFrontColor() {
    if (null != frontColors && frontColors.length > 0) {
      return SettingPrefs.getMiniDeskFrontColor(frontColors[0]);
    }
    return 0xFF00D8FF;
  }

  /**
   * 初始化歌词VIEW
   */
  private void inflateLyricView() throws InflateException {
    // Inflation and the lookups below throw on a bad layout; setupViews catches InflateException
    // and RuntimeException and closes the lyric instead.
    rootView = View.inflate(context, R.layout.minilyric_kgdesklyricview, null);
    //初始化歌词布局
    titleView = rootView.findViewById(R.id.minilycic_title);
    lyricViewLayout = rootView.findViewById(R.id.lyricView_layout);
    //内容区域 点击事件与拖动监听
    clickContent = rootView.findViewById(R.id.minilyric_click_content);
    // The content area gets both listeners: taps toggle the panels in onContentClick, and moves
    // drag the window.
    clickContent.setOnClickListener(this);
    clickContent.setOnTouchListener(touchListener);
    //歌词View
    lyricView = rootView.findViewById(R.id.lyricView);
    // Registers the view with the shared LyricManager so it receives lyric data and progress;
    // showDesktopLyric registers it again each time the window is shown.
    LyricManager.getInstance().addLyricView(lyricView);
    rootView.findViewById(R.id.minilycic_open_mian_activity_btn).setOnClickListener(this);
    // A failure while setting this decorative divider background is only logged, so it cannot
    // abort building the rest of the window.
    try {
      rootView.findViewById(R.id.minilycic_vertical_split_view).setBackgroundResource(R.drawable.minilyric_vertical_split_view);
    } catch (Throwable e) {
      e.printStackTrace();
    }
    View closebutton = rootView.findViewById(R.id.minilycic_close);
    closebutton.setOnClickListener(this);
  }

  public void showDefaultMessage() {
    if (null != lyricView) {
      lyricView.setDefaultMsg(context.getResources().getString(R.string.appwidget_lrc));
    }
  }

  public void showLyricMessage(String message) {
    if (null != lyricView) {
      lyricView.setDefaultMsg(message);
    }
  }

  public void onLyricLoaded(Song song, String lyric) {
  }

  public void onLyricSuccess(Song songUrlInfo, long requestId, LyricInfo info) {
  }

  /**
   * 未找到歌词时显示歌曲名与歌手
   */
  public void onLyricNotFound(Song song, String hash) {
    // Uses the singer name from the song's user object when there is one, otherwise the song's own
    // user-name field.
    final String songName = song.getName();
    String singerName;
    if (null == song.getUser()) {
      singerName = song.getUserName();
    } else {
      singerName = song.getUser().getName();
    }
    // Builds a two-line timed lyric of "name-singer" followed by a no-lyrics notice and parses it,
    // so the view still has something to scroll through.
    String dLyric = buildLyricText(songName, singerName);
    LyricInfo info = new WordLyricLoader().loadBytes(dLyric.getBytes());
    if (!LyricLoadTask.isLyricEmpty(info)) {
      lyricView.setLyricData(info.lyricData);
      showDefaultMessage();
    } else {
      showLyricMessage(song.getName() + "暂无动态歌词");
    }
    // Only logs whether the callback arrived on the main thread; the view calls above assume it
    // did.
    Looper looper = Looper.myLooper();
    if (looper == Looper.getMainLooper()) {
      KGLog.d(TAG, "UI线程");
    } else {
      KGLog.d(TAG, "子线程");
    }
  }

  public void onLyricError(Song song, VolleyError error, int responseCode) {
    showLyricMessage(context.getString(R.string.app_solo));
  }

  /**
   * The three LyricCallback methods cast the untyped song to Song and delegate to the typed
   * handlers.
   */
  @Override
  public void onResultLyricError(Object song, VolleyError error, int responseCode) {
    onLyricError((Song) song, error, responseCode);
  }

  @Override
  public void onResultLyricNotFount(Object song, String hash) {
    onLyricNotFound((Song) song, hash);
  }

  @Override
  public void onResultLyricSuccess(Object song, long requestId, LyricInfo info) {
    onLyricSuccess((Song) song, requestId, info);
  }

  private void initWindowParams() {
    windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    layoutParams = new WindowManager.LayoutParams();
    // TYPE_APPLICATION_OVERLAY replaces the older type from Android O on, where the older overlay
    // types are rejected for app windows.
    layoutParams.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
    }
    layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    layoutParams.format = PixelFormat.TRANSPARENT;
    // NOT_FOCUSABLE keeps keys and focus with the app underneath, and NOT_TOUCH_MODAL lets touches
    // outside this window pass through; setLocked later replaces this whole flag set.
    layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
    layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
    layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
    layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
    layoutParams.x = 0;
    // savedY must already be loaded from preferences before this call, as the constructor does.
    layoutParams.y = savedY;
    DebugLog.print("MiniDesktopLyric initWMParams");
  }

  /**
   * 初始化歌词View及各面板，失败时关闭桌面歌词
   */
  private void setupViews() {
    try {
      inflateLyricView();
    } catch (InflateException e) {
      DebugLog.print("InflateException:" + e.getMessage());
      e.printStackTrace();
      closeDesktopLyric();
      return;
    } catch (RuntimeException e) {
      e.printStackTrace();
      DebugLog.print("RuntimeException:" + e.getMessage());
      closeDesktopLyric();
      return;
    }
    //控制面板
    bindControlPanel();
    //字号颜色区域
    bindSizeColorPanel();
    //歌词字号字色
    applyStoredStyle();
  }

  /**
   * 初始化控制面板，包括:字号颜色设置、上一首、下一首、锁定、播放暂停
   */
  private void bindControlPanel() {
    controlPanel = rootView.findViewById(R.id.minilyric_control_panel);
    settingsToggle =  controlPanel.findViewById(R.id.minilyric_text_size_color_setting_toggle);
    settingsToggle.setOnClickListener(this);
    controlPanel.findViewById(R.id.minilyric_control_prev_btn).setOnClickListener(this);
    controlPanel.findViewById(R.id.minilyric_control_next_btn).setOnClickListener(this);
    controlPanel.findViewById(R.id.minilycic_lock).setOnClickListener(this);
    toggleButton =  controlPanel.findViewById(R.id.minilyric_control_toggle_btn);
    toggleButton.setOnClickListener(this);
  }

  /**
   * 初始化 字体大小与颜色的显示区域，并设置点击事件
   */
  private void bindSizeColorPanel() {
    sizeColorPanel =  rootView.findViewById(R.id.minilyric_size_and_color_panel);
    sizeLargenButton =  sizeColorPanel.findViewById(R.id.minilycic_text_size_largen);
    sizeLessenButton =  sizeColorPanel.findViewById(R.id.minilycic_text_size_lessening);
    sizeLargenButton.setOnClickListener(this);
    sizeLessenButton.setOnClickListener(this);
    colorImage1 = sizeColorPanel.findViewById(R.id.minilyric_text_color_setting_color1_img);
    colorImage2 = sizeColorPanel.findViewById(R.id.minilyric_text_color_setting_color2_img);
    colorImage3 = sizeColorPanel.findViewById(R.id.minilyric_text_color_setting_color3_img);
    colorImage4 = sizeColorPanel.findViewById(R.id.minilyric_text_color_setting_color4_img);
    colorImage5 = sizeColorPanel.findViewById(R.id.minilyric_text_color_setting_color5_img);
    colorImage1.setOnClickListener(this);
    colorImage2.setOnClickListener(this);
    colorImage3.setOnClickListener(this);
    colorImage4.setOnClickListener(this);
    colorImage5.setOnClickListener(this);
  }

  /**
   * The order matters: colour arrays and stored location are loaded before initWindowParams and
   * setupViews, which read them; the window is not attached until showDesktopLyric.
   */
  public MiniDesktopLyric(Context context, ActionListener listener, PlayerStateListener player) {
    this.context = context;
    this.listener = listener;
    this.player = player;
    loadColorArrays();
    screenHeight = ToolUtils.getScreenSize(this.context)[1];
    touchSlop = ViewConfiguration.get(this.context).getScaledTouchSlop();
    statusBarHeight = ToolUtils.getStatusBarHeight(this.context);
    savedY= SettingPrefs.getDesktopLyricLocation();
    locked=SettingPrefs.isDesktopLyricLock();
    initWindowParams();
    setupViews();
  }

  private static String romBrand = "Flyme";
  private static final String TAG = "MiniDesktopLyric";

  public void dismiss() {
    hidePanels();
    removeLyricView();
  }

  /**
   * 设置歌词字号、颜色、背景
   */
  private void applyStoredStyle() {
    // Stored size and margin are applied as read, with 0 and -1 as defaults, and applyTextSize
    // writes them straight back to the preferences.
    float textSize = SettingPrefs.getLyricTextSize(0.0F);
    float margin = SettingPrefs.getLyricRowMargin(-1.0F);
    applyTextSize(textSize, margin);

    //背景颜色
    lyricView.setBackgroundColor(getBackgroundColor());
    // 前景颜色
    lyricView.setFrontColor(getFrontColor());
    //设置文字边框
    lyricView.setTextBorder(true);
    //设置颜色渐变
    lyricView.setGradient(false);
    // Passes alignment mode 2 to the lyric view; the view defines the meaning of the value.
    lyricView.setAlignMode(2);
    showDefaultMessage();
  }

  /**
   * 移除 歌词view
   */
  private void removeLyricView() {
    // Puts back the last dragged position before detaching, so a later show uses where the user
    // left the window.
    savedY=dragStartY;
    showing = false;
    // removeViewImmediate is called only while the view is on screen, so closing an unshown window
    // does nothing.
    if (null != rootView && rootView.isShown()) {
      windowManager.removeViewImmediate(rootView);
      DebugLog.print("removeViewImmediate");
    }
  }

  /**
   * 关闭歌词View封装
   */
  public void closeDesktopLyric() {
    hidePanels();
    removeLyricView();
    KGLog.d(TAG, "closeDesktopLyric lyricTextSize:" + lyricTextSize);
    DebugLog.print("closeDesktopLyric");
  }

  /**
   * 显示桌面歌词，包括 ：歌词显示、歌词色号、歌词字号
   */
  public void showDesktopLyric() {
    KGLog.d(TAG, "showDesktopLyric");
    DebugLog.print("showDesktopLyric");
    // computeFontSizes returns the text size at index 0 and the row margin at index 1, starting
    // from stored values that default to 18 and 9.
    float[] values = computeFontSizes(SettingPrefs.getLyricTextSize(18.0F), SettingPrefs.getLyricRowMargin(9.0F));
    float textSize = values[0];
    float savedMargin = values[1];
    //歌词位置
    savedY= SettingPrefs.getDesktopLyricLocation();
    applyTextSize(textSize, savedMargin);
    // Attaching must happen before showing is set, because setLocked below only calls
    // updateViewLayout while showing is true.
    addLyricView2();

    showing = true;
    //歌词按钮是否暂停
    setPlayButtonState(player.getPlayStatus());
    //窗口是否被锁定
    locked=SettingPrefs.isDesktopLyricLock();
    // Re-applies the stored lock, which also resets the window flags and y and hides the panels.
    setLocked(locked);
    if (context.getResources().getDisplayMetrics().densityDpi >= 240) {
      fontSizeStep = 2;
    } else {
      fontSizeStep = 1;
    }
    //设置字号颜色设置按钮未选中
    panelMode = 1;
    LyricManager.getInstance().addLyricView(lyricView);
    // Syncs the lyric to the current playback position and redraws all registered views, so the
    // window starts at the right line instead of the top.
    if (null != player) {
      long l = player.getPlayedPosition();
      LyricManager.getInstance().syncLyric(l);
      LyricManager.getInstance().refreshAll();
    }
  }

  /**
   * 保存锁定状态
   */
  private void saveLockState(boolean locked) {
    SettingPrefs.setDesktopLyricLock(locked);
  }

  private void setLocked(boolean locked1) {
    this.locked = locked1;
    // When locked, FLAG_NOT_TOUCHABLE makes the whole window pass touches through; the lock-screen
    // flags from initWindowParams are not included in either set.
    if (locked1) {
      // yes_lock
      layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
    } else {
      // no_lock
      layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
    }
    hidePanels();
    // Reloads y from preferences, dropping any unsaved offset added by the panel or size code.
    layoutParams.y = SettingPrefs.getDesktopLyricLocation();
    // updateViewLayout is only valid on an attached view, so it is skipped before showDesktopLyric
    // has run.
    if (showing) {
      updateViewLayout(rootView, layoutParams, "updateLyrViewLoackState");
    }
    saveLockState(locked1);
    onStateChanged();
  }

  /**
   * Failures from WindowManager, such as the view not being attached, are logged and swallowed,
   * leaving the window where it was.
   */
  private void updateViewLayout(View view, WindowManager.LayoutParams params, String name) {
    try {
      windowManager.updateViewLayout(view, params);
      KGLog.d(TAG, "tag = " + name + "updateViewLayout y =" + params.y);
    } catch (Exception e) {
      e.printStackTrace();
      DebugLog.print("updateViewLayout Exception:" + e.getMessage());
    }
  }

  /**
   * 桌面歌词显示
   */
  private void addLyricView2() {
    // Adds the window only when the root view is not already on screen, since adding an attached
    // view again throws.
    if (!rootView.isShown()) {
      layoutParams.y = savedY;
      // A negative or zero y is clamped to 0 and saved, so the window never opens above the top
      // edge.
      if (layoutParams.y <= 0) {
        layoutParams.y = 0;
        savedY = 0;
      }
      SettingPrefs.setDesktopLyricLocation(savedY);
      layoutParams.y = savedY;
      try {
        windowManager.addView(rootView, layoutParams);
        KGLog.d(TAG, "addLyricView");
      } catch (Exception e) {
        e.printStackTrace();
        KGLog.d(TAG, "addLyricView exception: " + e.getMessage());
        // Retries addView once with the same parameters; if that also fails the window stays
        // hidden while showing is still set to true.
        try {
          windowManager.addView(rootView, layoutParams);
        } catch (Exception e1) {
          e1.printStackTrace();
          KGLog.d(TAG, "addLyricView2 exception2: " + e1.getMessage());
        }
      }
    } else {
      DebugLog.print("mLyricView isShown");
    }
  }

  /**
   * 根据序号设置字体颜色
   */
  private void selectColorButton(int position) {
    // Position 1 to 5 marks that swatch as selected and clears the other four; any other value
    // clears all five.
    colorImage1.setImageResource(position == 1 ? R.drawable.minilyric_font_color_selected : R.color.transparent);
    colorImage2.setImageResource(position == 2 ? R.drawable.minilyric_font_color_selected : R.color.transparent);
    colorImage3.setImageResource(position == 3 ? R.drawable.minilyric_font_color_selected : R.color.transparent);
    colorImage4.setImageResource(position == 4 ? R.drawable.minilyric_font_color_selected : R.color.transparent);
    colorImage5.setImageResource(position == 5 ? R.drawable.minilyric_font_color_selected : R.color.transparent);
  }

  public void setPlayButtonState(int state) {
    if (null == toggleButton) {
      return;
    }
    // Only state 5 leaves the pause icon showing; every other state, including 3 and 6, ends with
    // the start icon.
    if (state == 3) {
      toggleButton.setImageResource(R.drawable.desktop_yric_start);
    }
    if (state == 5) {
      toggleButton.setImageResource(R.drawable.desktop_yric_suspend);
    } else {
      if (state == 6) {
        toggleButton.setImageResource(R.drawable.desktop_yric_start);
      } else {
        toggleButton.setImageResource(R.drawable.desktop_yric_start);
      }
    }
  }

  private void onStateChanged() {
  }

  /**
   * 上一首
   */
  private void playPrevious() {
    // The view is reset only when the player reports the skip succeeded, and the button shows the
    // start icon until a play callback arrives.
    if (null != player && player.playPrevious()) {
      setPlayButtonState(6);
      lyricView.release();
      showDefaultMessage();
    }
  }

  /**
   * 下一首
   */
  private void playNext() {
    if (null != player && player.playNext()) {
      setPlayButtonState(6);
      lyricView.release();
      showDefaultMessage();
    }
  }

  /**
   * 播放 暂停 按钮点击触发
   */
  private void togglePlayPause() {
    // Does nothing when the queue is empty; the icon for pause is updated later by the player's
    // callbacks, not here.
    if (null != player && player.getQueueSize() > 0) {
      if (player.isPlaying()) {
        player.pause();
      } else {
        setPlayButtonState(6);
        player.play();
      }
    }
  }

  /**
   * 隐藏歌词字体背景
   */
  private void hideLyricBackground() {
    // Catches the NullPointerException raised when inflation failed and these views were never
    // found.
    try {
      titleView.setVisibility(View.INVISIBLE);
      lyricViewLayout.setBackgroundColor(0x00000000);
    } catch (NullPointerException e) {
      e.printStackTrace();
    }
  }

  /**
   * 隐藏顶部控制栏
   */
  private void hideControlPanel() {
    KGLog.d("robin", "removeLyricControlView:");
    if (null != controlPanel) {
      controlPanel.setVisibility(View.GONE);
    }
  }

  /**
   * 隐藏字体大小颜色面板
   */
  private void hideSizePanel() {
    if (null != sizeColorPanel) {
      sizeColorPanel.setVisibility(View.GONE);
    }
  }

  /**
   * 显示歌词背景
   */
  private void showLyricBackground() {
    try {
      titleView.setVisibility(View.VISIBLE);
      lyricViewLayout.setBackgroundColor(ResourcesCompat.getColor(context.getResources(), R.color.minilyric_bg, null));
    } catch (NullPointerException e) {
      e.printStackTrace();
    }
  }

  /**
   * 显示操作面板：顶部
   */
  private void showControlPanel() {
    // Has no null check, so it relies on bindControlPanel having run; it is only reached from
    // content clicks after a successful setup.
    controlPanel.setVisibility(View.VISIBLE);
  }

  /**
   * 显示字体大小设置
   */
  private void showSizePanel() {
    sizeColorPanel.setVisibility(View.VISIBLE);
  }

  /**
   * 隐藏背景、控制面板、字体大小颜色面板
   */
  public void hidePanels() {
    hideLyricBackground();
    hideControlPanel();
    hideSizePanel();
  }

  /**
   * 切换模式
   */
  private void togglePanelMode() {
    // Flips panelMode between 0 and 1 and makes the settings toggle button's selected look match.
    if (panelMode == 0) {
      setPanelDeselected();
    } else {
      setPanelSelected();
    }
  }

  /**
   * 设置 控制面板 选择
   */
  private void setPanelSelected() {
    panelMode = 0;
    settingsToggle.setSelected(true);
    settingsToggle.setBackgroundResource(R.drawable.minilyric_text_size_color_toggle_bg);
  }

  /**
   * 设置 控制面板 未选择
   */
  private void setPanelDeselected() {
    panelMode = 1;
    settingsToggle.setSelected(false);
    settingsToggle.setBackgroundResource(R.drawable.transparent);
  }

  /**
   * 内容的点击事件
   */
  private void onContentClick() {
    //  刷新位置
    layoutParams.y = savedY;
    if (null != controlPanel && controlPanel.isShown()) {
      // panelMode is set here and then flipped by togglePanelMode below, so hiding the panels ends
      // with the toggle selected, and showing them ends with it deselected.
      panelMode = 1;
      hideLyricBackground();
      hideControlPanel();
      hideSizePanel();
    } else {
      panelMode = 0;
      showLyricBackground();
      // Chooses a side by comparing the window top with half the usable height; with a 1920px
      // screen and a 72px status bar, any savedY below 924 counts as the upper half.
      if (savedY < ((screenHeight - getTopOffset()) / 2)) {
        // These y changes are not passed to WindowManager here; they only affect layoutParams
        // until the next layout update, and the lower-half branch restores savedY.
        layoutParams.y += rootView.getHeight();
        showControlPanel();
      } else {
        layoutParams.y -= ToolUtils.dip2px(context, context.getResources().getIntArray(R.array.minilyric_control_height_default_value)[0]);
        showControlPanel();
        layoutParams.y = savedY;
      }
    }
    togglePanelMode();

    // 重新开始计时，6秒后隐藏控制面板
    handler.sendEmptyMessageDelayed(HIDE_CONTROL_PANEL, 6 * 1000);
  }

  /**
   * 刷新字体颜色选中状态，并切换字号颜色面板
   */
  private void refreshColorState() {
    colorUpdating = true;
    layoutParams.x = 0;
    layoutParams.y = savedY;

    togglePanelMode();

    // Finds the stored front colour in the resource array and selects the matching swatch; with no
    // match colorUpdating is still true after the loop and swatch 1 is selected.
    int[] glFColorValues = context.getResources().getIntArray(R.array.mini_lyric_front_color_value);
    int frontColor = SettingPrefs.getMiniDeskFrontColor(getFrontColor());
    KGLog.e("frontColor", "frontColor = " + frontColor);
    for (int i = 0; i < glFColorValues.length; i++) {
      KGLog.e("mFrontColorValues", "mFrontColorValues = " + glFColorValues[i]);
      if (frontColor == glFColorValues[i]) {
        colorUpdating = false;
        if (i < glFColorValues.length) {
          selectColorButton(i + 1);
        } else {
          selectColorButton(0);
        }
      }
    }
    if (colorUpdating) {
      selectColorButton(1);
    }
    // Each call toggles the size and colour panel, so pressing the settings button repeatedly
    // opens and closes it.
    if (null != sizeColorPanel && sizeColorPanel.isShown()) {
      hideSizePanel();
    } else {
      showSizePanel();
    }
    // Cleared again at the end, so the next REFRESH_COLOR message is processed.
    colorUpdating = false;
  }

  /**
   * 歌词字体放大：14→17→18→20→21
   */
  private void enlargeText() {
    // Sizes not on the 14, 17, 18, 20, 21 ladder match no branch, so the stored size and margin
    // are applied again unchanged.
    float textSize = SettingPrefs.getLyricTextSize(18.0F);
    float margin = SettingPrefs.getLyricRowMargin(9.0F);
    sizeLessenButton.setEnabled(true);
    if (textSize == 14.0F) {
      textSize = 17.0F;
      margin = 9.0F;
    } else if (textSize == 17.0F) {
      textSize = 18.0F;
      margin = 9.0F;
    } else if (textSize == 18.0F) {
      textSize = 20.0F;
      margin = 8.0F;
    } else if (textSize == 20.0F) {
      sizeLargenButton.setEnabled(false);
      textSize = 21.0F;
      margin = 8.0F;
    } else if (textSize == 21.0F) {
      sizeLargenButton.setEnabled(false);
      // From 21 the size becomes 22 or 23, which fails the range check below, so nothing is
      // applied and the largen button stays disabled.
      textSize += fontSizeStep;
    }
    //超出范围 则不设置
    if (textSize <= 21.0F) {
      applyTextSize(textSize, margin);
      updateWindowPosition(true);
    }
  }

  /**
   * 缩小歌词字大小
   */
  private void shrinkText() {
    // The reverse ladder is 21 to 20 to 18 to 17 to 14, with margins 8, 9, 9 and 10; any other
    // stored size is applied again unchanged.
    float textSize = SettingPrefs.getLyricTextSize(18.0F);
    float margin = SettingPrefs.getLyricRowMargin(9.0F);
    sizeLargenButton.setEnabled(true);
    if (textSize == 14.0F) {
      sizeLessenButton.setEnabled(false);
      // From 14 the size becomes 12 or 13, below the minimum, so the check below skips applying
      // it.
      textSize -= fontSizeStep;
    } else if (textSize == 17.0F) {
      sizeLessenButton.setEnabled(false);
      textSize = 14.0F;
      margin = 10.0F;
    } else if (textSize == 18.0F) {
      textSize = 17.0F;
      margin = 9.0F;
    } else if (textSize == 20.0F) {
      textSize = 18.0F;
      margin = 9.0F;
    } else if (textSize == 21.0F) {
      textSize = 20.0F;
      margin = 8.0F;
    }

    //超出范围 则不设置
    if (textSize >= 14.0F) {
      applyTextSize(textSize, margin);
      updateWindowPosition(false);
    }
  }

  /**
   * 更新位置
   */
  private void updateWindowPosition(boolean isLargen) {
    int[] leftTop = new int[2];
    // Reads where the window actually is on screen after the resize and converts it back to window
    // coordinates by removing the top offset.
    rootView.getLocationOnScreen(leftTop);
    layoutParams.y = leftTop[1] - getTopOffset();
    // Commits and stores the position only while the window is attached; the offsets added
    // afterwards change layoutParams alone until the next layout update.
    if (showing) {
      updateViewLayout(rootView, layoutParams, "updateAllViewLayout");
      savedY = layoutParams.y;
      SettingPrefs.setDesktopLyricLocation(layoutParams.y);
      // 更新控制栏位置
      if (isLargen) {
        layoutParams.y += rootView.getHeight() + 2;
      } else {
        layoutParams.y += rootView.getHeight() - 2;
      }
      // 加上控制栏高度
      layoutParams.y += controlPanel.getHeight();
    }
  }

  /**
   * 歌词字号设置
   */
  private void applyTextSize(float textSize, float leading) {
    // Both values are stored before they are applied; the margin is converted from dp and the text
    // size from sp to pixels.
    SettingPrefs.setLyricRowMargin(leading);
    rowMargin = dpToPx(context, leading);
    lyricView.setRowMargin(rowMargin);

    SettingPrefs.setLyricTextSize(textSize);
    lyricTextSize = spToPx(context, textSize);
    KGLog.d(TAG, "showDesktopLyric lyricTextSize:" + lyricTextSize);
    lyricView.setTextSize(lyricTextSize);
  }

  /**
   * Each TrackListener callback casts the untyped track to Song and forwards it to one of the
   * typed onSong handlers below.
   */
  @Override
  public void onTrackStart(Object track) {
    onSongIdle((Song) track);
  }

  @Override
  public void onTrackLoad(Object track) {
    onSongCleared((Song) track);
  }

  @Override
  public void onTrackStop(Object track) {
    onSongCompleted((Song) track);
  }

  @Override
  public void onTrackPause(Object track) {
    onSongLoading((Song) track);
  }

  @Override
  public void onTrackError(Object track) {
    onSongPaused((Song) track);
  }

  @Override
  public void onTrackEnd(Object track, String preTrack) {
    onLyricLoaded((Song) track, preTrack);
  }

  @Override
  public void onTrackComplete(Object track) {
    onSongStopped((Song) track);
  }

  @Override
  public void onTrackPlay(Object track) {
    onSongPlaying((Song) track);
  }

  @Override
  public void onTrackPrepared(Object track) {
    onSongStarted((Song) track);
  }

  /**
   * Starting and playing both pass state 5, the only state that shows the pause icon; the other
   * handlers pass states that all show the start icon.
   */
  public void onSongStarted(Song track) {
    setPlayButtonState(5);
  }

  public void onSongPlaying(Song track) {
    setPlayButtonState(5);
  }

  public void onSongCleared(Song track) {
    showDefaultMessage();
  }

  public void onSongStopped(Song track) {
    setPlayButtonState(9);
  }

  public void onSongPaused(Song track) {
    setPlayButtonState(7);
  }

  public void onSongLoading(Song track) {
    setPlayButtonState(6);
  }

  public void onSongCompleted(Song track) {
    setPlayButtonState(8);
  }

  public void reset() {
  }

  public void onSongIdle(Song track) {
  }

  /**
   * 关闭桌面歌词
   */
  private void closeLyricView() {
    hidePanels();
    removeLyricView();
    showMessage(context.getString(R.string.app_widget_close_desktop_lyric));
    SettingPrefs.setMiniDesk(false);
    PlayStateNotifier.notifyPlayChanged(BaseApplication.getBaseContext(), "com.dalvotix.client.click_action_lyric.lock");
    if (null != player) {
      player.refreshNotification();
    }
    KGLog.d(TAG, "MiniDesktopLyric closeDeskLyric hideDeskLyric");
    DebugLog.print("closeDeskLyric");
  }

  /**
   * 打开首页
   */
  private void openMainActivity() {
    KGLog.d(TAG, "MiniDesktopLyric  openMainActivity");
    hidePanels();
    try {
      // The intent is looked up once and cached in openMainIntent for later opens.
      if (null == openMainIntent) {
        openMainIntent=com.zaltatro.android.qmethod.pandoraex.c.f.a(context.getPackageManager(),"com.dalvotix.client");
      }
      context.startActivity(openMainIntent);

    } catch (Exception e) {
      Intent homeIntent = new Intent("android.intent.action.MAIN");
      homeIntent.setComponent(new ComponentName(context, "com.dalvotix.client.activity.MainActivity"));
      homeIntent.setFlags(0x10100000);
      context.startActivity(homeIntent);
    }


  }

  private void showMessage(String message) {
    if (null != listener) {
      listener.onActionEnd(message);
    }
  }

  /**
   * 锁定歌词View
   */
  private void lockLyricView() {
    // Only locks; once locked, FLAG_NOT_TOUCHABLE stops this window from receiving the touches
    // needed to unlock, so unlocking must come from elsewhere.
    if (!locked) {
      //上锁
      setLocked(true);
      showMessage(context.getString(R.string.app_widget_close_desktop_lyric_toast));
      PlayStateNotifier.notifyPlayChanged(BaseApplication.getBaseContext(), "com.dalvotix.client.click_action_lyric.lock");
      if (null != player) {
        player.refreshNotificationNow();
      }
    }
  }

  @Override
  public void onClick(View view) {
    // Any click restarts the 6-second auto-hide timer so the panels stay while the user interacts.
    handler.removeMessages(HIDE_CONTROL_PANEL);
    handler.sendEmptyMessageDelayed(HIDE_CONTROL_PANEL, 6*1000);

    int color;
    int id = view.getId();
    if (id == R.id.minilyric_click_content) {
      onContentClick();
    } else if (id == R.id.minilyric_text_size_color_setting_toggle) {
      // Drops a still-queued refresh first, so quick repeated taps do not queue several refreshes.
      handler.removeMessages(REFRESH_COLOR);
      handler.sendEmptyMessage(REFRESH_COLOR);
    } else if (id == R.id.minilyric_control_prev_btn) {
      playPrevious();
    } else if (id == R.id.minilyric_control_toggle_btn) {
      //播放、暂停按钮
      togglePlayPause();
    } else if (id == R.id.minilyric_control_next_btn) {
      playNext();
    } else if (id == R.id.minilyric_text_color_setting_color1_img) {
      selectColorButton(1);
      // Swatches 1 to 5 use indexes 0 to 4 of both colour arrays, so both resource arrays need at
      // least five entries; the chosen pair is applied and stored together.
      color = frontColors[0];
      lyricView.setFrontColor(color);
      lyricView.setBackgroundColor(backgroundColors[0]);
      SettingPrefs.setMiniDeskFrontColor(color);
      SettingPrefs.setMiniDeskBackgroundColor(backgroundColors[0]);
    } else if (id == R.id.minilyric_text_color_setting_color2_img) {
      selectColorButton(2);
      color = frontColors[1];
      lyricView.setFrontColor(color);
      lyricView.setBackgroundColor(backgroundColors[1]);
      SettingPrefs.setMiniDeskFrontColor(color);
      SettingPrefs.setMiniDeskBackgroundColor(backgroundColors[1]);
    } else if (id == R.id.minilyric_text_color_setting_color3_img) {
      selectColorButton(3);
      color = frontColors[2];
      lyricView.setFrontColor(color);
      lyricView.setBackgroundColor(backgroundColors[2]);
      SettingPrefs.setMiniDeskFrontColor(color);
      SettingPrefs.setMiniDeskBackgroundColor(backgroundColors[2]);
    } else if (id == R.id.minilyric_text_color_setting_color4_img) {
      selectColorButton(4);
      color = frontColors[3];
      lyricView.setFrontColor(color);
      lyricView.setBackgroundColor(backgroundColors[3]);
      SettingPrefs.setMiniDeskFrontColor(color);
      SettingPrefs.setMiniDeskBackgroundColor(backgroundColors[3]);
    } else if (id == R.id.minilyric_text_color_setting_color5_img) {
      selectColorButton(5);
      color = frontColors[4];
      lyricView.setFrontColor(color);
      lyricView.setBackgroundColor(backgroundColors[4]);
      SettingPrefs.setMiniDeskFrontColor(color);
      SettingPrefs.setMiniDeskBackgroundColor(backgroundColors[4]);
    }
    //歌词字号
    else if (id == R.id.minilycic_text_size_largen) {
      enlargeText();
    } else if (id == R.id.minilycic_text_size_lessening) {
      shrinkText();
    } else if (id == R.id.minilycic_close) {
      closeLyricView();
    } else if (id == R.id.minilycic_lock) {
      lockLyricView();
    } else if (id == R.id.minilycic_open_mian_activity_btn) {
      openMainActivity();
    }


  }

  /**
   * 歌词数据
   */
  private String buildLyricText(String singName, String singerName) {
    // The name and singer line is timed at 1 second and the notice at 2 seconds, as two standard
    // LRC timestamp lines.
    return String.format("[00:01.00]%s\n[00:02.00]%s", singName + "-" + singerName, "暂无动态歌词");
  }


}
