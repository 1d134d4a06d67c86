/*
 * Shows one ranking list under a collapsing header image and loads its songs page by page through
 * SongListDetailParser into a RankSongAdapter. readIntentData takes the rank code, name and header
 * photo, and initClass sizes the header from the screen width. initViews derives scrollThreshold
 * and lays out the list, header and title bar. addListeners connects over-scroll stretching,
 * scroll-driven fading and the play and multi-select buttons. The rank code chooses the tips text,
 * the getOtherName value and which statistics event each action reports. A callback with request
 * id 1 carries the Rank whose photo then replaces the header images.
 */
package com.dalvotix.client.musicbox;

import android.content.Intent;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.jalratia.wsing.template.list.TDataListActivity;
import com.zaltatro.android.player.PlayerFacade;
import com.dalvotix.client.R;
import com.dalvotix.client.behavior.BehaviorHead;
import com.dalvotix.client.dialog.MultiSelectSongListDialog;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.musicbox.adapter.RankSongAdapter;
import com.dalvotix.client.musicbox.request.SongListDetailParser;
import com.dalvotix.client.rank.RankStatistics;
import com.dalvotix.client.util.StatusBarHelper;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.FrescoDraweeView;

import java.util.ArrayList;

/***
 * 排行榜列表页面
 *
 */
public class RankActivity2 extends TDataListActivity {
    /**
     * Rank code from the intent; this class compares it with yc, fc, bz and list23.
     */
    private String rankId;
    private BehaviorHead headLayout;
    private FrescoDraweeView headImage;
    private FrescoDraweeView frontImage;
    private View topOnView,helpView;
    private TextView calendarText;
    private TextView periodText;
    private ImageView selectButton;

    //标题栏的高度
    private float titleBarHeight = 0;
    //PlayAll标题高度
    private int playAllBarHeight;
    /**
     * Header height in pixels, set from the screen width in initClass.
     */
    private int headHeight;
    //屏幕宽度
    private int screenWidth;
    //列表滚动到顶部栏所需的距离
    private int scrollThreshold;

    //播放按钮
    private ImageView playButton;
    private TextView playNameView;
    //当前排行榜名称
    private String rankName;
    //头部大图地址
    private String bigPhotoUrl;

    private MultiSelectSongListDialog multiSelectDialog;

    /**
     * Status bar height in pixels when StatusBarHelper reports a status bar, otherwise 0; it is
     * subtracted from scrollThreshold and added to the top margins.
     */
    private int statusBarOffset = 0;

    @Override
    protected int createContetntView() {
        return R.layout.activity_daily_recommentsong;
    }

    @Override
    protected void readIntentData(Intent intent) {
        this.rankId = intent.getStringExtra("rankId");
        this.rankName = intent.getStringExtra("rankName");
        this.bigPhotoUrl = intent.getStringExtra("bigPhotoUrl");
    }

    @Override
    protected boolean requiresLogin() {
        return false;
    }

    @Override
    protected RecyclerView.LayoutManager provideLayoutManager() {
        return new LinearLayoutManager(this);
    }

    @Override
    protected void initClass() {
        super.initClass();
        screenWidth = ToolUtils.getWidth(this);
        // Keeps a 57:36 width-to-height ratio, and multiplying first keeps precision; for example,
        // 1080 * 36 / 57 = 38880 / 57 = 682 after integer division.
        headHeight = screenWidth * 36 / 57;
        // 20 rows per request; toGetDataList passes pageSize on to the parser.
        setPageSize(20);
    }

    @Override
    protected void findViews() {
        super.findViews();
        initTitleBar();
        headLayout = (BehaviorHead) findViewById(R.id.layout_head);
        headImage = (FrescoDraweeView) findViewById(R.id.iv_head);
        frontImage = (FrescoDraweeView) findViewById(R.id.image_front);
        topOnView = findViewById(R.id.top_on);
        calendarText = (TextView) findViewById(R.id.canlendar_txt);
        helpView = findViewById(R.id.iv_help);
        periodText = (TextView) findViewById(R.id.period_text);
        selectButton = (ImageView) findViewById(R.id.play_select);
        playButton = (ImageView) findViewById(R.id.play_icon);
        playNameView = (TextView) findViewById(R.id.play_name);
    }

    @Override
    public String getOtherName() {
        // yc, fc and bz are returned as they are; every other code, list23 included, maps to new.
        if (rankId.equals("yc")){
            return "yc";
        }
        else if (rankId.equals("fc")){
            return "fc";
        }
        else if (rankId.equals("bz")){
            return "bz";
        }
        return "new";
    }

    @Override
    protected void initViews() {
        super.initViews();
        //获取标题栏的高度
        titleBarHeight = getResources().getDimension(R.dimen.b_size_title_bar);
        playAllBarHeight = getResources().getDimensionPixelSize(R.dimen.b_size_play_all_bar);

        statusBarOffset = StatusBarHelper.isStatusBar() ? ToolUtils.getStatusBarHeight(this) : 0;
        // Scroll distance before the header hides behind the title bar, e.g. 682 + 120 - 144 - 72
        // = 586. titleBarHeight is a float, so the result is truncated only after the subtraction.
        scrollThreshold = (int) (headHeight + playAllBarHeight - titleBarHeight - statusBarOffset);

        //不使用自定义的下拉刷新视图
        refreshLayout.setRefreshView(null);

        RelativeLayout.LayoutParams viewFlipperParams = (RelativeLayout.LayoutParams) viewFlipper.getLayoutParams();
        // The list area starts below the header and the play-all bar.
        viewFlipperParams.topMargin = headHeight + playAllBarHeight;
        viewFlipper.setLayoutParams(viewFlipperParams);

        calendarText.setVisibility(View.GONE);
        helpView.setVisibility(View.GONE);
        // Any code other than yc, fc and bz shows the new-rank tips.
        if (rankId.equals("yc")){
            periodText.setText(getResources().getString(R.string.yc_rank_tips));
        }
        else if (rankId.equals("fc")){
            periodText.setText(getResources().getString(R.string.fc_rank_tips));
        }
        else if (rankId.equals("bz")){
            periodText.setText(getResources().getString(R.string.bz_rank_tips));
        }
        else {
            periodText.setText(getResources().getString(R.string.new_rank_tips));
        }
        helpButton.setVisibility(View.VISIBLE);

        titleView.setText("");

        CoordinatorLayout.LayoutParams linearParams = (CoordinatorLayout.LayoutParams) headLayout.getLayoutParams();
        // Resets the header to its computed height; the over-scroll listener stretches it from
        // this base.
        linearParams.height = headHeight;
        headLayout.requestLayout();

        StatusBarHelper.setTranslucentStatusBar(getApplicationContext(),
                getWindow(), findViewById(R.id.include1), null);
        // Both the top bar and the list sit below the title bar plus the status bar offset.
        StatusBarHelper.setMargins(topOnView, 0,
                (int) (titleBarHeight + statusBarOffset), 0, 0);
        StatusBarHelper.setMargins(refreshLayout, 0,
                (int) (titleBarHeight + statusBarOffset), 0, 0);
        // With no photo in the intent, the header stays empty until the request id 1 callback
        // fills it.
        if (!TextUtils.isEmpty(bigPhotoUrl)){
            headImage.setImageURI(bigPhotoUrl);
            frontImage.loadResizedImage(bigPhotoUrl, 25);
        }
    }

    @Override
    protected void addListeners() {
        super.addListeners();

        refreshLayout.setOverScrollChangeListener(new com.linfaxin.recyclerview.overscroll.OverScrollController.OverScrollChangeListener() {
            @Override
            public void onOverScrollChanged(int displacement) {
                // Only non-negative displacement is applied: the height becomes headHeight plus
                // the pull, and a displacement of 0 restores the base height.
                if (displacement >= 0) {
                    CoordinatorLayout.LayoutParams linearParams = (CoordinatorLayout.LayoutParams) headLayout.getLayoutParams();
                    linearParams.height = headHeight + displacement;
                    headLayout.requestLayout();
                }
            }
        });


        refreshLayout.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // The front image fades in over the first showImageThreshold pixels; with a
                // threshold of 466 and an offset of 233, its alpha is 0.5. Past the threshold
                // alpha keeps its last value and topOnView is shown, and at exactly the threshold
                // topOnView stays hidden.
                float showImageThreshold = scrollThreshold - playAllBarHeight;
                if (getScrollOffset(refreshLayout.getRecyclerView()) < showImageThreshold) {
                    frontImage.setAlpha(getScrollOffset(refreshLayout.getRecyclerView()) / (showImageThreshold * 1.0f));
                }
                if (getScrollOffset(refreshLayout.getRecyclerView()) > showImageThreshold) {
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

        /**
         * 多选下载
         */
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing to select from an empty or missing list.
                if (items == null || items.size() <= 0) {
                    return;
                }

                // yc, fc and list23 each report their own event; bz and other codes report
                // nothing.
                if (rankId.equals("yc")) {
                    RankStatistics.reservedEventC();
                }
                else if (rankId.equals("fc")) {
                    RankStatistics.reservedEventD();
                }
                else if (rankId.equals("list23")) {
                    RankStatistics.reservedEventE();
                }
                // The dialog and its listener are created once and reused; only the song list is
                // set again on each click.
                if (multiSelectDialog == null) {
                    multiSelectDialog = new MultiSelectSongListDialog(
                            RankActivity2.this);
                    // These callbacks only report statistics per rank code; the next-playlist and
                    // delete callbacks do nothing here.
                    multiSelectDialog.setMultiSelectListener(new MultiSelectSongListDialog.MultiSelectListener() {
                        @Override
                        public void multiSelectDownloadBack(
                                ArrayList<Song> selectedList) {
                            if (rankId.equals("yc")) {
                                RankStatistics.reservedEventI();
                            }
                            else if (rankId.equals("fc")) {
                                RankStatistics.reservedEventJ();
                            }
                            else if (rankId.equals("list23")) {
                                RankStatistics.reservedEventK();
                            }
                        }

                        @Override
                        public void multiSelectNextPlaylistBack(
                                ArrayList<Song> selectedList) {

                        }

                        @Override
                        public void multiSelectAddDJSonglistBack(
                                ArrayList<Song> selectedList) {
                            if (rankId.equals("yc")) {
                                RankStatistics.reservedEventO();
                            }
                            else if (rankId.equals("fc")) {
                                RankStatistics.reservedEventP();
                            }
                            else if (rankId.equals("list23")) {
                                RankStatistics.reservedEventQ();
                            }
                        }

                        @Override
                        public void multiSelectDeleteBack(
                                ArrayList<Song> selectedList) {
                        }
                    });
                }
                multiSelectDialog.setSongs(items);
                multiSelectDialog.show();
            }
        });

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (items.size()<=0) {
                    return;
                }
                // Plays the whole loaded list from the first song and opens the player screen;
                // playNameView below does the same.
                if (rankId.equals("yc")) {
                    RankStatistics.playOriginal();
                }
                else if (rankId.equals("fc")) {
                    RankStatistics.playCover();
                }
                else if (rankId.equals("list23")) {
                    RankStatistics.playNew();
                }
                PlayerFacade.playList(items, 0, true);
                ToolUtils.toPlayActivity(RankActivity2.this);
            }
        });

        playNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (items.size()<=0) {
                    return;
                }
                if (rankId.equals("yc")) {
                    RankStatistics.playOriginal();
                }
                else if (rankId.equals("fc")) {
                    RankStatistics.playCover();
                }
                else if (rankId.equals("list23")) {
                    RankStatistics.playNew();
                }
                PlayerFacade.playList(items, 0, true);
                ToolUtils.toPlayActivity(RankActivity2.this);
            }
        });

        // 消费点击事件，不做处理
        topOnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }




    /**
     * Estimates how far the list has scrolled, counting the header distance scrollThreshold. With
     * more than two rows laid out, it uses the second row's height as the row height: threshold
     * 586, first visible position 3, row height 200 and first row bottom 120 give 586 + 600 - 120
     * = 1066. With exactly two rows it returns scrollThreshold minus the first row's bottom, and
     * with fewer rows it returns 0.
     */
    private int getScrollOffset(RecyclerView recyclerView) {
        // The cast relies on provideLayoutManager returning a LinearLayoutManager.
        LinearLayoutManager layoutParams = (LinearLayoutManager) recyclerView.getLayoutManager();
        View view = layoutParams.getChildAt(0);
        int position = layoutParams
                .findFirstVisibleItemPosition();
        // an empty list (laid out before its rows come) is not scrolled
        int top = view == null ? 0 : layoutParams.getDecoratedBottom(view);
        int listHeight = 0;
        if (recyclerView.getChildCount() > 2){
            listHeight = recyclerView.getChildAt(1).getHeight();
            return scrollThreshold + (position) * listHeight - top;
        }
        else if (recyclerView.getChildCount() > 1){
            return scrollThreshold - top;
        }
        return 0;
    }

    @Override
    public void changedNetwork() {
        super.changedNetwork();
        // Redraws all rows when the network changes; adapter is the RankSongAdapter built by
        // newAdapter.
        if (adapter != null) {
            ((RankSongAdapter) adapter).notifyDataSetChanged();
        }
    }

    @Override
    protected boolean setNeedObserver() {
        return true;
    }

    @Override
    protected ListLogic provideListLogic() {
        return newLogic();
    }

    /**
     * Each call builds a new parser; both provideListLogic and creatLogic go through here.
     */
    protected SongListDetailParser newLogic() {
        return new SongListDetailParser(TAG, this);
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return newAdapter();
    }

    protected RankSongAdapter newAdapter() {
        // The adapter shares items with this activity and receives the rank code.
        return new RankSongAdapter(this, items,rankId,this);
    }

    @Override
    protected void beginAction() {
        startLoading();
    }

    @Override
    protected BaseLogic creatLogic() {
        return newLogic();
    }

    @Override
    public void onLogicCallback(LogicResult response, int requestId) {
        super.onLogicCallback(response, requestId);
        // Request id 1 carries a Rank, and its photo replaces any header image set from the
        // intent.
        if (requestId == 1) {
            Rank rank = (Rank) response.getReturnObject();
            headImage.setImageURI(rank.getBigPhotoUrl());
            frontImage.loadResizedImage(rank.getBigPhotoUrl(), 25);
        }
    }

    /**
     * Asks the parser for the page after pageIndex, with pageSize rows (20, set in initClass).
     */
    @Override
    protected void toGetDataList() {
        ((SongListDetailParser) logic).loadSongList(rankId,pageSize,pageIndex+1,"");
    }

}
