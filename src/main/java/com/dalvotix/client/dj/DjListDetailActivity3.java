/*
 * Shows one song list or album: a scaling cover header, a collapsing top bar with play-all and
 * multi-select controls, and a list of its songs. The intent supplies the list entity, the self
 * and album flags and the caller's name, and the inherited list template drives the lifecycle. Two
 * presenter calls, loadSongList for the list details and loadSongs for the songs, report back
 * through onLogicCallback under numeric codes. Header sizes and the scroll threshold computed in
 * initViews are later reused by scroll handling, empty-state placement and the top bar's
 * visibility. Back navigation returns the possibly updated list and its index to the caller.
 */
package com.dalvotix.client.dj;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.jalratia.wsing.template.list.TDataListActivity;
import com.zaltatro.android.player.PlayerFacade;
import com.zaltatro.common.share3.ShareCancel;
import com.zaltatro.common.share3.ShareCompleteInfo;
import com.zaltatro.common.share3.ShareError;
import com.zaltatro.common.share3.ShareListener;
import com.linfaxin.recyclerview.headfoot.LoadMoreView;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.UmengEventReporter;
import com.dalvotix.client.behavior.BehaviorHead;
import com.dalvotix.client.dialog.MultiSelectSongListDialog;
import com.dalvotix.client.dj.adapter.SonglistSongAdapter;
import com.dalvotix.client.dj.entity.DJSongList;
import com.dalvotix.client.dj.request.SongListSongsPresenter;
import com.dalvotix.client.database.DjSongListCache;
import com.dalvotix.client.farm.FarmRecommendSongListFragment;
import com.dalvotix.client.farm.RecommendStatistics;
import com.dalvotix.client.find.release.event.DynamicHolder;
import com.dalvotix.client.find.release.album.picker.ImageItemAnimator;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.ums.UmsReporter;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.util.StatusBarHelper;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.FrescoDraweeView;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class DjListDetailActivity3 extends TDataListActivity {
    /**
     * Request codes for child activities. onActivityResult matches them by value: 1 reloads the
     * list details, 2 handles songs added, and 99 carries picked image paths into the crop step.
     * BACK_TO_SONGLIST_DETAIL works out to 100.
     */
    public static final int INTENT_REQUEST_COMPLETE_SONGLIST = 1;
    public static final int INTENT_REQUEST_CODE_ADD_SONG = 2;
    public static final int BACK_TO_DELETE_SONG = 99;
    public static final int BACK_TO_SONGLIST_DETAIL = BACK_TO_DELETE_SONG + 1;
    private DJSongList songList;
    /**
     * Position of this list in the caller's data, echoed back on exit; -1 when the intent omits
     * it.
     */
    private int listIndex;
    private boolean selfMode;
    private String fromWhere;// 从哪个界面点击歌单进来的
    private boolean albumMode;
    /**
     * Header height before the status bar is added, set to screenWidth * 36 / 57 in initClass.
     */
    private int headHeight;
    private BehaviorHead headLayout;
    private FrescoDraweeView headImage;
    private View imageFront;
    private RelativeLayout topBar;
    private ImageView playSelectButton, playIcon;
    private TextView playNameView;
    private TaskCallback taskCallback;
    private int screenWidth;

    /**
     * Reused builder for the styled play-all label, cleared on every update.
     */
    private SpannableStringBuilder playCountText;
    private MultiSelectSongListDialog multiSelectDialog;
    private int statusBarHeight = 0;//状态栏高度
    private float titleBarHeight = 0;
    /**
     * Scroll distance used by getScrollOffset and the top-bar check. It is first set in initViews
     * and can be raised by the layout listener in setAdapter.
     */
    private int scrollThreshold; //需要滚动的距离阈值

    public static final String DJSONGLIST_BUNDLE_DATA = "djsonglist_bundle_data";
    public static final String DJSONGLIST_BUNDLE_TYPE = "djsonglist_bundle_type";
    public static final String DJSONGLIST_BUNDLE_TYPE_ALBUM = "djsonglist_bundle_type_album";

    @Override
    protected BaseLogic creatLogic() {
        // Each call builds a new presenter. The casts to SongListSongsPresenter elsewhere depend
        // on logic being one of these.
        return reloadAfterLogin();
    }

    @Override
    protected ListLogic provideListLogic() {
        return reloadAfterLogin();
    }

    @Override
    protected boolean setNeedObserver() {
        return true;
    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_songlist_detail;
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return createSongAdapter();
    }

    protected SonglistSongAdapter createSongAdapter() {
        // The adapter gets the presenter, the flags and the caller's name, so initViews must have
        // read the intent before the adapter exists.
        return new SonglistSongAdapter(this, items, songList, selfMode,
                albumMode, (SongListSongsPresenter) logic, fromWhere, this);
    }

    protected SongListSongsPresenter reloadAfterLogin() {
        return new SongListSongsPresenter(TAG, this);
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
    protected void onDataChanged() {

    }

    @Override
    protected String getNoDataText() {
        // Only the self flag picks the text: the owner sees the first-person wording, everyone
        // else the third-person wording.
        return selfMode ? "你有点懒,还没添加歌曲哦" : "他有点懒,还没添加歌曲哦";
    }

    @Override
    protected void readIntentData(Intent intent) {
        UmengEventReporter.reportSongSheet();
        // The list entity is mandatory. Without it the page shows an error toast and finishes, and
        // the later lifecycle methods return early on a null songList.
        Serializable serializableData = intent.getSerializableExtra(DJSONGLIST_BUNDLE_DATA);
        listIndex = intent.getIntExtra("index", -1);
        selfMode = intent.getBooleanExtra("isSelf", false);
        fromWhere = intent.getStringExtra("fromWhere");
        // Normalised to an empty string so the equals calls in the click handlers are never made
        // on null.
        if (fromWhere == null) fromWhere = "";
        String isAlbum = intent.getStringExtra(DJSONGLIST_BUNDLE_TYPE);
        // Album mode holds only when the type extra equals the album constant; any other value, or
        // none, means a normal song list.
        albumMode = !TextUtils.isEmpty(isAlbum) && isAlbum.equals(DJSONGLIST_BUNDLE_TYPE_ALBUM);
        if (serializableData == null) {
            showToast("传入数据出错");
            finish();
            return;
        }
        songList = (DJSongList) serializableData;
        if ("recommend".equals(songList.getId())) {
            DJStatisticsUtils.reportRecommendPersonalClick();
        }
        // Created here so beginAction can hand it to the adapter as its menu listener.
        taskCallback = new TaskCallback(this);

    }

    @Override
    protected void toGetDataList() {
        ((SongListSongsPresenter) logic).loadSongs(new Object[]{songList.getId(), albumMode, selfMode});
    }

    @Override
    protected void initClass() {
        super.initClass();
        this.screenWidth = ToolUtils.getWidth(this);
        // Example: a 1080 px wide screen gives 1080 * 36 / 57 = 682 px under integer division.
        this.headHeight = screenWidth * 36 / 57;
        this.playCountText = new SpannableStringBuilder();
        // A page size of 1000 makes a single request cover nearly every list, so paging rarely
        // comes into play.
        setPageSize(1000);
    }

    @Override
    protected void findViews() {
        super.findViews();
        findLayerViews();
        headLayout = (BehaviorHead) findViewById(R.id.layout_head);
        headImage = (FrescoDraweeView) findViewById(R.id.iv_head);
        imageFront = findViewById(R.id.image_front);
        topBar = (RelativeLayout) findViewById(R.id.top_on);
        playSelectButton = (ImageView) findViewById(R.id.play_select);
        playIcon = (ImageView) findViewById(R.id.play_icon);
        playNameView = (TextView) findViewById(R.id.play_name);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Without the list extra the page is already finishing (see readIntentData).
        if (songList == null) return;
        titleBarHeight = getResources().getDimension(R.dimen.b_size_title_bar);
        statusBarHeight = StatusBarHelper.isStatusBar() ? ToolUtils.getStatusBarHeight(this) : 0;//状态栏高度
        if (selfMode) {
            // The owner's header block is taller, so the threshold adds 155 dp instead of 91 dp.
            // Example at density 3 with headHeight 682, a 144 px title bar and a 72 px status bar:
            // 682 + 465 - 144 - 72 = 931.
            scrollThreshold = (int) (headHeight + DisplayUtil.dip2px(DjListDetailActivity3.this, 155) - titleBarHeight - statusBarHeight); //需要滚动的距离阈值
        } else {
            scrollThreshold = (int) (headHeight + DisplayUtil.dip2px(DjListDetailActivity3.this, 91) - titleBarHeight - statusBarHeight); //需要滚动的距离阈值
        }
        refreshLayout.setRefreshView(null);
        refreshLayout.getRecyclerView().setItemAnimator(new ImageItemAnimator());
        RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) viewFlipper.getLayoutParams();
        // The title and status heights subtracted above are added back, so the empty or loading
        // pages sit at headHeight plus 155 or 91 dp, just below the header block.
        params1.topMargin = (int) (scrollThreshold + titleBarHeight + statusBarHeight);
        viewFlipper.setLayoutParams(params1);
        loadHeadImage();
        backButton.setVisibility(View.VISIBLE);
        titleView.setText("歌单");
        //设置head高度
        ViewGroup.LayoutParams params = headLayout.getLayoutParams();
        // The header extends under the translucent status bar, so its height includes
        // statusBarHeight. The overscroll listener grows it from this same base.
        params.height = headHeight + statusBarHeight;
        headLayout.setLayoutParams(params);

        //状态栏透明模式适配
        StatusBarHelper.setTranslucentStatusBar(getApplicationContext(), getWindow(), findViewById(R.id.include1), null);
        // Both the top bar and the list are pushed below the title bar and status bar, since the
        // window draws behind the status bar.
        StatusBarHelper.setMargins(topBar, 0, (int) (titleBarHeight + statusBarHeight), 0, 0);
        StatusBarHelper.setMargins(refreshLayout, 0, (int) (titleBarHeight + statusBarHeight), 0, 0);
    }

    /**
     * When the count is zero or less, the label is plain. Otherwise the count suffix is styled in
     * the secondary colour at 13 dp.
     */
    private void updatePlayCount() {
        int size = songList.getSongCount();
        if (size <= 0) {
            playNameView.setText("全部播放");
        } else {
            playCountText.clear();
            String text = String.format("(共%s首)", size);
            playCountText.append("全部播放 " + text);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(MyApplication.getContext().getResources().getColor(R.color.text_second));
            AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(ToolUtils.dip2px(DjListDetailActivity3.this, 13));
            // The prefix plus its space is five characters, so the spans start at index 5.
            // Example: 12 songs gives "(共12首)", six characters, so the span covers 5 to 11.
            playCountText.setSpan(colorSpan, 5, 5 + text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            playCountText.setSpan(sizeSpan, 5, 5 + text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            playNameView.setText(playCountText);
        }
    }

    private void loadHeadImage() {
        // The image is loaded resized with the argument 50 rather than at full size.
        headImage.loadResizedImage(songList.getPhotoUrl(), 50);
    }

    @Override
    protected void addListeners() {
        super.addListeners();
        refreshLayout.setOverScrollChangeListener(new com.linfaxin.recyclerview.overscroll.OverScrollController.OverScrollChangeListener() {
            @Override
            public void onOverScrollChanged(int overScroll) {
                ViewGroup.LayoutParams params = headLayout.getLayoutParams();
                // A positive overscroll stretches the header and zero restores it. Negative values
                // leave its height as it is.
                if (overScroll >= 0) {
                    // Example: a base of 682 + 72 with an overscroll of 40 px gives a header 794
                    // px tall.
                    params.height = headHeight + statusBarHeight + overScroll;
                    headLayout.setLayoutParams(params);
                }

            }
        });
        refreshLayout.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The top bar appears 61 dp before the full threshold, so it shows slightly before
                // the header block has scrolled out. The play count is refreshed each time the bar
                // is shown.
                float distance = scrollThreshold - DisplayUtil.dip2px(DjListDetailActivity3.this, 61); //需要滚动的距离阈值
                if (getScrollOffset(refreshLayout.getRecyclerView()) > distance) {
                    updatePlayCount();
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
            public void onClick(View v) {//多选按钮点击
                // Nothing opens while the song list is empty.
                if (items != null && items.size() > 0) {
                    if (fromWhere.equals("SonglistFragment")) {
                        DJStatisticsUtils.reportSongListMultiSelect();
                    } else if (fromWhere.equals(FarmRecommendSongListFragment.class.getName())) {//歌单推荐页面
                        DJStatisticsUtils.reportRecommendMultiSelect();
                    }
                    // The dialog is built once and reused. Its delete option and callbacks are
                    // attached only in self mode, so visitors get a dialog with no listener set
                    // here.
                    if (null == multiSelectDialog) {
                        multiSelectDialog = new MultiSelectSongListDialog(DjListDetailActivity3.this);
                        if (selfMode) {//不是我的歌单不能删除
                            multiSelectDialog.setDeleteLayoutVisibility(View.VISIBLE);
                            multiSelectDialog.setMultiSelectListener(new MultiSelectSongListDialog.MultiSelectListener() {
                                @Override
                                public void multiSelectDeleteBack(ArrayList<Song> songListDelete) {
                                    if (null != songListDelete && songListDelete.size() != 0) {
                                        ((SongListSongsPresenter) logic).setSongs(songListDelete);
                                        StringBuffer ids = new StringBuffer();
                                        for (int i = 0; i < songListDelete.size(); i++) {
                                            ids.append(changeToUrlSongStr(songListDelete.get(i)) + ",");
                                        }
                                        // Songs are sent as "type$id" joined by commas; the
                                        // trailing comma is dropped. Example: two songs give
                                        // "1$10,2$20".
                                        ids.deleteCharAt(ids.length() - 1);
                                        ((SongListSongsPresenter) logic).deleteSong(songList.getId(), ids.toString());
                                    }
                                }

                                @Override
                                public void multiSelectDownloadBack(ArrayList<Song> songListDownload) {
                                    if (fromWhere.equals("SonglistFragment")) {
                                        DJStatisticsUtils.reportSongListMultiSelectDownload();
                                    } else if (fromWhere.equals("FarmFragment2")) {
                                        DJStatisticsUtils.reportRecommendMultiSelectDownload();
                                    }
                                }

                                @Override
                                public void multiSelectAddDJSonglistBack(ArrayList<Song> songListAddDJ) {
                                    if (fromWhere.equals("SonglistFragment")) {//歌曲加入DJ歌单
                                        DJStatisticsUtils.reportSongListMultiSelectJoinSong();
                                    } else if (fromWhere.equals("FarmFragment2")) {
                                        DJStatisticsUtils.reportRecommendMultiSelectJoinSong();
                                    }
                                }

                                @Override
                                public void multiSelectNextPlaylistBack(ArrayList<Song> songsNextPlaylist) {
                                    //多选下一首播放回调
                                    if (adapter != null) {
                                        ((SonglistSongAdapter) adapter).playSongs(songList, songsNextPlaylist, false);
                                    }
                                }
                            });
                        }
                    }
                    // Songs are refreshed on every open, so a reused dialog sees the current list.
                    multiSelectDialog.setSongs(items);
                    multiSelectDialog.show();
                }

            }
        });

        playIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The play icon and the label run the same steps: they report statistics, play
                // from index 0, record a hit on the list, open the player page and tell the
                // adapter.
                if (items.size() <= 0) return;
                DJStatisticsUtils.reportPlayAllClick();
                if (fromWhere.equals("SonglistFragment")) {
                    DJStatisticsUtils.reportSongListPlay();
                } else if (fromWhere.equals("FarmFragment2")) {
                    DJStatisticsUtils.reportRecommendPlayAll();
                }
                // Lists with the id "recommend" also report a guess-play statistic.
                if (songList.getId().equals("recommend")) {
                    RecommendStatistics.reportGuessSongPlay();
                }
                DJStatisticsUtils.reportPlayAllSongs();
                PlayerFacade.playList(items, 0, true);
                ((SongListSongsPresenter) logic).recordHit(songList.getId());
                ToolUtils.toPlayActivity(DjListDetailActivity3.this);
                if (adapter != null) {
                    ((SonglistSongAdapter) adapter).playSongs(songList, items, true);
                }
            }
        });
        playNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This mirrors the play-icon handler step for step, so the label works as a second
                // play-all button.
                if (items.size() <= 0) return;
                DJStatisticsUtils.reportPlayAllClick();
                if (fromWhere.equals("SonglistFragment")) {
                    DJStatisticsUtils.reportSongListPlay();
                } else if (fromWhere.equals("FarmFragment2")) {
                    DJStatisticsUtils.reportRecommendPlayAll();
                }
                if (songList.getId().equals("recommend")) {
                    RecommendStatistics.reportGuessSongPlay();
                }
                DJStatisticsUtils.reportPlayAllSongs();
                PlayerFacade.playList(items, 0, true);
                ((SongListSongsPresenter) logic).recordHit(songList.getId());
                ToolUtils.toPlayActivity(DjListDetailActivity3.this);
                if (adapter != null) {
                    ((SonglistSongAdapter) adapter).playSongs(songList, items, true);
                }
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same result is returned on the hardware back key in onKeyDown, so the caller
                // receives the updated entity either way.
                Intent i = new Intent();
                i.putExtra("DJSongList", songList);
                i.putExtra("index", listIndex);
                setResult(Activity.RESULT_OK, i);
                finish();
            }
        });
    }

    @Override
    protected void setAdapter() {
        super.setAdapter();
        ((SonglistSongAdapter) this.adapter).registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                super.onItemRangeChanged(positionStart, itemCount);
                // A change that touches a range while the first row is visible means the header
                // row may have resized, so the threshold is re-measured after the next layout.
                LinearLayoutManager layoutManager = (LinearLayoutManager) refreshLayout.getRecyclerView().getLayoutManager();
                if (layoutManager.findFirstVisibleItemPosition() == 0) {
                    final View firstChild = layoutManager.getChildAt(0);
                    firstChild.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            int preHeight = scrollThreshold;
                            // The new threshold is the header row height plus the title bar, the
                            // status bar and 30 dp.
                            scrollThreshold = (int) (firstChild.getHeight() + titleBarHeight + statusBarHeight + DisplayUtil.dip2px(DjListDetailActivity3.this, 30));
                            // When the threshold grows, the empty page moves to header height + 30
                            // dp and the listener detaches. When it would shrink, the old value is
                            // kept and the listener stays for the next layout.
                            if (scrollThreshold >= preHeight) {
                                RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) viewFlipper.getLayoutParams();
                                params1.topMargin = (int) (scrollThreshold - titleBarHeight - statusBarHeight);
                                viewFlipper.setLayoutParams(params1);
                                firstChild.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            } else {
                                scrollThreshold = preHeight;
                            }

                        }
                    });
                }
            }
        });
    }

    @Override
    protected void beginAction() {
        // This returns early when the intent had no list, matching the guard in initViews.
        if (songList == null) return;
        ((SonglistSongAdapter) adapter).setMenuListener(taskCallback);
        // Collection status is checked only for song lists, only when logged in and only with a
        // network; its answer arrives as code 11 or 12.
        if (!albumMode && MyApplication.getInstance().isLogin && ToolUtils.checkNetwork(getApplication())) {
            ((SongListSongsPresenter) logic).checkCollect(songList.getId());
        }
        attachLogic(logic);
        // List details, code 2, load separately from the songs that toGetDataList requests.
        loadSongList();

        ((SonglistSongAdapter) adapter).setActionCallback(new SonglistSongAdapter.SongActionCallback() {
            @Override
            public void onSongsChanged() {
                // Both callbacks report the list id, the creator id, the creation time, the labels
                // and the recommend time, so songList and its creator must be present.
                UmsReporter.getInstance().reportEventFive(getApplicationContext(), songList.getId(), String.valueOf(songList
                        .getCreator().getId()), songList.getCreateTime(), songList.getLabelString(), songList.getRecommandTime());
            }

            @Override
            public void onPlaylistChanged() {
                UmsReporter.getInstance().reportEventFiveB(getApplicationContext(), songList.getId(), String.valueOf(songList
                        .getCreator().getId()), songList.getCreateTime(), songList.getLabelString(), songList.getRecommandTime());
            }
        });
    }

    private void loadSongList() {
        ((SongListSongsPresenter) logic).loadSongList(songList.getId(), albumMode, selfMode);
    }

    /**
     * Share listener given to the adapter as its menu listener. Only onComplete has a body, and it
     * only returns.
     */
    private class TaskCallback implements ShareListener {
        DjListDetailActivity3 activity;

        public TaskCallback(DjListDetailActivity3 activity) {
            this.activity = activity;
        }

        @Override
        public void onComplete(int i, ShareCompleteInfo c) {
            if (songList != null && songList.getCreator() == null)
                return;
        }

        @Override
        public void onCancel(int i, ShareCancel c) {
        }

        @Override
        public void onError(int i, ShareError e) {
        }

        @Override
        public void onStart(int i) {
        }
    }

    @Override
    public void onLogicCallback(LogicResult result, int what) {
        // The base handler sees every code except 32502, which is handled entirely below.
        if (what != 32502) {
            super.onLogicCallback(result, what);
        }

        switch (what) {
            // Codes 3 and 4 send a report and then fall through on purpose into 11 and 12, which
            // apply the collect and uncollect changes.
            case 3:
                UmsReporter.getInstance().reportEventFiveFlagB(MyApplication.getContext(),
                        songList.getId(), String.valueOf(songList.getCreator().getId()),
                        songList.getCreateTime(), songList.getLabelString(),
                        songList.getRecommandTime(), true);
                //上报后继续按收藏处理
            case 11:
                ((SonglistSongAdapter) adapter).setCollected(true);
                // The flag is stored as 1 for collected and 2 for not collected.
                songList.setIsCollected(1);
                // The first collect change, usually the checkCollect answer, only refreshes the
                // header row. Later changes also move the collect count, +1 here and -1 in case
                // 12.
                if (isFirstCollectChange) {
                    isFirstCollectChange = !isFirstCollectChange;
                    ((SonglistSongAdapter) adapter).notifyItemChanged(0);
                    return;
                }
                ((SonglistSongAdapter) adapter).notifyItemChanged(0);
                songList.setCollects(songList.getCollects() + 1);
                break;
            case 4:
                UmsReporter.getInstance().reportEventFiveFlagB(MyApplication.getContext(),
                        songList.getId(), String.valueOf(songList.getCreator().getId()),
                        songList.getCreateTime(), songList.getLabelString(),
                        songList.getRecommandTime(), false);
                //上报后继续按取消收藏处理
            case 12:
                ((SonglistSongAdapter) adapter).setCollected(false);
                songList.setIsCollected(2);
                if (isFirstCollectChange) {
                    isFirstCollectChange = !isFirstCollectChange;
                    ((SonglistSongAdapter) adapter).notifyItemChanged(0);
                    return;
                }
                songList.setCollects(songList.getCollects() - 1);
                ((SonglistSongAdapter) adapter).notifyItemChanged(0);
                break;
            case 5:
                loadSongList();
                break;
            case 6:
                offset = 0;
                toGetDataList();
                break;
            case 7://多选删除歌曲
                // The returned list holds the songs stored through setSongs, so removeAll drops
                // the deleted rows and the song count falls by their number.
                ArrayList<Song> songListDelete = (ArrayList<Song>) result.getReturnObject();
                items.removeAll(songListDelete);
                ((SonglistSongAdapter) adapter).notifyDataSetChanged();
                if (songList != null) {
                    songList.setSongCount(songList.getSongCount() - songListDelete.size());
                    ((SonglistSongAdapter) adapter).setSongList(songList);
                }
                break;
            case 32500:
                refreshLayout.getLoadMoreView().setState(LoadMoreView.a_2.NO_MORE);
                // In self mode the list is cached locally once loading ends, as it is after adding
                // songs.
                if (selfMode) {//保存歌单缓存
                    DjSongListCache.saveSongList(this, songList);
                }
                break;
            case 32502:
                // An empty list shows the network-busy page, while a non-empty one just marks the
                // footer as having no more items.
                if (items.size() == 0) {//空数据的时候
                    showNetworkBusy();
                } else {
                    refreshLayout.getLoadMoreView().setState(LoadMoreView.a_2.NO_MORE);
                }
                break;
            case 1:
                // A message with arg1 == 1 is suppressed while songs are shown; it still appears
                // on an empty page.
                if (result.getArg1() == 1 && items != null && items.size() > 0) {
                    return;
                }
                showToast(result.getMessage());
                break;
            case 2:
                // The list details replace the intent's entity, so later reports and the returned
                // result use the server copy. The play page is set only if the page or source is
                // missing.
                songList = (DJSongList) result.getReturnObject();
                if (TextUtils.isEmpty(getPlayPage()) || TextUtils.isEmpty(getPlaySource())) {
                    setPlayPage(buildPrePath());
                }
                loadHeadImage();
                ((SonglistSongAdapter) adapter).setSongList(songList);
                ((SonglistSongAdapter) adapter).notifyItemChanged(0);
                break;
            case 8://更新分享数
                // The share count comes back as a Long; only the header row is refreshed.
                songList.setShares((Long) result.getReturnObject());
                ((SonglistSongAdapter) adapter).notifyItemChanged(0);
                break;
            case 9:
                showToast(result.getMessage());
                break;
        }
    }

    @Override
    public void showNoData() {
        // Footer and empty page are set together. Gravity 1 is CENTER_HORIZONTAL combined with
        // TOP, and child 3 of the flipper holds the empty text.
        showLoadingState();
        refreshLayout.getLoadMoreView().setState(LoadMoreView.a_2.NO_MORE);

        TextView textview = (TextView) findViewById(R.id.tv_data_is_zero);
        if (selfMode) {
            textview.setText("你有点懒，还没添加数据哦");
        } else {
            textview.setText("TA有点懒，还没添加数据哦");
        }
        textview.setTextColor(getResources().getColor(R.color.gray2));
        textview.setGravity(1 | Gravity.TOP);
        viewFlipper.setDisplayedChild(3);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A crop error arrives as a result code, so it is checked before the request-code switch,
        // which runs only for RESULT_OK.
        if (resultCode == UCrop.RESULT_ERROR) {
            showToast("裁剪失败：不支持的格式");
        }
        if (resultCode == Activity.RESULT_OK) {
            ArrayList<String> imagePaths = null;
            switch (requestCode) {
                case 1:
                    offset = 0;
                    loadSongList();
                    break;
                case 2://添加歌曲列表返回
                    if (intent == null) {
                        return;
                    }
                    if (intent.getSerializableExtra("result") == null) {
                        return;
                    }
                    HashMap<String, Song> maps = (HashMap<String, Song>) intent.getSerializableExtra("result");
                    // The count is taken from the number of entries in the returned map of chosen
                    // songs.
                    songList.setSongCount(maps.size());
                    songList.setSongCount(songList.getSongCount());
                    if (selfMode) {//保存歌单缓存
                        DjSongListCache.saveSongList(this, songList);
                    }
                    offset = 0;
                    ((SongListSongsPresenter) logic).loadSongs(new Object[]{songList.getId(), albumMode, true});
                    break;
                case UCrop.RESULT_ERROR:
                    showToast(R.string.modify_userinfo_get_img_fail);
                    break;

                case UCrop.REQUEST_CROP:
                    // The cropped file must exist as a regular file before it is sent with
                    // updateSongList; otherwise the image failure toast is shown.
                    final Uri nCropUri = UCrop.getOutput(intent);
                    if (nCropUri != null) {
                        final File outputFile = new File(nCropUri.getPath());
                        if (outputFile.isFile()) {
                            ((SongListSongsPresenter) logic).updateSongList(songList, outputFile);
                        } else {
                            showToast(R.string.modify_userinfo_get_img_fail);
                        }
                    } else {
                        showToast(R.string.modify_userinfo_get_img_fail);
                    }
                    break;
                case BACK_TO_DELETE_SONG:
                    if (intent == null) {
                        return;
                    }
                    imagePaths = intent.getStringArrayListExtra("RESULT_IMG_PATH");
                    if (imagePaths == null || imagePaths.size() == 0) {
                        return;
                    }
                    // Only the first picked path is used. It is cropped square to 800 x 800 into
                    // "djlist.png", and the crop result returns under UCrop.REQUEST_CROP.
                    ToolUtils.cropImage(this, Uri.fromFile(new File(imagePaths.get(0))), "djlist.png", 800, 800, 1f, 1f); //裁剪
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // This hands the caller the same result as the back button.
                Intent i = new Intent();
                i.putExtra("DJSongList", songList);
                i.putExtra("index", listIndex);
                setResult(Activity.RESULT_OK, i);
                finish();
                return false;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onRefresh() {
        // A refresh restarts from offset 0, while onLoadMore keeps the current offset.
        offset = 0;
        toGetDataList();
    }

    @Override
    public void onLoadMore() {
        toGetDataList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * True until the first collect or uncollect callback arrives; that first callback leaves the
     * collect count unchanged.
     */
    boolean isFirstCollectChange = true;

    /**
     * This estimates how far the list has scrolled, assuming every row after the header has the
     * height of child 1. Example: threshold 931, first visible position 3, row height 200 px and a
     * first bottom of 50 px gives 931 + 600 - 50 = 1481. With exactly two children it uses only
     * the header's bottom; with fewer it returns 0.
     */
    private int getScrollOffset(RecyclerView recyclerView) {
        LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
        View firstVisibleItem = manager.getChildAt(0);
        int firstItemPosition = manager.findFirstVisibleItemPosition();
        int viewBottom = manager.getDecoratedBottom(firstVisibleItem);
        if (recyclerView.getChildCount() > 2) {
            int secondItemHeightItem = recyclerView.getChildAt(1).getHeight();
            return scrollThreshold + firstItemPosition * secondItemHeightItem - viewBottom;
        } else if (recyclerView.getChildCount() > 1) {
            return scrollThreshold - viewBottom;
        }
        return 0;
    }

    public String changeToUrlSongStr(Song song) {
        // This builds one "type$id" element of the comma list sent by the multi-select delete.
        return song.getType() + "$" + song.getId();
    }

    @Override
    public void changedNetwork() {
        super.changedNetwork();
        // Every row is rebound, since rows may show differently once the network changes.
        if (adapter != null) {
            ((SonglistSongAdapter) this.adapter).notifyDataSetChanged();
        }
    }

    public void onEventMainThread(DynamicHolder holder) {
        // Only events whose position equals 1 add one to the share count; the whole list is then
        // rebound.
        if (holder.position == 1) {
            songList.setShares(songList.getShares() + 1);
            if (adapter != null) {
                ((SonglistSongAdapter) this.adapter).notifyDataSetChanged();
            }
        }
    }

}
