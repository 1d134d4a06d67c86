/*
 * Shows a paged rank song list under a tall header image that stretches on over-scroll and fades
 * in a front image as the list scrolls. SupportRankSongLoader is asked for pages that fill the
 * inherited items list, and SupportRankSongAdapter displays that list, while onLogicCallback
 * reacts to results by action code. Setup steps depend on each other: initClass derives headHeight
 * from the screen width, and findViews binds the views. initViews then sizes the header and list
 * from headHeight and the bar dimensions and builds the rules dialog, and addListeners attaches
 * the scroll, touch and click handlers. getScrollOffset estimates how far the list has scrolled
 * and feeds the fade, the top bar and the rules tap zone.
 */
package com.dalvotix.client.rank;

import android.content.Intent;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.jalratia.wsing.template.list.TDataListActivity;
import com.zaltatro.android.player.PlayerFacade;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.R;
import com.dalvotix.client.behavior.BehaviorHead;
import com.dalvotix.client.dialog.MultiSelectSongListDialog;
import com.dalvotix.client.dialog.RulesDialog;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.rank.adapter.SupportRankSongAdapter;
import com.dalvotix.client.rank.support.SupportRankSongLoader;
import com.dalvotix.client.util.StatusBarHelper;
import com.dalvotix.client.util.TimeUtil;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.FrescoDraweeView;

import java.util.ArrayList;

public class MusicRankActivity2 extends TDataListActivity<ListLogic, Song, RecyclerView.Adapter> {

    /**
     * Header whose height is stretched by over-scroll and whose touch events can open the rules
     * dialog.
     */
    private BehaviorHead headLayout;
    private FrescoDraweeView headImage;
    private FrescoDraweeView frontImage;
    private String bigPhotoUrl;
    private TextView calendarText, periodText, playName;
    private ImageView playIcon, helpIcon;
    private ImageView selectButton;
    /**
     * headHeight is 0.63 of the screen width, for example 1080 px wide gives (int) 680.4 = 680.
     */
    private int screenWidth, headHeight;
    private String mondayDate;
    /**
     * Reset to 0 when the first page is requested and set from the last item's getSCSR on action
     * 32500.
     */
    private int lastCursor;
    private RulesDialog rulesDialog;
    private int titleBarHeight;
    private int playAllBarHeight;
    private View topOnView;
    /**
     * Added to every header height and offset because the status bar is made translucent and the
     * header draws under it.
     */
    private int statusBarHeight = 0;
    private MultiSelectSongListDialog multiSelectDialog;
    /**
     * Float copy of the title bar dimension, used in the scroll math, while titleBarHeight holds
     * the truncated int.
     */
    private float titleBarSize = 0;

    @Override
    protected BaseLogic creatLogic() {
        return reloadAfterLogin();
    }

    @Override
    protected ListLogic provideListLogic() {
        return reloadAfterLogin();
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        // Builds the adapter over the shared items list, so rows show whatever the list logic has
        // loaded into it.
        return checkLogin();
    }

    /**
     * creatLogic and provideListLogic both return a new SupportRankSongLoader from here, so each call
     * gives a separate instance.
     */
    protected SupportRankSongLoader reloadAfterLogin() {
        return new SupportRankSongLoader(TAG, this);
    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_daily_recommentsong;
    }

    @Override
    protected void readIntentData(Intent savedInstanceState) {
        // Reads from getIntent() rather than the parameter; bigPhotoUrl is null if the extra is
        // absent and feeds both header images in initViews.
        bigPhotoUrl = getIntent().getStringExtra("bigPhotoUrl");
    }

    @Override
    protected RecyclerView.LayoutManager provideLayoutManager() {
        return new LinearLayoutManager(this);
    }

    @Override
    protected boolean requiresLogin() {
        return false;
    }

    @Override
    protected void toGetDataList() {
        // Treats offset as an item offset: with pageSize 20, offset 0 asks for page 1 (and resets
        // lastCursor), and offset 40 asks for page 3.
        if (offset == 0) {
            lastCursor = 0;
        }
        ((SupportRankSongLoader) logic).loadPage(pageSize, offset / pageSize + 1);

    }

    protected SupportRankSongAdapter checkLogin() {
        return new SupportRankSongAdapter(this, items, this);
    }

    @Override
    protected boolean setNeedObserver() {
        return true;
    }

    @Override
    protected void initClass() {
        super.initClass();
        mondayDate = TimeUtil.getMonday();
        screenWidth = ToolUtils.getWidth(this);
        // Must run before initViews and the listeners, which all size and test positions from
        // headHeight.
        headHeight = (int) ((screenWidth) * 0.63f);
        // Page size read by toGetDataList to turn offset into a page number.
        setPageSize(20);
    }

    @Override
    protected void findViews() {
        super.findViews();
        findLayerViews();
        headLayout = (BehaviorHead) findViewById(R.id.layout_head);
        headImage = (FrescoDraweeView) findViewById(R.id.iv_head);
        frontImage = (FrescoDraweeView) findViewById(R.id.image_front);
        topOnView = findViewById(R.id.top_on);
        calendarText = (TextView) findViewById(R.id.canlendar_txt);
        periodText = (TextView) findViewById(R.id.period_text);
        selectButton = (ImageView) findViewById(R.id.play_select);
        playIcon = (ImageView) findViewById(R.id.play_icon);
        playName = (TextView) findViewById(R.id.play_name);
        helpIcon = (ImageView) findViewById(R.id.iv_help);

    }

    protected void initViews() {
        super.initViews();
        titleBarSize = getResources().getDimension(R.dimen.b_size_title_bar);
        titleBarHeight = (int) getResources().getDimension(R.dimen.b_size_title_bar);
        playAllBarHeight = (int) getResources().getDimension(R.dimen.b_size_play_all_bar);
        statusBarHeight = (int) getResources().getDimension(R.dimen.status_bar_height);
        helpIcon.setVisibility(View.VISIBLE);
        refreshLayout.setRefreshView(null);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewFlipper.getLayoutParams();
        // Places the list below the header, minus the overlapping title bar, plus the play-all
        // bar; for example 680 + 72 - 144 + 120 = 728.
        layoutParams.topMargin = headHeight + statusBarHeight - titleBarHeight + playAllBarHeight;
        viewFlipper.setLayoutParams(layoutParams);

        periodText.setText("按歌曲上周所获支持次数排名,每周一更新");
        calendarText.setVisibility(View.GONE);
        headImage.setImageURI(bigPhotoUrl);
        // Shows the same url as headImage; its alpha is later driven by the scroll listener.
        frontImage.loadResizedImage(bigPhotoUrl, 25);
        titleBarLayout.setVisibility(View.VISIBLE);
        titleView.setText("");
        ViewGroup.LayoutParams layoutParams1 = headLayout.getLayoutParams();
        // Same base height that the over-scroll listener adds its distance to, so a zero distance
        // restores this size.
        layoutParams1.height = headHeight + statusBarHeight;
        headLayout.setLayoutParams(layoutParams1);

        rulesDialog = new RulesDialog(this);
        // Both opening the dialog and tapping its refresh button call loadCopy; onLogicCallback
        // fills the dialog on action 1 and switches it to its refresh state on action 2.
        rulesDialog.setListener(new RulesDialog.ShowCallback() {

            @Override
            public void onShow() {
                ((SupportRankSongLoader) logic).loadCopy();
            }
        });
        rulesDialog.setRefreshClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((SupportRankSongLoader) logic).loadCopy();
                // Shown right after the request so the dialog displays loading until action 1 or 2
                // arrives.
                rulesDialog.showLoading();
            }
        });

        StatusBarHelper.setTranslucentStatusBar(getApplicationContext(), getWindow(),
                findViewById(R.id.include1), null);

        // Pushes the top bar and list down by title bar plus status bar so they start below the
        // translucent bar area.
        StatusBarHelper.setMargins(topOnView, 0, (int) (titleBarSize + statusBarHeight), 0, 0);
        StatusBarHelper.setMargins(refreshLayout, 0, (int) (titleBarSize + statusBarHeight), 0, 0);
    }


    protected void addListeners() {
        super.addListeners();
        refreshLayout.setOverScrollChangeListener(new com.linfaxin.recyclerview.overscroll.OverScrollController.OverScrollChangeListener() {
            @Override
            public void onOverScrollChanged(int distance) {
                ViewGroup.LayoutParams layoutParams = headLayout.getLayoutParams();
                // A positive distance stretches the header by exactly that amount and zero restores
                // it; a negative one leaves the height as last set.
                if (distance >= 0) {
                    layoutParams.height = headHeight + distance + statusBarHeight;
                    headLayout.setLayoutParams(layoutParams);
                }
            }
        });

        refreshLayout.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Scroll distance at which the front image reaches full opacity; for example 680 -
                // 144 - 72 + 20 = 484.
                float endOffset = headHeight - titleBarSize - statusBarHeight + 20f;
                // Below endOffset, alpha is offset / endOffset, so 242 of 484 gives 0.5; at or
                // beyond it, alpha is left as last set.
                if (getScrollOffset(refreshLayout.getRecyclerView()) < endOffset) {
                    frontImage.setAlpha(getScrollOffset(refreshLayout.getRecyclerView()) / endOffset);
                }
                // topOnView shows only once the offset strictly exceeds endOffset; an offset equal
                // to it keeps the bar hidden.
                if (getScrollOffset(refreshLayout.getRecyclerView()) > endOffset) {
                    topOnView.setVisibility(View.VISIBLE);
                } else {
                    topOnView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        selectButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Nothing opens when no songs are loaded yet.
                if (items == null || items.size() <= 0) {
                    return;
                }
                /*打开点击多选*/
                RankStatistics.clickMultiSelect();
                // The dialog is created once and reused; setSongs below hands it the current items
                // on every open.
                if (multiSelectDialog == null) {
                    multiSelectDialog = new MultiSelectSongListDialog(MusicRankActivity2.this);
                    multiSelectDialog
                            .setMultiSelectListener(new MultiSelectSongListDialog.MultiSelectListener() {

                                @Override
                                public void multiSelectNextPlaylistBack(
                                        ArrayList<Song> selectSongs) {

                                }

                                @Override
                                public void multiSelectDownloadBack(
                                        ArrayList<Song> selectSongs) {
                                    /*多选下载*/
                                    RankStatistics.multiSelectDownloadStat();
                                }

                                @Override
                                public void multiSelectDeleteBack(
                                        ArrayList<Song> selectSongs) {

                                }

                                @Override
                                public void multiSelectAddDJSonglistBack(
                                        ArrayList<Song> selectedSongs) {
                                    /*多选添加歌单*/
                                    RankStatistics.multiSelectAddDjStat();
                                }
                            });
                }
                multiSelectDialog.setSongs(items);
                multiSelectDialog.show();
            }
        });

        /*播放所有歌曲*/
        playIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Starts playback from index 0 of the loaded list, then opens the play screen;
                // playName below does the same.
                if (items.size() <= 0) {
                    return;
                }

                RankStatistics.playPopular();
                PlayerFacade.playList(items, 0, true);
                ToolUtils.toPlayActivity(MusicRankActivity2.this);
            }
        });

        playName.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (items.size() <= 0) {
                    return;
                }

                /*点击TOP榜*/
                RankStatistics.playPopular();
                PlayerFacade.playList(items, 0, true);
                ToolUtils.toPlayActivity(MusicRankActivity2.this);
            }
        });

        // Registering a listener makes the loading view clickable, so taps on it are consumed
        // instead of reaching views behind it.
        loadingView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });

        headLayout.setOnInterceptTouchListener(new BehaviorHead.InterceptTouchListener() {
            @Override
            public void onInterceptTouchEvent(CoordinatorLayout parent, View child, MotionEvent ev) {
                KGLog.d(TAG, "action: " + ev.getAction());
                KGLog.d(TAG, "x y: " + ev.getX() + "," + ev.getY());
                KGLog.d(TAG, "headHeight: " + headHeight);
                KGLog.d(TAG, "screenWidth: " + screenWidth);
                // Opens rules only on finger lift inside the header's bottom 40dp strip, e.g. y
                // between 712 and 752 when headHeight 680, status bar 72 and 40dp is 40 px.
                if (ev.getAction() == MotionEvent.ACTION_UP && ev.getY() < headHeight + statusBarHeight
                        && ev.getY() > headHeight + statusBarHeight - getResources().getDimensionPixelOffset(R.dimen.dimen_40dp)) {
                    // Also requires the list to be scrolled less than the title bar size and the
                    // tap to fall in the rightmost 50dp of the screen.
                    if (getScrollOffset(refreshLayout.getRecyclerView()) < titleBarSize
                            && ev.getX() > screenWidth - getResources().getDimensionPixelOffset(R.dimen.dimen_50dp)) {
                        rulesDialog.show();
                    }
                }
            }

            @Override
            public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, View child, View target, int dx, int dy, int[] consumed) {

            }
        });

    }

    @Override
    protected void beginAction() {
        startLoading();
    }

    @Override
    public void onLogicCallback(LogicResult result, int action) {
        super.onLogicCallback(result, action);
        // Action codes 1 and 2 drive the rules dialog, and 32500 updates lastCursor; other codes
        // are left to the superclass.
        switch (action) {
            case 1:
                rulesDialog.showMessage(result.getMessage());
                break;
            case 2:
                rulesDialog.showRefresh();
                showToast(result.getMessage());
                break;
            case 32500:
                // Reads the cursor from the last loaded item, truncated from getSCSR's value to
                // int.
                lastCursor = (int) items.get(items.size() - 1).getSCSR();
                break;
        }
    }

    /**
     * Estimates scroll distance from the layout, not from tracked deltas. With more than two
     * children, it takes the second child's height as the row height: headHeight + firstVisible *
     * rowHeight - bottom of the first child. For example, 680 + 3 * 200 - 50 = 1230. With exactly
     * two children, it uses the first child's height and (position - 1) * height - bottom. With
     * fewer, it returns 0.
     */
    private int getScrollOffset(RecyclerView rec) {
        LinearLayoutManager lm = (LinearLayoutManager) rec.getLayoutManager();
        View v = lm.getChildAt(0);
        int currentPosition = lm.findFirstVisibleItemPosition();
        // an empty list (laid out before its rows come) is not scrolled
        int y = v == null ? 0 : lm.getDecoratedBottom(v);
        int distance;
        if (rec.getChildCount() > 2) {
            int height = rec.getChildAt(1).getHeight();
            distance = headHeight + currentPosition * height - y;
        } else if (rec.getChildCount() > 1) {
            int height = v.getHeight();
            distance = (currentPosition - 1) * height - y;
        } else {
            distance = 0;
        }
        return distance;
    }

    @Override
    public void changedNetwork() {
        super.changedNetwork();
        // The adapter may not exist yet; when it does, every row is rebound after a network
        // change.
        if (adapter != null) {
            ((SupportRankSongAdapter) adapter).notifyDataSetChanged();
        }
    }

}
