/*
 * Shows the ranked song list for one category under an image header, with play-all and
 * multi-select controls. The Type from the "classify" intent extra supplies the style for the
 * RecommendSongList request, the header images and the title. The header height is 0.63 of the
 * screen width, and over-scroll stretches it. While the list scrolls, getScrollOffset estimates
 * the offset, which fades the front image in and, past a border, shows the top bar. Playing all
 * records statistics, plays the items from the first song and opens the player screen.
 */
package com.dalvotix.client.classify;

import android.content.Intent;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.jalratia.wsing.template.list.TDataListActivity;
import com.zaltatro.common.player.PlayerController;
import com.zaltatro.framework.component.debug.KGLog;
import com.linfaxin.recyclerview.headfoot.LoadMoreView;
import com.linfaxin.recyclerview.overscroll.OverScrollController;
import com.dalvotix.client.R;
import com.dalvotix.client.behavior.BehaviorHead;
import com.dalvotix.client.classify.logic.RecommendSongList;
import com.dalvotix.client.classify.adapter.TypeRankSongAdapter;
import com.dalvotix.client.classify.model.Type;
import com.dalvotix.client.dialog.MultiSelectSongListDialog;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.util.StatusBarHelper;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.FrescoDraweeView;

import java.io.Serializable;
import java.util.ArrayList;

public class TypeRankActivity extends TDataListActivity {

    private FrescoDraweeView headImage;
    private FrescoDraweeView frontImage;
    private Type classify;
    private ImageView helpIcon;
    private View topBar;
    private ImageView playSelectButton;
    private ImageView playIcon;
    private TextView playName;
    private TextView calendarText;
    private TextView periodText;
    /**
     * 0.63 × screen width, set in initClass; it is also the resting height that the over-scroll
     * listener grows from.
     */
    private int headHeight;
    private int statusBarHeight = 0;
    private int screenWidth;
    private int playAllBarHeight;
    /**
     * Header scroll span used as the base of getScrollOffset; the formula and a worked value are
     * in initViews.
     */
    private int scrollDistance;
    private float titleBarHeight = 0;

    private BehaviorHead headLayout;

    private MultiSelectSongListDialog songMenuDialog;

    @Override
    protected int createContetntView() {
        return R.layout.activity_daily_recommentsong;
    }

    @Override
    protected BaseLogic creatLogic() {
        return createRankLogic();
    }

    @Override
    protected ListLogic provideListLogic() {
        return createRankLogic();
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return createSongAdapter();
    }

    protected RecommendSongList createRankLogic() {
        return new RecommendSongList(TAG, this);
    }

    @Override
    protected void readIntentData(Intent intent) {
        // With a missing extra the activity toasts and finishes, but classify is still assigned
        // null, and initViews then skips its header setup.
        Serializable typeSerializable = intent.getSerializableExtra("classify");
        if (null == typeSerializable) {
            showToast("未获得分类");
            finish();
        }
        classify = (Type) typeSerializable;
    }

    @Override
    protected boolean requiresLogin() {
        return false;
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(this);
    }

    @Override
    protected void toGetDataList() {
        ((RecommendSongList) logic).load(classify.getStyle());
    }

    protected TypeRankSongAdapter createSongAdapter() {
        return new TypeRankSongAdapter(this, items, this);
    }

    @Override
    protected boolean setNeedObserver() {
        return true;
    }

    @Override
    protected void initClass() {
        super.initClass();
        screenWidth = ToolUtils.getWidth(this);
        // For a 1080-pixel-wide screen, 1080 × 0.63 = 680.4, which the cast truncates to 680.
        headHeight = (int) (screenWidth * 0.63f);
        setPageSize(20);
    }

    @Override
    protected void findViews() {
        super.findViews();
        findLayerViews();
        headLayout = (BehaviorHead) findViewById(R.id.layout_head);
        headImage = (FrescoDraweeView) findViewById(R.id.iv_head);
        frontImage = (FrescoDraweeView) findViewById(R.id.image_front);
        helpIcon = (ImageView) findViewById(R.id.iv_help);
        topBar = findViewById(R.id.top_on);
        calendarText = (TextView) findViewById(R.id.canlendar_txt);
        periodText = (TextView) findViewById(R.id.period_text);
        playSelectButton = (ImageView) findViewById(R.id.play_select);
        playIcon = (ImageView) findViewById(R.id.play_icon);
        playName = (TextView) findViewById(R.id.play_name);
    }

    @Override
    protected void initViews() {
        super.initViews();
        refreshLayout.setRefreshView(null);
        // Everything below needs classify, so without it the header, margins and title stay as the
        // layout defines them.
        if (classify == null) {
            return;
        }
        ClassifyStatistics.sortRank(classify.getStyle());
        titleBarHeight = getResources().getDimensionPixelSize(R.dimen.b_size_title_bar);
        playAllBarHeight = getResources().getDimensionPixelSize(R.dimen.b_size_play_all_bar);
        // The status bar counts only when StatusBarHelper.isStatusBar() is true; otherwise it adds
        // 0 to the offsets below.
        statusBarHeight = StatusBarHelper.isStatusBar() ? ToolUtils.getStatusBarHeight(this) : 0;
        // With headHeight 680, a 120 px play-all bar, a 144 px title bar and a 72 px status bar,
        // this gives 680 + 120 - 144 - 72 = 584.
        scrollDistance = (int) (headHeight + playAllBarHeight - titleBarHeight - statusBarHeight);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewFlipper.getLayoutParams();
        // The list container starts below the header and the play-all bar, at 680 + 120 = 800 in
        // the example.
        params.topMargin = headHeight + playAllBarHeight;
        viewFlipper.setLayoutParams(params);
        calendarText.setVisibility(View.GONE);
        periodText.setText("根据过去一周内,歌曲热度增长值排行,每周一凌晨更新");
        helpIcon.setVisibility(View.VISIBLE);
        helpButton.setVisibility(View.VISIBLE);
        titleView.setText(new StringBuilder(classify.getStyle_name()).append("排行榜").toString());

        // Sets the header to its resting height; the over-scroll listener later changes this same
        // height.
        CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) headLayout.getLayoutParams();
        lp.height = headHeight;
        headLayout.requestLayout();

        headImage.setImageURI(classify.getRankImage());
        frontImage.loadResizedImage(classify.getRankImage(), 25);
        StatusBarHelper.setTranslucentStatusBar(getApplicationContext(), getWindow(), findViewById(R.id.include1), null);
        // The top bar and the list are both offset by titleBarHeight + statusBarHeight, for
        // example 144 + 72 = 216.
        StatusBarHelper.setMargins(topBar, 0, (int) (titleBarHeight + statusBarHeight), 0, 0);
        StatusBarHelper.setMargins(refreshLayout, 0, (int) (titleBarHeight + statusBarHeight), 0, 0);
    }

    @Override
    protected void addListeners() {
        super.addListeners();
        // Stretch the header by the over-scroll distance
        refreshLayout.setOverScrollChangeListener(new OverScrollController.OverScrollChangeListener() {
            @Override
            public void onOverScrollChanged(int offset) {
                // Zero or a positive offset sets the height to headHeight + offset. For example,
                // 680 + 40 = 720, and 0 restores 680.
                if (offset >= 0) {
                    KGLog.d(TAG, "响应超滑,改变高度:" + offset);
                    CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) headLayout.getLayoutParams();
                    lp.height = headHeight + offset;
                    headLayout.requestLayout();
                }
            }
        });

        refreshLayout.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The border is scrollDistance - playAllBarHeight, for example 584 - 120 = 464.
                float btborder = scrollDistance - playAllBarHeight;
                if (getScrollOffset(refreshLayout.getRecyclerView()) < btborder) {
                    // Below the border the alpha rises with the scroll, so an offset of 232 gives
                    // 232 / 464 = 0.5. At or past the border, the alpha stays as last set.
                    frontImage.setAlpha(getScrollOffset(refreshLayout.getRecyclerView()) / btborder);
                }
                // Only an offset strictly above the border shows the top bar; exactly 464 hides
                // it.
                if (getScrollOffset(refreshLayout.getRecyclerView()) > btborder) {
                    topBar.setVisibility(View.VISIBLE);
                } else {
                    topBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        playSelectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != items && items.size() > 0) {
                    // The dialog and its listener are built once, on the first click that has
                    // songs, and later clicks reuse them.
                    if (null == songMenuDialog) {
                        songMenuDialog = new MultiSelectSongListDialog(TypeRankActivity.this);
                        songMenuDialog.setMultiSelectListener(new MultiSelectSongListDialog.MultiSelectListener() {
                            @Override
                            public void multiSelectDeleteBack(ArrayList<Song> deleteList) {
                            }

                            @Override
                            public void multiSelectDownloadBack(ArrayList<Song> download) {
                            }

                            @Override
                            public void multiSelectAddDJSonglistBack(ArrayList<Song> selectList) {
                            }

                            @Override
                            public void multiSelectNextPlaylistBack(ArrayList<Song> selectList) {

                            }
                        });
                    }
                    // The songs are set on every click, so the dialog always gets the current
                    // items.
                    songMenuDialog.setSongs(items);
                    songMenuDialog.show();
                }
            }
        });
        playIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (items.size() <= 0) {
                    return;
                }
                // Statistics come first, then playback from the first song, then the play screen;
                // the playName action repeats these steps.
                ClassifyStatistics.sortRankPlay(classify.getStyle());
                PlayerController.playSongList(items, 0, true);
                ToolUtils.toPlayActivity(TypeRankActivity.this);
            }
        });
        playName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (items.size() <= 0) {
                    return;
                }
                ClassifyStatistics.sortRankPlay(classify.getStyle());
                PlayerController.playSongList(items, 0, true);
                ToolUtils.toPlayActivity(TypeRankActivity.this);
            }
        });
        // An empty click listener makes the loading view clickable, so taps on it are consumed
        // instead of reaching the views behind it.
        loadingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    @Override
    protected void setAdapter() {
        // Once the base has set the adapter, the adapter receives the category.
        super.setAdapter();
        ((TypeRankSongAdapter) adapter).setClassifyType(classify);
    }

    @Override
    protected void beginAction() {
        // The logic is attached before the base start-up runs.
        attachLogic(logic);
        super.beginAction();
    }

    @Override
    public void onLogicCallback(LogicResult logicResult, int actionType) {
        super.onLogicCallback(logicResult, actionType);
    }

    @Override
    protected void updateLoadMoreState(ArrayList dataList) {
        // Always NO_MORE, because load(style) takes no page number and one response holds the
        // whole ranking.
        refreshLayout.getLoadMoreView().setState(LoadMoreView.LoadMoreState.NO_MORE);
    }

    /**
     * Estimates how far the list has scrolled, counting the header as scrollDistance. It uses the
     * first laid-out row's decorated bottom, kept in top, and the height of child 1.
     */
    private int getScrollOffset(RecyclerView recyclerView) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        View firstView = layoutManager.getChildAt(0);
        if (firstView == null) {
            // no rows laid out (an empty or emptied list): nothing is scrolled
            return 0;
        }
        int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
        int top = layoutManager.getDecoratedBottom(firstView);
        // With three or more rows, every row above the first visible one is taken to be as tall as
        // child 1. For position 3, rows of 150 px, a bottom of 100 and a scrollDistance of 584: 3
        // × 150 - 100 + 584 = 934.
        if (recyclerView.getChildCount() > 2) {
            int heigh = recyclerView.getChildAt(1).getHeight();
            int offset = firstVisiblePosition * heigh - top + scrollDistance;
            return offset;
        } else if (recyclerView.getChildCount() > 1) {
            // With exactly two rows only the first row's bottom is used, for example 584 - 100 =
            // 484; a single row counts as 0.
            return scrollDistance - top;
        } else {
            return 0;
        }
    }

    @Override
    public void changedNetwork() {
        super.changedNetwork();
        // Rows are rebound after a network change, but only once the adapter exists.
        if (null != adapter) {
            ((TypeRankSongAdapter) adapter).notifyDataSetChanged();
        }
    }
}
