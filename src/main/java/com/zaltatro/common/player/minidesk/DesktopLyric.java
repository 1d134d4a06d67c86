/*
 * Shows a floating lyric window over other apps and lets the user move, lock, restyle and close
 * it. The constructor reads saved colors, position and lock state, builds the overlay window
 * parameters and inflates the views; show() then reads the saved text size and margin, attaches
 * the view through WindowManager and syncs LyricManager to the playback position. Taps on the
 * lyric toggle a control panel, and a main-thread handler hides the panels after six seconds.
 * Vertical drags move the window and save its position through SettingHelper. Player and
 * lyric-fetch callbacks change the play icon or fill the view with a placeholder lyric.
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
import android.view.WindowManager.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.zaltatro.common.player.DebugLogger;
import com.zaltatro.common.player.manager.callback.PlaybackProgressProvider;
import com.zaltatro.common.player.manager.callback.PlayerEventListener;
import com.zaltatro.common.player.manager.callback.PlayerEventListener2;
import com.zaltatro.common.player.manager.provider.PlaybackBroadcaster;
import com.zaltatro.framework.component.base.BaseApplication;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.lyric.LyricInfo;
import com.zaltatro.framework.lyric.LyricManager;
import com.dalvotix.client.R;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.play.lockscreen.lyric.LyricFetcher;
import com.dalvotix.client.play.widget.LrcParser;
import com.dalvotix.client.setting.SettingHelper;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.SingDeskLyricView;

/**
 * Floating desktop lyric window with a control panel and a font size / color panel.
 */
public class DesktopLyric extends DimensionHelper implements View.OnClickListener, PlayerEventListener, LyricFetcher.LyricCallback {
    /**
     * Used for resources, system services and starting the main activity.
     */
    private Context context;
    /**
     * Receives user-facing messages through notifyMessage; it may be null, which silences those
     * messages.
     */
    private PlayerEventListener2 callback;
    /**
     * Queried for play status, position and queue size, and told when the window is closed or
     * locked.
     */
    protected PlaybackProgressProvider playerController;
    /**
     * Reads and writes the overlay layout below; every position change goes through updateLayout.
     */
    private WindowManager windowManager;
    /**
     * Shared by show, setLockState, the drag listener and the panel toggles; y is the window's top
     * offset from the gravity edge.
     */
    private WindowManager.LayoutParams layoutParams;
    /**
     * Desktop lyric views (lyric + control panel + font size / color panel)
     */
    private View lyricRoot, controlPanel, titleView, sizeColorPanel, sizeLargenButton, sizeLesseningButton;
    /**
     * Its background is cleared or tinted when the title bar is hidden or shown.
     */
    private LinearLayout lyricViewLayout;
    /**
     * The five color swatches, numbered 1 to 5 by updateColorSelection and mapped to array index 0
     * to 4 in onClick.
     */
    private ImageView colorImage1,colorImage2,colorImage3,colorImage4,colorImage5;
    private ImageView toggleButton;
    private ImageButton settingToggle;
    private View contentView;
    private SingDeskLyricView lyricView;
    /**
     * Parallel preset arrays: the swatch at index n applies frontColors[n] and backgroundColors[n]
     * together.
     */
    private int[] frontColors, backgroundColors;
    /**
     * Cached on the first openMainActivity call and reused after that.
     */
    Intent launchIntent;
    /**
     * Subtracted from raw screen coordinates in portrait so that window y matches touch y.
     */
    private int statusBarHeight;
    /**
     * System scaled touch slop; a drag starts only after the finger has moved at least this far.
     */
    private int touchSlop;

    private boolean attached = false; // 是否添加上
    private boolean locked = false;// 锁住歌词

    /**
     * Static, so it is shared by all instances; show() sets it to 2 on screens of 240 dpi or more
     * and to 1 otherwise. It is used only at the ends of the size ladder.
     */
    public static int textSizeStep = 2;
    /**
     * Holds pixels, not the dp value that is saved in settings.
     */
    private float textSize;
    /**
     * Pixel value of the row margin that was last applied to lyricView.
     */
    private float rowMargin;
    /**
     * Panel state
     */
    private int panelState;
    /**
     * 0, font size / color setting mode
     * 1, normal mode
     */
    public static final int PANEL_FONT_STATE = 0;
    /**
     * panelState is flipped between these two values by toggleSettingState.
     */
    public static final int PANEL_NORMAL_STATE = 1;
    //Touch mode
    private int touchState = 0; // initial or idle state
    /**
     * touchState goes from 0 to this value once a move passes the slop checks, and back to 0 on
     * ACTION_UP or ACTION_CANCEL after a drag.
     */
    private static final int TOUCH_SCROLL_STATE = 1; // Swipe mode
    private static String flymeTag = "Flyme";
    /**
     * Used by toggleControlPanel to decide whether the window sits in the upper or lower half of
     * the screen.
     */
    private int screenHeight = 0; // screen height
    /**
     * In-memory window y; drags, addToWindow and repositionViews update it, and it is saved to
     * settings at drag end and on attach.
     */
    private int savedY = 0;// saved window Y position
    /**
     * Updated only while dragging; removeFromWindow copies it back into savedY.
     */
    private int lastY = 0;// last window Y position while dragging

    /**
     * Bound to the main looper so that panel changes run on the UI thread even when messages are
     * posted from elsewhere.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // What 1 is the delayed auto-hide; it does nothing if the control panel is no
                // longer visible.
                case 1:
                    if (controlPanel != null && controlPanel.isShown()) {
                        hideAllPanels();
                    }
                    break;
                // What 2 opens or closes the size/color panel, and is skipped while
                // refreshColorSelection is running.
                case 2:
                    if (!refreshing) {
                        refreshColorSelection();
                    }
                    break;
            }
        }
    };

    /**
     * Order matters: the color arrays must be loaded before setupViews applies the saved colors,
     * and savedY must be read before initWindowParams copies it into layoutParams.y. The saved
     * lock state is stored here but only applied to the window flags in show().
     */
    public DesktopLyric(Context context, PlayerEventListener2 callback,
                        PlaybackProgressProvider playerController) {
        this.context = context;
        this.callback = callback;
        this.playerController = playerController;
        loadColorArrays();
        this.screenHeight = ToolUtils.getScreenSize(this.context)[1];
        this.touchSlop = ViewConfiguration.get(this.context).getScaledTouchSlop();
        this.statusBarHeight = ToolUtils.getStatusBarHeight(this.context);
        this.savedY = SettingHelper.getDesktopLyricLocation();
        this.locked = SettingHelper.isDesktopLyricLock();
        initWindowParams();
        setupViews();
    }

    /**
     * Returns 0 in landscape and the status bar height in any other orientation; for example, in
     * portrait with a 72 px status bar it returns 72.
     */
    private int getTopOffset() {
        int orientation = context.getResources().getConfiguration().orientation;
        return Configuration.ORIENTATION_LANDSCAPE == orientation ? 0 : ((Configuration.ORIENTATION_PORTRAIT == orientation ? statusBarHeight
                : statusBarHeight));
    }

    /**
     * Overlay window parameters
     */
    private void initWindowParams() {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new LayoutParams();
        // Replaced on API 26 and later, where only TYPE_APPLICATION_OVERLAY is allowed for app
        // overlays.
        layoutParams.type = LayoutParams.TYPE_PRIORITY_PHONE;
        if (Build.VERSION.SDK_INT >= 26) {
            layoutParams.type = LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        layoutParams.format = PixelFormat.TRANSPARENT; // 透明
        // These are the first flags only: setLockState later replaces the whole flag set, so the
        // lock-screen flags do not survive a lock change.
        layoutParams.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL
                | LayoutParams.FLAG_NOT_FOCUSABLE
                | LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | LayoutParams.FLAG_DISMISS_KEYGUARD;
        // With top-left gravity, x and y are offsets from the top-left corner, and the full-width
        // window only ever moves vertically.
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.width = LayoutParams.MATCH_PARENT;
        layoutParams.height = LayoutParams.WRAP_CONTENT;
        layoutParams.x = 0;
        layoutParams.y = savedY;

        DebugLogger.debug("MiniDesktopLyric initWMParams");
    }

    /**
     * If inflation throws, close() runs and the binding steps are skipped, leaving the panel
     * fields null; the null checks in the hide methods and in resetDefaultMsg cover that case.
     */
    private void setupViews() {
        try {
            inflateLayout();
        } catch (InflateException e) {
            DebugLogger.debug("InflateException:" + e.getMessage());
            e.printStackTrace();
            close();
            return;
        } catch (RuntimeException e) {
            e.printStackTrace();
            DebugLogger.debug("RuntimeException:" + e.getMessage());
            close();
            return;
        }
        // Binding must follow inflation because both binders look views up inside lyricRoot.
        bindControlPanel();
        bindSizeColorPanel();
        applyLyricStyle();
    }

    /**
     * Every button routes its clicks to onClick, which picks the action by view id.
     */
    private void bindControlPanel() {
        controlPanel = lyricRoot.findViewById(R.id.minilyric_control_panel);
        settingToggle = (ImageButton) controlPanel.findViewById(R.id.minilyric_text_size_color_setting_toggle);
        settingToggle.setOnClickListener(this);
        controlPanel.findViewById(R.id.minilyric_control_prev_btn).setOnClickListener(this);
        controlPanel.findViewById(R.id.minilyric_control_next_btn).setOnClickListener(this);
        controlPanel.findViewById(R.id.minilycic_lock).setOnClickListener(this);
        toggleButton = (ImageView) controlPanel.findViewById(R.id.minilyric_control_toggle_btn);
        toggleButton.setOnClickListener(this);
    }

    /**
     * The swatches are bound in order 1 to 5 to match the positions used by updateColorSelection.
     */
    private void bindSizeColorPanel() {
        sizeColorPanel = lyricRoot.findViewById(R.id.minilyric_size_and_color_panel);
        sizeLargenButton = sizeColorPanel.findViewById(R.id.minilycic_text_size_largen);
        sizeLesseningButton = sizeColorPanel.findViewById(R.id.minilycic_text_size_lessening);
        sizeLargenButton.setOnClickListener(this);
        sizeLesseningButton.setOnClickListener(this);
        colorImage1 = (ImageView) sizeColorPanel.findViewById(R.id.minilyric_text_color_setting_color1_img);
        colorImage2 = (ImageView) sizeColorPanel.findViewById(R.id.minilyric_text_color_setting_color2_img);
        colorImage3 = (ImageView) sizeColorPanel.findViewById(R.id.minilyric_text_color_setting_color3_img);
        colorImage4 = (ImageView) sizeColorPanel.findViewById(R.id.minilyric_text_color_setting_color4_img);
        colorImage5 = (ImageView) sizeColorPanel.findViewById(R.id.minilyric_text_color_setting_color5_img);
        colorImage1.setOnClickListener(this);
        colorImage2.setOnClickListener(this);
        colorImage3.setOnClickListener(this);
        colorImage4.setOnClickListener(this);
        colorImage5.setOnClickListener(this);
    }

    // Reset default message
    public void resetDefaultMsg() {
        if (lyricView != null) {
            lyricView.setDefaultMsg(context.getResources().getString(R.string.appwidget_lrc));
        }
    }

    // Show default message
    public void showDefaultMsg(String msg) {
        if (lyricView != null) {
            lyricView.setDefaultMsg(msg);
        }
    }

    /**
     * Load the color presets
     */
    private void loadColorArrays() {
        // onClick indexes both arrays at positions 0 to 4, so each resource array needs at least
        // five entries.
        backgroundColors = context.getResources().getIntArray(R.array.mini_lyric_background_color_value);
        frontColors = context.getResources().getIntArray(R.array.mini_lyric_front_color_value);
    }

    // Saved background color, defaulting to the first preset
    private int getBackgroundColor() {
        // Falls back to -1 when no presets are loaded; otherwise it returns the saved color, using
        // the first preset as the default.
        int color = -1;
        if (backgroundColors != null && backgroundColors.length > 0) {
            color = SettingHelper.getMiniDeskBackgroundColor(backgroundColors[0]);
        }
        return color;
    }

    // Saved front color, defaulting to the first preset
    private int getFrontColor() {
        // The literal is used only when the preset array is missing or empty; otherwise the saved
        // color is returned, with the first preset as the default.
        int color = -16721665;
        if (frontColors != null && frontColors.length > 0) {
            color = SettingHelper.getMiniDeskFrontColor(frontColors[0]);
        }
        return color;
    }

    /**
     * Registers lyricView with LyricManager so that it receives sync and refresh calls. The
     * content view gets both a click listener for taps and touchListener for drags.
     */
    private void inflateLayout() {
        lyricRoot = View.inflate(context, R.layout.minilyric_kgdesklyricview, null);
        titleView = lyricRoot.findViewById(R.id.minilycic_title);
        lyricViewLayout = (LinearLayout) lyricRoot.findViewById(R.id.lyricView_layout);
        contentView = lyricRoot.findViewById(R.id.minilyric_click_content);
        contentView.setOnClickListener(this);
        contentView.setOnTouchListener(touchListener);
        lyricView = (SingDeskLyricView) lyricRoot.findViewById(R.id.lyricView);
        LyricManager.getInstance().addLyricView(lyricView);
        lyricRoot.findViewById(R.id.minilycic_open_mian_activity_btn).setOnClickListener(this);
        // Wrapped on its own so that a failure here only logs and does not abort the rest of
        // inflation.
        try {
            View mSplitView = lyricRoot.findViewById(R.id.minilycic_vertical_split_view);
            mSplitView.setBackgroundResource(R.drawable.minilyric_vertical_split_view);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        lyricRoot.findViewById(R.id.minilycic_close).setOnClickListener(this);
    }

    /**
     * 应用歌词设定
     */
    private void applyLyricStyle() {
        // The stored values are applied here as they are; show() later reads them again and runs
        // them through clampFontSize.
        float textSize = SettingHelper.getLyricTextSize(0);//第一次获取时默认0
        float markgin = SettingHelper.getLyricRowMargin(-1);//第一次获取时默认-1
        applyTextSize(textSize, markgin);//初始化
        // Colors are applied after the text size so that the view has its full style before
        // resetDefaultMsg sets the placeholder text.
        lyricView.setBackgroundColor(getBackgroundColor());
        lyricView.setFrontColor(getFrontColor());
        lyricView.setTextBorder(true);
        lyricView.setGradient(false);
        lyricView.setAlignMode(2);
        resetDefaultMsg();
    }

    /**
     * Clears attached before removing, so setLockState and repositionViews stop pushing layout
     * updates. The view is removed only while it is shown.
     */
    private void removeFromWindow() {
        savedY = lastY;
        attached = false;
        if (lyricRoot != null && lyricRoot.isShown()) {
            windowManager.removeViewImmediate(lyricRoot);
            DebugLogger.debug("removeViewImmediate");
        }
    }

    /**
     * Hide the panels and remove the lyric view from the window
     */
    public void close() {
        // Panels are hidden first so that they start collapsed the next time the window is shown.
        hideAllPanels();
        removeFromWindow();
        KGLog.d("MiniDesktopLyric", "closeDesktopLyric lyricTextSize:" + textSize);
        DebugLogger.debug("closeDesktopLyric");
    }

    /**
     * 显示桌面歌词
     */
    public void show() {
        // Reads the size, margin and position again, attaches the window, then applies the play
        // icon and lock flags. It finishes by resyncing LyricManager.
        KGLog.d("MiniDesktopLyric", "showDesktopLyric");
        DebugLogger.debug("showDesktopLyric");
        // Defaults used when nothing has been saved yet: 18 dp text and a 9 dp row margin.
        int defaultSize = 18;
        int defaultMiniSize = 9;
        float size = SettingHelper.getLyricTextSize(defaultSize);
        float markgin = SettingHelper.getLyricRowMargin(defaultMiniSize);
        // The returned array holds the corrected size at index 0 and the margin at index 1.
        float[] result = clampFontSize(size, markgin);//校验数据可靠性
        size = result[0];
        markgin = result[1];
        // Reloaded so the window reappears at the last saved position rather than wherever a
        // previous session left layoutParams.
        savedY = SettingHelper.getDesktopLyricLocation();
        applyTextSize(size, markgin);
        // attached is set only after adding, so the setLockState call below can push the new flags
        // with updateViewLayout.
        addToWindow();
        attached = true;
        setPlayIcon(playerController.getPlayStatus());
        locked = SettingHelper.isDesktopLyricLock();
        setLockState(locked);
        // 240 dpi is the high-density bucket; denser screens take steps of 2 at the ends of the
        // size ladder.
        if (context.getResources().getDisplayMetrics().densityDpi >= 240) {
            textSizeStep = 2;
        } else {
            textSizeStep = 1;
        }
        panelState = PANEL_NORMAL_STATE;
        // Registered again on each show; close does not unregister the view in this class.
        LyricManager.getInstance().addLyricView(lyricView);
        if (playerController != null) {
            // Syncing to the current playback position highlights the right line as soon as the
            // window appears.
            long timePosition = playerController.getCurrentPosition();
            LyricManager.getInstance().syncLyric(timePosition);//同步歌词
            LyricManager.getInstance().refreshAll();
        }
    }

    /**
     * 保存锁定状态
     *
     * @param locked
     */
    private void saveLockState(boolean locked) {
        SettingHelper.setDesktopLyricLock(locked);
    }

    /**
     * 锁定桌面歌词
     *
     * @param locked true锁定、false解锁
     */
    private void setLockState(boolean locked) {
        // Locking adds FLAG_NOT_TOUCHABLE so that touches pass through to the apps behind;
        // unlocking drops it. The y position is reloaded from settings, and the layout is pushed
        // only while attached, because WindowManager rejects updates for a view that is not added.
        this.locked = locked;
        if (locked) {
            layoutParams.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL
                    | LayoutParams.FLAG_NOT_TOUCHABLE //No touch events
                    | LayoutParams.FLAG_NOT_FOCUSABLE; //不能获取焦点
        } else {
            layoutParams.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL
                    | LayoutParams.FLAG_NOT_FOCUSABLE; //不能获取焦点
        }
        hideAllPanels();
        layoutParams.y = SettingHelper.getDesktopLyricLocation();
        if (attached) {
            updateLayout(lyricRoot, layoutParams, "updateLyrViewLoackState");
        }
        saveLockState(locked);
        onLockStateChanged();
    }

    private void onLockStateChanged() {

    }

    /**
     * 更新悬浮窗位置
     *
     * @param view
     * @param layoutParams
     */
    private void updateLayout(View view, LayoutParams layoutParams, String tag) {
        // Exceptions are caught and logged, so a failed position or flag update leaves the window
        // as it was instead of crashing.
        try {
            windowManager.updateViewLayout(view, layoutParams);
            KGLog.d("MiniDesktopLyric", "tag = " + tag + "updateViewLayout y =" + layoutParams.y);
        } catch (Exception e) {
            e.printStackTrace();
            DebugLogger.debug("updateViewLayout Exception:" + e.getMessage());
        }
    }

    /**
     * 添加视图WindowManager
     */
    private void addToWindow() {
        // Negative positions are clamped to 0 and saved, so savedY of -30 becomes 0. If adding
        // throws, one more attempt is made before giving up with a log entry.
        if (!lyricRoot.isShown()) {
            layoutParams.y = savedY;
            if (layoutParams.y <= 0) {
                layoutParams.y = 0;
                savedY = 0;
            }
            SettingHelper.setDesktopLyricLocation(savedY);
            layoutParams.y = savedY;
            try {
                windowManager.addView(lyricRoot, layoutParams);
                KGLog.d("MiniDesktopLyric", "addLyricView");
            } catch (Exception e) {
                e.printStackTrace();
                KGLog.d("MiniDesktopLyric", "addLyricView exception: " + e.getMessage());
                try {
                    windowManager.addView(lyricRoot, layoutParams);
                } catch (Exception e2) {
                    e2.printStackTrace();
                    KGLog.d("MiniDesktopLyric", "addLyricView2 exception2: " + e2.getMessage());
                }
            }
        } else {
            DebugLogger.debug("mLyricView isShown");
        }
    }


    /**
     * Position 1 to 5 marks that swatch and clears the others; 0 or any other value clears all
     * five.
     */
    private void updateColorSelection(int position) {
        colorImage1.setImageResource(position == 1 ? R.drawable.minilyric_font_color_selected : R.color.transparent);
        colorImage2.setImageResource(position == 2 ? R.drawable.minilyric_font_color_selected : R.color.transparent);
        colorImage3.setImageResource(position == 3 ? R.drawable.minilyric_font_color_selected : R.color.transparent);
        colorImage4.setImageResource(position == 4 ? R.drawable.minilyric_font_color_selected : R.color.transparent);
        colorImage5.setImageResource(position == 5 ? R.drawable.minilyric_font_color_selected : R.color.transparent);
    }

    /**
     * Only status 5 leaves the suspend icon showing; every other value, including 3, ends on the
     * start icon because the final if/else chain runs last.
     */
    public void setPlayIcon(int status) {
        if (toggleButton != null) {
            if (status == 3) {
                toggleButton.setImageResource(R.drawable.desktop_yric_start);
            }
            if (status == 5) {
                toggleButton.setImageResource(R.drawable.desktop_yric_suspend);
            } else if (status == 6) {
                toggleButton.setImageResource(R.drawable.desktop_yric_start);
            } else {
                toggleButton.setImageResource(R.drawable.desktop_yric_start);
            }
        }
    }

    /**
     * Lyrics are cleared only when the controller reports that the skip succeeded; the play icon
     * is reset until playback events update it.
     */
    private void playPrevious() {
        if (playerController != null && playerController.playPrevious()) {
            setPlayIcon(6);
            lyricView.release();
            resetDefaultMsg();
        }
    }

    private void playNext() {
        if (playerController != null && playerController.playNext()) {
            setPlayIcon(6);
            lyricView.release();
            resetDefaultMsg();
        }
    }

    /**
     * Does nothing on an empty queue. Pausing does not change the icon here; the icon follows the
     * onSongPause callback instead.
     */
    private void togglePlayPause() {
        if (playerController != null && playerController.getQueueSize() > 0) {
            if (playerController.isPlaying()) {
                playerController.pause();
            } else {
                setPlayIcon(6);
                playerController.play();
            }
        }
    }

    /**
     * Color 0 is fully transparent, so the lyric area loses its panel background. The catch covers
     * views that were never inflated.
     */
    private void hideLyricTitle() {
        try {
            titleView.setVisibility(View.INVISIBLE);
            lyricViewLayout.setBackgroundColor(0);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Null-checked so that close() still works after a failed inflation.
     */
    private void hideControlPanel() {
        KGLog.d("nathaniel", "removeLyricControlView:");
        if (controlPanel != null) {
            controlPanel.setVisibility(View.GONE);
        }
    }

    private void hideSizeColorPanel() {
        if (sizeColorPanel != null) {
            sizeColorPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Gives the lyric area the panel background color while the title and controls are visible.
     */
    private void showLyricTitle() {
        try {
            titleView.setVisibility(View.VISIBLE);
            lyricViewLayout.setBackgroundColor(ResourcesCompat.getColor(context.getResources(), R.color.minilyric_bg, null));
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the hide methods, this has no null check and needs the panels to be bound.
     */
    private void showControlPanel() {
        controlPanel.setVisibility(View.VISIBLE);
    }

    private void showSizeColorPanel() {
        sizeColorPanel.setVisibility(View.VISIBLE);
    }

    /**
     * Shared by close, lock changes and the auto-hide message.
     */
    public void hideAllPanels() {
        hideLyricTitle();
        hideControlPanel();
        hideSizeColorPanel();
    }

    /**
     * Flips panelState and makes the settings toggle show the matching selected or unselected
     * look.
     */
    private void toggleSettingState() {
        if (panelState == PANEL_FONT_STATE) {
            setSettingUnselected();
        } else {
            setSettingSelected();
        }
    }

    private void setSettingSelected() {
        panelState = PANEL_FONT_STATE;
        settingToggle.setSelected(true);
        settingToggle.setBackgroundResource(R.drawable.minilyric_text_size_color_toggle_bg);
    }

    private void setSettingUnselected() {
        panelState = PANEL_NORMAL_STATE;
        settingToggle.setSelected(false);
        settingToggle.setBackgroundResource(R.drawable.transparent);
    }

    /**
     * 切换视图
     */
    private void toggleControlPanel() {
        // Opening the panel takes the upper or lower branch by screen half. For example, with a
        // 1920 px screen and a 72 px offset the midpoint is 924, so a savedY of 300 takes the
        // upper branch and layoutParams.y grows by the root height. In the lower branch y ends
        // back at savedY. The panelState set here is then flipped by toggleSettingState.
        layoutParams.y = savedY;
        if (controlPanel != null && controlPanel.isShown()) {
            panelState = PANEL_NORMAL_STATE;
            hideLyricTitle();
            hideControlPanel();
            hideSizeColorPanel();
        } else {
            panelState = PANEL_FONT_STATE;
            showLyricTitle();
            if (savedY < (screenHeight - getTopOffset()) / 2) {
                layoutParams.y += lyricRoot.getHeight();
                showControlPanel();
            } else {
                int hight = context.getResources().getIntArray(R.array.minilyric_control_height_default_value)[0];
                int h = ToolUtils.dip2px(context, hight);
                layoutParams.y -= h;
                showControlPanel();
                layoutParams.y = savedY;
            }
        }
        toggleSettingState();
        // onClick removes any pending auto-hide before calling this, so this message and the one
        // posted by onClick are both queued.
        handler.sendEmptyMessageDelayed(1, 6000);// hide the panels after 6 seconds

    }

    //歌词选择颜色
    private boolean refreshing;

    /**
     * Finds the saved front color among the presets and marks its 1-based swatch; if the saved
     * color equals colors[2], swatch 3 is marked. If no preset matches, refreshing stays true and
     * swatch 1 is marked. It then toggles the size/color panel's visibility.
     */
    private void refreshColorSelection() {
        refreshing = true;
        layoutParams.x = 0;
        layoutParams.y = savedY;
        toggleSettingState();
        int[] colors = context.getResources().getIntArray(R.array.mini_lyric_front_color_value);
        // The saved value is read again with getFrontColor as its default, which itself falls back
        // to the first preset.
        int color = SettingHelper.getMiniDeskFrontColor(getFrontColor());
        KGLog.e("frontColor", "frontColor = " + color);
        for (int i = 0; i < colors.length; i++) {
            KGLog.e("mFrontColorValues", "mFrontColorValues = " + colors[i]);
            if (color == colors[i]) {
                refreshing = false;
                if (i < colors.length) {
                    updateColorSelection(i + 1);
                } else {
                    updateColorSelection(0);
                }
            }
        }
        if (refreshing) {
            updateColorSelection(1);
        }
        if (sizeColorPanel != null && sizeColorPanel.isShown()) {
            hideSizeColorPanel();
        } else {
            showSizeColorPanel();
        }
        refreshing = false;
    }

    // Raise font size
    private void increaseTextSize() {
        // Moves up the ladder 14 to 17 to 18 to 20 to 21, with margins 9, 9, 8 and 8. For example,
        // 18 becomes 20 with margin 8. At 21 it adds textSizeStep, which gives 22 or 23 and is
        // rejected by the guard below. Off-ladder values such as 19 are applied again unchanged.
        float markgin = SettingHelper.getLyricRowMargin(9);//默认9
        float textSize = SettingHelper.getLyricTextSize(18);//默认18
        sizeLesseningButton.setEnabled(true);
        if (textSize == 14) {
            textSize = 17;
            markgin = 9;
        } else if (textSize == 17) {
            textSize = 18;
            markgin = 9;
        } else if (textSize == 18) {
            textSize = 20;
            markgin = 8;
        } else if (textSize == 20) {
            sizeLargenButton.setEnabled(false);
            textSize = 21;
            markgin = 8;
        } else if (textSize == 21) {
            sizeLargenButton.setEnabled(false);
            textSize = textSize + textSizeStep;
        } else {
            //nothing
        }
        // Any size past 21 leaves the saved size and window untouched.
        if (textSize > 21) {
            // already at the largest size
        } else {
            applyTextSize(textSize, markgin);
            repositionViews(true);
        }
    }

    // Lower font size
    private void decreaseTextSize() {
        // Moves down the ladder 21 to 20 to 18 to 17 to 14, with margins 8, 9, 9 and 10. At 14 it
        // subtracts textSizeStep, which gives 12 or 13 and fails the guard below, so the size
        // stays at 14.
        float markgin = SettingHelper.getLyricRowMargin(9);//默认9
        float textSize = SettingHelper.getLyricTextSize(18);//默认18
        sizeLargenButton.setEnabled(true);
        if (textSize == 14) {
            sizeLesseningButton.setEnabled(false);
            textSize = textSize - textSizeStep;
        } else if (textSize == 17) {
            sizeLesseningButton.setEnabled(false);
            textSize = 14;
            markgin = 10;
        } else if (textSize == 18) {
            markgin = 9;
            textSize = 17;
        } else if (textSize == 20) {
            markgin = 9;
            textSize = 18;
        } else if (textSize == 21) {
            textSize = 20;
            markgin = 8;
        } else {
            //nothing
        }
        if (textSize < 14) {
            // already at the smallest size
        } else {
            applyTextSize(textSize, markgin);
            repositionViews(false);
        }
    }

    // Reset the display position
    private void repositionViews(boolean raising) {
        // Takes the window's real on-screen top minus the top offset, pushes it and saves it. It
        // then adds the root height plus or minus 2 and the control panel height to layoutParams.y
        // without pushing, leaving that offset for the next layout update.
        int[] location = new int[2];
        lyricRoot.getLocationOnScreen(location);
        layoutParams.y = location[1] - getTopOffset();
        if (attached) {
            updateLayout(lyricRoot, layoutParams, "updateAllViewLayout");
            savedY = layoutParams.y;
            SettingHelper.setDesktopLyricLocation(layoutParams.y);
            if (raising) {
                layoutParams.y += lyricRoot.getHeight() + 2;
            } else {
                layoutParams.y += lyricRoot.getHeight() - 2;
            }
            layoutParams.y += controlPanel.getHeight();
        }
    }

    // Save and apply the text size and row margin
    private void applyTextSize(float textSize, float markgin) {
        // The dp values are saved before conversion, so later reads compare against ladder values
        // like 18, while the view receives pixel values.
        SettingHelper.setLyricRowMargin(markgin);
        rowMargin = dipToPx(context, markgin);
        lyricView.setRowMargin(rowMargin);
        SettingHelper.setLyricTextSize(textSize);
        this.textSize = dipToPxScaled(context, textSize);
        KGLog.d("MiniDesktopLyric", "showDesktopLyric lyricTextSize:" + this.textSize);
        lyricView.setTextSize(this.textSize);
    }

    /*
     * Click event processing
     */
    private void onCloseClicked() {
        // Besides removing the window, it turns off the saved desktop-lyric setting, broadcasts
        // the action and tells the controller the window was closed.
        hideAllPanels();
        removeFromWindow();
        notifyMessage(context.getString(R.string.app_widget_close_desktop_lyric));
        SettingHelper.setMiniDesk(false);
        PlaybackBroadcaster.sendAction(BaseApplication.getBaseContext(), "com.dalvotix.client.click_action_lyric.lock");
        if (playerController != null) {
            playerController.onDeskLyricClosed();
        }
        KGLog.d("MiniDesktopLyric", "MiniDesktopLyric closeDeskLyric hideDeskLyric");
        DebugLogger.debug("closeDeskLyric");
    }

    /**
     * If fetching or starting the launch intent throws, it falls back to an explicit main activity
     * component. FLAG_ACTIVITY_NEW_TASK is needed there because the context may not be an
     * activity.
     */
    private void openMainActivity() {
        KGLog.d("MiniDesktopLyric", "MiniDesktopLyric  openMainActivity");
        hideAllPanels();
        try {
            if (launchIntent == null) {
                launchIntent = context.getPackageManager().getLaunchIntentForPackage("com.dalvotix.client");
            }
            context.startActivity(launchIntent);
        } catch (Exception e) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setComponent(new ComponentName(context, "com.dalvotix.client.activity.MainActivity"));
            intent.setFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Messages are dropped when no callback was supplied.
     */
    private void notifyMessage(String msg) {
        if (callback != null) {
            callback.showMessage(msg);
        }
    }

    /*
     * Click event processing
     */
    private void lockLyricView() {
        // Does nothing if already locked. Within this class, unlocking happens only through
        // setLockState, which show() calls with the saved setting.
        if (!locked) {
            setLockState(true);
            notifyMessage(context.getString(R.string.app_widget_close_desktop_lyric_toast));
            PlaybackBroadcaster.sendAction(BaseApplication.getBaseContext(), "com.dalvotix.client.click_action_lyric.lock");
            if (playerController != null) {
                playerController.onDeskLyricLocked();
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Every click restarts the six-second auto-hide timer.
        handler.removeMessages(1);
        handler.sendEmptyMessageDelayed(1, 6000);// hide the panels after 6 seconds
        int i = view.getId();
        if (i == R.id.minilyric_click_content) {
            toggleControlPanel();
        } else if (i == R.id.minilyric_text_size_color_setting_toggle) {
            // Posted through the handler rather than called directly, so it is skipped while a
            // refresh is already in progress.
            handler.removeMessages(2);
            handler.sendEmptyMessage(2);
        } else if (i == R.id.minilyric_control_prev_btn) {
            playPrevious();
        } else if (i == R.id.minilyric_control_toggle_btn) {
            togglePlayPause();
        } else if (i == R.id.minilyric_control_next_btn) {
            playNext();
        } else if (i == R.id.minilyric_text_color_setting_color1_img) {
            updateColorSelection(1);
            int position = 0;
            int frontColor = frontColors[position];
            lyricView.setFrontColor(frontColor);
            lyricView.setBackgroundColor(backgroundColors[position]);
            SettingHelper.setMiniDeskFrontColor(frontColor);
            SettingHelper.setMiniDeskBackgroundColor(backgroundColors[position]);
        } else if (i == R.id.minilyric_text_color_setting_color2_img) {
            updateColorSelection(2);
            int position = 1;
            int frontColor = frontColors[position];
            lyricView.setFrontColor(frontColor);
            lyricView.setBackgroundColor(backgroundColors[position]);
            SettingHelper.setMiniDeskFrontColor(frontColor);
            SettingHelper.setMiniDeskBackgroundColor(backgroundColors[position]);
        } else if (i == R.id.minilyric_text_color_setting_color3_img) {
            updateColorSelection(3);
            int position = 2;
            int frontColor = frontColors[position];
            lyricView.setFrontColor(frontColor);
            lyricView.setBackgroundColor(backgroundColors[position]);
            SettingHelper.setMiniDeskFrontColor(frontColor);
            SettingHelper.setMiniDeskBackgroundColor(backgroundColors[position]);
        } else if (i == R.id.minilyric_text_color_setting_color4_img) {
            updateColorSelection(4);
            int position = 3;
            int frontColor = frontColors[position];
            lyricView.setFrontColor(frontColor);
            lyricView.setBackgroundColor(backgroundColors[position]);
            SettingHelper.setMiniDeskFrontColor(frontColor);
            SettingHelper.setMiniDeskBackgroundColor(backgroundColors[position]);
        } else if (i == R.id.minilyric_text_color_setting_color5_img) {
            updateColorSelection(5);
            int position = 4;
            int frontColor = frontColors[position];
            lyricView.setFrontColor(frontColor);
            lyricView.setBackgroundColor(backgroundColors[position]);
            SettingHelper.setMiniDeskFrontColor(frontColor);
            SettingHelper.setMiniDeskBackgroundColor(backgroundColors[position]);
        } else if (i == R.id.minilycic_text_size_largen) {
            increaseTextSize();
        } else if (i == R.id.minilycic_text_size_lessening) {
            decreaseTextSize();
        } else if (i == R.id.minilycic_close) {
            onCloseClicked();
        } else if (i == R.id.minilycic_lock) {
            lockLyricView();
        } else if (i == R.id.minilycic_open_mian_activity_btn) {
            openMainActivity();
        }
    }


    // Drags the lyric window vertically once the move exceeds the touch slop
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        // touchStartY is the finger's y inside the view at ACTION_DOWN; subtracting it from the
        // raw screen y gives the window's top edge.
        float touchStartY;
        float rawYOffset;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // When locked, the event is not consumed; with FLAG_NOT_TOUCHABLE set, the window
            // normally receives no touches at all.
            if (locked) {
                // nothing to do
            } else {
                // For example, a raw y of 500, a top offset of 72 and touchStartY of 20 give a
                // window top of 408 in the move branch.
                rawYOffset = event.getRawY() - getTopOffset();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Holding a finger down cancels the pending auto-hide; it is posted again
                        // on up or cancel.
                        handler.removeMessages(1);
                        touchStartY = event.getY();
                        touchState = 0;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        int offset = (int) (rawYOffset - touchStartY);
                        if (touchState == 0) {
                            // A drag starts only if the new top differs by at least touchSlop from
                            // the current y and by more than half the slop from savedY; with a
                            // slop of 24 that means 24 and more than 12.
                            int absLayoutParamsY = Math.abs(offset - layoutParams.y);
                            int absSavedY = Math.abs(offset - savedY);
                            int maxOffset = touchSlop/2;
                            KGLog.d("MiniDesktopLyric", "offset = " + absSavedY + "  maxOffset =" + maxOffset);
                            if ((absLayoutParamsY >= touchSlop) && (absSavedY > maxOffset)) {
                                touchState = TOUCH_SCROLL_STATE;
                            }
                        }
                        if (touchState == TOUCH_SCROLL_STATE) {
                            layoutParams.y = offset;
                            updateLayout(lyricRoot, layoutParams, "ACTION_MOVE");
                            savedY = layoutParams.y;
                            lastY = layoutParams.y;
                            // Returning true consumes the move, so the view's own touch handling
                            // and its click do not fire during a drag.
                            return true;
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        handler.sendEmptyMessageDelayed(1, 6000);// hide the panels after 6 seconds
                        // The final position is saved only when a drag took place; a plain tap
                        // returns false so onClick can handle it.
                        offset = (int) (rawYOffset - touchStartY);
                        if (touchState == TOUCH_SCROLL_STATE) {
                            layoutParams.y = offset;
                            updateLayout(lyricRoot, layoutParams, "ACTION_CANCEL");
                            savedY = layoutParams.y;
                            lastY = layoutParams.y;
                            touchState = 0;
                            SettingHelper.setDesktopLyricLocation(savedY);
                            return true;
                        }
                        break;
                }
            }
            return false;
        }
    };

    /**
     * Status 5 is the only value that shows the suspend icon.
     */
    public void onSongBuffering(Song song) {
        setPlayIcon(5);
    }

    @Override
    public void onSongChanged(Object object) {
        onSongInfoShown((Song) object);
    }

    @Override
    public void onSongPause(Object object) {
        onSongPaused((Song) object);
    }

    @Override
    public void onSongPrepared(Object object) {
        onSongBuffering((Song) object);
    }

    @Override
    public void onSongStart(Object object) {
        onSongPlaying((Song) object);
    }

    @Override
    public void onSongStop(Object object) {
        onSongStopped((Song) object);
    }

    @Override
    public void onSongSeek(Object object) {
        onSongSeekComplete((Song) object);
    }

    @Override
    public void onSongEnded(Object object) {
        onSongLoading((Song) object);
    }

    @Override
    public void onPlayError(Object object) {
        onSongError((Song) object);
    }

    public void onSongPlaying(Song song) {
        setPlayIcon(5);
    }

    public void onSongLoading(Song song) {
        setPlayIcon(6);
    }

    /**
     * Any status other than 5 shows the start icon, so error, pause and stop all display it.
     */
    public void onSongError(Song song) {
        setPlayIcon(9);
    }

    public void onSongPaused(Song song) {
        setPlayIcon(7);
    }

    public void onSongStopped(Song song) {
        setPlayIcon(8);
    }

    /**
     * A new song replaces whatever the view showed with the default placeholder text.
     */
    public void onSongInfoShown(Song object) {
        resetDefaultMsg();
    }

    public void onSongSeekComplete(Song song) {

    }

    @Override
    public void onResultLyricError(Object song, VolleyError error, int httpCode) {
        onLyricError((Song) song, error, httpCode);
    }

    @Override
    public void onResultLyricNotFount(Object song, String unknowMessage) {
        loadLyricForSong((Song) song, unknowMessage);
    }

    @Override
    public void onResultLyricSuccess(Object song, long cacheTime, LyricInfo lyric) {
        applyLyric((Song) song, cacheTime, lyric);
    }

    public void onLoadingLyric(Object song, String message) {
        onLyricPending((Song)song,message);
    }

    public void onLyricPending(Song song, String message) {

    }

    public void applyLyric(Song song, long cacheTime, LyricInfo lyric) {

    }

    /**
     * A network or server error replaces the lyric with a fixed resource string.
     */
    public void onLyricError(Song song, VolleyError error, int httpCode) {
        showDefaultMsg(context.getString(R.string.app_solo));
    }

    /**
     * The artist name comes from the song's user object, or from getUserName when that object is
     * null. If the parsed placeholder has lyric data, it is shown as the lyric; otherwise the song
     * name and a fixed message become the default text. The final check only logs which thread ran
     * this.
     */
    public void loadLyricForSong(Song song, String unknowMessage) {
        // Show a placeholder lyric with the song title
        LrcParser parser = new LrcParser();
        String lyricText = buildLyricText(song.getName(), song.getUser() != null ? song.getUser().getName() : song.getUserName());
        // getBytes uses the platform default charset, so the parser has to read the same encoding.
        LyricInfo lyricInfo = parser.parse(lyricText.getBytes());
        if (!LyricFetcher.isEmptyLyric(lyricInfo)) {
            lyricView.setLyricData(lyricInfo.lyricData);
            resetDefaultMsg();
        } else {
            showDefaultMsg(song.getName() + "暂无动态歌词");
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            KGLog.d("MiniDesktopLyric", "UI线程");
        } else {
            KGLog.d("MiniDesktopLyric", "子线程");
        }
    }

    /**
     * Same effect as close() without the logging: the panels collapse and the window is detached.
     */
    public void clearDisplay() {
        hideAllPanels();
        removeFromWindow();
    }

    /**
     * Builds LRC text with the title at one second and a fixed message at two seconds; a name
     * "Song" and artist "Artist" give "[00:01.00]Song-Artist" on the first line. A null artist is
     * concatenated as the text null.
     */
    private String buildLyricText(String name, String userName) {
        String lyricTemplate = "[00:01.00]%s\n[00:02.00]%s";
        String noLyricMessage = "暂无动态歌词";
        return String.format(lyricTemplate, name + "-" + userName, noLyricMessage);
    }

    public void onRelease() {
    }
}
