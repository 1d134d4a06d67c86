/*
 * Shows one song list's detail page: it reads a DJSongList from the launching intent, pages its
 * songs through a DJSongListRequest and shows them in a DjSongListAdapter under a header image.
 * Scroll position drives the header overlay's alpha and a floating play bar. Results arrive in
 * onLogicCallback as integer codes that update the list, the header row and counters on the shared
 * songList. Picker, crop and add-song results come back through onActivityResult. Both the back
 * button and the back key return the possibly updated songList and its index to the caller.
 */
package com.dalvotix.client.dj;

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
import com.zaltatro.framework.component.debug.KGLog;
import com.linfaxin.recyclerview.headfoot.LoadMoreView;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.UmengEventReporter;
import com.dalvotix.client.behavior.BehaviorHead;
import com.dalvotix.client.database.DjSongListCache;
import com.dalvotix.client.dialog.MultiSelectSongListDialog;
import com.dalvotix.client.dj.adapter.DjSongListAdapter;
import com.dalvotix.client.dj.entity.DJSongList;
import com.dalvotix.client.dj.request.DJSongListRequest;
import com.dalvotix.client.farm.FarmRecommendSongListFragment;
import com.dalvotix.client.farm.RecommendStatistics;
import com.dalvotix.client.find.release.album.picker.ImageItemAnimator;
import com.dalvotix.client.find.release.event.DynamicHolder;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.FrescoDraweeView;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 文件说明：歌单详情
 */

public class GuessULikeActivity extends TDataListActivity {
    /**
     * Key of the serializable DJSongList extra; when it is missing, readIntentData shows a toast
     * and finishes the page.
     */
    public static final String DJSONGLIST_BUNDLE_DATA = "djsonglist_bundle_data";
    /**
     * Key of the type extra; only the value DJSONGLIST_BUNDLE_TYPE_ALBUM makes isAlbum true, and a
     * missing or empty value leaves it false.
     */
    public static final String DJSONGLIST_BUNDLE_TYPE = "djsonglist_bundle_type";
    public static final String DJSONGLIST_BUNDLE_TYPE_ALBUM = "djsonglist_bundle_type_album";
    /**
     * Compared with songList.getId() to fire extra recommendation statistics when the page opens
     * and when play-all is tapped.
     */
    public static final String GuessULikeID = "recommend";
    /**
     * Request codes below are matched in onActivityResult, and only when resultCode is RESULT_OK.
     */
    public static final int INTENT_REQUEST_COMPLETE_SONGLIST = 1;
    public static final int INTENT_REQUEST_CODE_ADD_SONG = 2;
    public static final int INTENT_REQUEST_CODE_CHANGE_STYLE = 3;
    public static final int BACK_TO_SONGLIST_DETAIL = 100;
    /**
     * Handled in onActivityResult as an image-picker result whose first path is sent to cropping.
     */
    public static final int BACK_TO_DELETE_SONG = 99;
    /**
     * Passed to every list request and to the adapter; when true, beginAction skips the
     * collected-state request.
     */
    private boolean isAlbum;//是否是专辑

    private DJSongList songList;
    private BehaviorHead headLayout;
    private FrescoDraweeView headImage;
    private View imageFront;

    /**
     * Floating bar shown only while the scroll offset is past scrollThreshold minus the title bar
     * height.
     */
    private RelativeLayout topLayout;//多选播放选项

    /**
     * headHeight is screenWidth * 36 / 57; for 1080 px that is 38880 / 57 = 682 px after integer
     * division.
     */
    private int screenWidth;//屏幕宽
    private int headHeight;//图片高度
    /**
     * Taken from the "index" extra (default -1) and sent back unchanged in the result intent.
     */
    private int listIndex;//list下标
    /**
     * Starts as headHeight plus a fixed dip offset, and may later be replaced by the first row's
     * height plus the title bar once that row is laid out.
     */
    private int scrollThreshold;//外部监听滚动，滚动到此处改变上方为纯色背景
    private boolean isSelf;//是否是自己的
    /**
     * Set to "" when the extra is absent, so the equals calls in the click handlers never meet
     * null.
     */
    private String fromWhere;// 确定入口  用于统计
    private ImageView playSelectView;
    private ImageView playIconView;
    private TextView playNameView;
    private MultiSelectSongListDialog multiSelectDialog;
    /**
     * Reused for the play-all label and cleared before each rebuild.
     */
    private SpannableStringBuilder titleSpannable;
    /**
     * Created in readIntentData and handed to the adapter as its listener in beginAction.
     */
    private RequestCallback requestCallback;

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
        return checkLogin();
    }

    /**
     * Tags the request with TAG and passes this activity to it.
     */
    protected DJSongListRequest reloadAfterLogin() {
        return new DJSongListRequest(TAG,  this);
    }

    @Override
    protected void readIntentData(Intent intent) {
        UmengEventReporter.reportSongSheet();
        Serializable serializableExtra = intent.getSerializableExtra(DJSONGLIST_BUNDLE_DATA);
        listIndex = intent.getIntExtra("index", -1);
        isSelf = intent.getBooleanExtra("isSelf",false);
        fromWhere = intent.getStringExtra("fromWhere");
        if(fromWhere == null){
            fromWhere = "";
        }
        String type = intent.getStringExtra(DJSONGLIST_BUNDLE_TYPE);
        isAlbum = !TextUtils.isEmpty(type) && type.equals(DJSONGLIST_BUNDLE_TYPE_ALBUM);
        if (serializableExtra == null) {
            showToast("传入数据出错");
            finish();
            return;
        }
        songList = (DJSongList) serializableExtra;
        if (GuessULikeID.equals(songList.getId())) {
            DJStatisticsUtils.reportRecommendPersonalClick();
        }
        requestCallback = new RequestCallback(this);
    }

    @Override
    protected RecyclerView.LayoutManager provideLayoutManager() {
        return new LinearLayoutManager(this);
    }

    @Override
    protected void toGetDataList() {
        ((DJSongListRequest) logic).requestList(new Object[]{songList.getId(), Boolean.valueOf(isAlbum), Boolean.valueOf(isSelf)});
    }

    @Override
    public void onRefresh() {
        // Resetting offset to 0 makes the request fetch from the first page.
        offset = 0;
        toGetDataList();
    }

    @Override
    public void OnLoginSuccess() {
        super.OnLoginSuccess();
        // After a login the list reloads from the first page, because its contents may depend on
        // who is logged in.
        offset = 0;
        toGetDataList();
    }

    @Override
    public void onLoadMore() {
        toGetDataList();
    }


    /**
     * Builds the song list adapter and shares the activity's items list and request logic with it.
     */
    protected DjSongListAdapter checkLogin() {
        return new DjSongListAdapter(this, items, songList, isSelf, isAlbum, (DJSongListRequest) logic, fromWhere);
    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_songlist_detail;
    }

    @Override
    protected void initClass() {
        // Sizes are computed here because initViews uses headHeight and scrollThreshold for
        // layout, and onScrolled uses scrollThreshold.
        super.initClass();
        screenWidth = ToolUtils.getWidth(this);
        headHeight = screenWidth * 36 / 57;//头部图片高度
        if(isSelf){
            // Own lists reserve more room under the header; at density 3, 140 dip is 420 px,
            // giving 682 + 420 = 1102 px.
            scrollThreshold = headHeight + DisplayUtil.dip2px(this, 140);//顶部浮动横滑样式出现位置
        }else{
            scrollThreshold = headHeight + DisplayUtil.dip2px(this, 100);//顶部浮动横滑样式出现位置
        }
        titleSpannable = new SpannableStringBuilder();
        // A page size of 1000 songs per request.
        setPageSize(1000);
    }

    @Override
    protected void findViews() {
        super.findViews();
        // findLayerViews runs before the lookups below, whose casts must match the types in
        // activity_songlist_detail.
        findLayerViews();
        headLayout = (BehaviorHead) findViewById(R.id.layout_head);
        headImage = (FrescoDraweeView) findViewById(R.id.iv_head);
        imageFront = findViewById(R.id.image_front);
        topLayout = (RelativeLayout) findViewById(R.id.top_on);//多选选项
        playSelectView = (ImageView) findViewById(R.id.play_select);
        playIconView = (ImageView) findViewById(R.id.play_icon);
        playNameView = (TextView) findViewById(R.id.play_name);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Without the list extra the page is already finishing (see readIntentData).
        if (songList == null) return;
        // Pull-to-refresh has no view here, and isRefreshEnabled also returns false.
        refreshLayout.setRefreshView(null);
        refreshLayout.getRecyclerView().setItemAnimator(new ImageItemAnimator());
        RelativeLayout.LayoutParams tabLayoutParams = (RelativeLayout.LayoutParams) viewFlipper.getLayoutParams();
        // Pushes viewFlipper down to the threshold minus the title bar; for a 1102 px threshold
        // and a 144 px title bar the top margin is 958 px.
        tabLayoutParams.topMargin = (int) (scrollThreshold - getResources().getDimension(R.dimen.title_bar));
        viewFlipper.setLayoutParams(tabLayoutParams);

        loadHeadImage();
        backButton.setVisibility(View.VISIBLE);
        titleView.setText(songList.getName());
        ViewGroup.LayoutParams layoutParams = headLayout.getLayoutParams();
        layoutParams.height = headHeight;
        headLayout.setLayoutParams(layoutParams);

        // With no count the label is plain; otherwise a grey, smaller "(共N首)" suffix is added.
        int songCount = songList.getSongCount();
        if (songCount <= 0) {
            playNameView.setText("全部播放");
        } else {
            titleSpannable.clear();
            String str8 = String.format("(共%s首)", songCount);
            titleSpannable.append("全部播放 " + str8);
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(MyApplication.getContext().getResources().getColor(R.color.text_second));
            AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(ToolUtils.dip2px(this, 13));
            // "全部播放 " is five characters, so the spans start at 5 and end after the suffix; for 12
            // songs "(共12首)" has six characters and the spans cover 5 to 11.
            titleSpannable.setSpan(foregroundColorSpan, 5, str8.length() + 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            titleSpannable.setSpan(absoluteSizeSpan, 5, str8.length() + 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            playNameView.setText(titleSpannable);
        }
    }

    private void loadHeadImage() {
        // Called again from case 2 of onLogicCallback once fresh list details arrive.
        headImage.loadResizedImage(songList.getPhotoUrl(), 25);
    }

    @Override
    protected void addListeners() {
        super.addListeners();
        refreshLayout.setOverScrollChangeListener(new com.linfaxin.recyclerview.overscroll.OverScrollController.OverScrollChangeListener() {
            @Override
            public void onOverScrollChanged(int offset) {
                ViewGroup.LayoutParams layoutParams = headLayout.getLayoutParams();
                // A positive pull-down offset stretches the head and zero restores it. Negative
                // offsets leave its height unchanged.
                if (offset >= 0) {// 仅处理下拉
                    layoutParams.height = headHeight + offset;
                    headLayout.setLayoutParams(layoutParams);
                }
            }
        });
        refreshLayout.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Overlay alpha is offset / maxHeight, so 400 px of scroll against a 1000 px limit
                // gives 0.4. Past the limit, alpha keeps its last value.
                float maxHeight = scrollThreshold - getResources().getDimension(R.dimen.title_bar);
                if (getScrollOffset(refreshLayout.getRecyclerView()) < maxHeight) {
                    KGLog.d(TAG,getScrollOffset(refreshLayout.getRecyclerView())+":"+maxHeight);
                    imageFront.setAlpha(getScrollOffset(refreshLayout.getRecyclerView()) / maxHeight);
                }
                // The floating play bar appears only once the offset is strictly greater than that
                // same limit.
                if (getScrollOffset(refreshLayout.getRecyclerView()) > scrollThreshold - getResources().getDimension(R.dimen.title_bar)) {
                    topLayout.setVisibility(View.VISIBLE);
                } else {
                    topLayout.setVisibility(View.GONE);
                }
            }
        });

        //多选按钮
        playSelectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens nothing until at least one song is loaded.
                if (items == null || items.size() <= 0) {
                    return;
                }
                // Statistics depend on the entry point recorded in fromWhere.
                if (fromWhere.equals("SonglistFragment")) {
                    DJStatisticsUtils.reportSongListMultiSelect();
                } else if(fromWhere.equals(FarmRecommendSongListFragment.class.getName())){
                    DJStatisticsUtils.reportRecommendMultiSelect();
                }
                // The dialog is built once and reused. Its listener, including the delete row, is
                // attached only for the user's own list, so other lists never get these callbacks.
                if (multiSelectDialog == null) {
                    multiSelectDialog = new MultiSelectSongListDialog(GuessULikeActivity.this);
                    if(isSelf){
                        multiSelectDialog.setDeleteLayoutVisibility(View.VISIBLE);
                        multiSelectDialog.setMultiSelectListener(new MultiSelectSongListDialog.MultiSelectListener() {
                            @Override
                            public void multiSelectDeleteBack(ArrayList<Song> songs) {
                                if (songs == null || songs.size() == 0) {
                                    return;
                                }
                                ((DJSongListRequest) logic).setSongs(songs);
                                // Joins the chosen songs as "type$id" values separated by commas,
                                // for example "1$a,2$b". The size check above guarantees at least
                                // one entry, so removing the last character always drops a
                                // trailing comma.
                                StringBuffer idSb = new StringBuffer();
                                for (int y = 0; y < songs.size(); y++) {
                                    idSb.append(changeToUrlSongStr(songs.get(y)) + ",");
                                }
                                idSb.deleteCharAt(idSb.length() - 1);
                                ((DJSongListRequest) logic).loadSongsWithFilter(songList.getId(), idSb.toString());
                            }

                            @Override
                            public void multiSelectDownloadBack(ArrayList<Song> songs) {
                                if (fromWhere.equals("SonglistFragment")) {
                                    DJStatisticsUtils.reportSongListMultiSelectDownload();
                                } else if(fromWhere.equals(FarmRecommendSongListFragment.class.getName())){
                                    DJStatisticsUtils.reportRecommendMultiSelectDownload();
                                }
                            }

                            @Override
                            public void multiSelectAddDJSonglistBack(ArrayList<Song> songs) {
                                if (fromWhere.equals("SonglistFragment")) {
                                    DJStatisticsUtils.reportSongListMultiSelectJoinSong();
                                }else if(fromWhere.equals(FarmRecommendSongListFragment.class.getName())){
                                    DJStatisticsUtils.reportRecommendMultiSelectJoinSong();
                                }
                            }

                            @Override
                            public void multiSelectNextPlaylistBack(ArrayList<Song> songs) {
                                // Passes false as the last flag, while the play-all handlers pass
                                // true.
                                if(adapter != null){
                                    ((DjSongListAdapter)adapter).playSongs(songList,songs,false);
                                }
                            }
                        });
                    }

                }
                // Hands over the current items every time the dialog opens, so it always shows the
                // latest loaded list.
                multiSelectDialog.setSongs(items);
                multiSelectDialog.show();
            }
        });

        playIconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Play-all starts playback at index 0, calls fetchSongs for the list, opens the
                // player page and informs the adapter. Unlike the multi-select handler, it does
                // not check items for null.
                if (items.size() <= 0) {
                    return;
                }
                if (fromWhere.equals("SonglistFragment")) {
                    DJStatisticsUtils.reportSongListPlay();
                } else if(fromWhere.equals(FarmRecommendSongListFragment.class.getName())){
                    DJStatisticsUtils.reportRecommendPlay();
                }
                if (songList.getId().equals(GuessULikeID)) {
                    RecommendStatistics.reportGuessSongPlay();
                }
                DJStatisticsUtils.reportRetransmissionFollow();
                PlayerFacade.playList(items,0,true);
                ((DJSongListRequest)logic).fetchSongs(songList.getId());
                ToolUtils.toPlayActivity(GuessULikeActivity.this);
                if(adapter != null){
                    ((DjSongListAdapter)adapter).playSongs(songList,items,true);
                }
            }
        });

        // Tapping the label runs the same steps as the play icon.
        playNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (items.size() <= 0) {
                    return;
                }
                if (fromWhere.equals("SonglistFragment")) {
                    DJStatisticsUtils.reportSongListPlay();
                } else if(fromWhere.equals(FarmRecommendSongListFragment.class.getName())){
                    DJStatisticsUtils.reportRecommendPlay();
                }
                if (songList.getId().equals(GuessULikeID)) {
                    RecommendStatistics.reportGuessSongPlay();
                }
                DJStatisticsUtils.reportRetransmissionFollow();

                PlayerFacade.playList(items,0,true);
                ((DJSongListRequest)logic).fetchSongs(songList.getId());
                ToolUtils.toPlayActivity(GuessULikeActivity.this);
                if(adapter != null){
                    ((DjSongListAdapter)adapter).playSongs(songList,items,true);
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns the current songList, which may hold updated counts, with its original
                // index; onKeyDown does the same for the back key.
                Intent intent = new Intent();
                intent.putExtra("DJSongList", songList);
                intent.putExtra("index", listIndex);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    protected void setAdapter() {
        // The observer has to be registered after super.setAdapter() because the cast below needs
        // the adapter to exist.
        super.setAdapter();
        ((DjSongListAdapter)adapter).registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                super.onItemRangeChanged(positionStart, itemCount);
                final LinearLayoutManager  layoutManager = (LinearLayoutManager) refreshLayout.getRecyclerView().getLayoutManager();
                // Runs only while the first row is on screen, because its height sets the scroll
                // threshold.
                if(layoutManager.findFirstVisibleItemPosition() == 0){
                    final View firstView = layoutManager.getChildAt(0);
                    firstView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // A new threshold (first row height plus title bar) is kept only if it
                            // is not smaller than the old one. In that case viewFlipper moves and
                            // the listener removes itself. A smaller value is reverted, and the
                            // listener stays attached for the next layout pass. For example, 900 +
                            // 144 = 1044 against 1102 is reverted.
                            int scrollThresholdTemp = scrollThreshold;
                            scrollThreshold = (int) (firstView.getHeight() + getResources().getDimension(R.dimen.title_bar));//顶部浮动横滑样式出现位置
                            if(scrollThreshold >= scrollThresholdTemp){
                                RelativeLayout.LayoutParams tabLayoutParams = (RelativeLayout.LayoutParams) viewFlipper.getLayoutParams();
                                tabLayoutParams.topMargin = (int) (scrollThreshold - getResources().getDimension(R.dimen.title_bar));
                                viewFlipper.setLayoutParams(tabLayoutParams);
                                firstView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            }else{
                                scrollThreshold = scrollThresholdTemp;
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void beginAction() {
        // Skips setup when readIntentData finished the page. Otherwise it sets the adapter
        // listener, asks for collected state only for a non-album list with a logged-in user and a
        // network, then loads the first page.
        if (songList == null) return;
        //判断是否收藏
        ((DjSongListAdapter)adapter).setListener(requestCallback);
        if (!isAlbum && MyApplication.getInstance().isLogin) {
            if (ToolUtils.checkNetwork(getApplication())) {
                ((DJSongListRequest) logic).collectSongList(songList.getId());
            }
        }
        loadDataList();
    }


    /**
     * 获取数据
     */
    private void loadDataList() {
        ((DJSongListRequest) logic).fetchSongsPage(songList.getId(), isAlbum,isSelf);
    }

    @Override
    public void onLogicCallback(LogicResult result, int arg1) {
        // Only code 32502 bypasses the base callback; every other code reaches the base handler
        // first.
        if (arg1 != 32502) {
            super.onLogicCallback(result, arg1);
        }
        switch (arg1) {
            case 32500:
                // Marks the footer as having nothing more and scrolls back to the top.
                refreshLayout.getLoadMoreView().setState(LoadMoreView.a_2.NO_MORE);
                refreshLayout.getRecyclerView().scrollToPosition(0);
                break;
            case 32502:
                // An empty list shows the busy state, and a non-empty one just stops load-more.
                if (items.size() == 0) {
                    showNetworkBusy();
                } else {
                    refreshLayout.getLoadMoreView().setState(LoadMoreView.a_2.NO_MORE);
                }
                break;
            case 1:
                // Shows the message when the result's arg1 is not 1, or when it is 1 but no songs
                // are loaded.
                if (result.getArg1() != 1) {
                    showToast(result.getMessage());
                } else if (items == null || items.size() <= 0) {
                    showToast(result.getMessage());
                }
                break;
            case 2:
                // Replaces songList with the returned object, then refreshes the header image, the
                // title and adapter row 0.
                songList = (DJSongList) result.getReturnObject();
                loadHeadImage();
                titleView.setText(songList.getName());
                ((DjSongListAdapter)adapter).setDjSongList(songList);
                ((DjSongListAdapter)adapter).notifyItemChanged(0);
                break;
            case 3:
                ((DjSongListAdapter)adapter).setCollected(true);
                // skipCollectToggle starts true, so the first collect or uncollect result only
                // refreshes row 0 and flips the flag, leaving the collect count untouched. Later
                // results change the count by one; for example, 10 stays 10 on the first result
                // and becomes 11 on a later collect.
                if(skipCollectToggle){
                    skipCollectToggle = !skipCollectToggle;
                    ((DjSongListAdapter)adapter).notifyItemChanged(0);
                    return;
                }
                ((DjSongListAdapter)adapter).notifyItemChanged(0);
                songList.setCollects(songList.getCollects() + 1);
                break;
            case 4:
                ((DjSongListAdapter)adapter).setCollected(false);
                if(skipCollectToggle){
                   skipCollectToggle = !skipCollectToggle;
                    ((DjSongListAdapter)adapter).notifyItemChanged(0);
                    return;
                }
                songList.setCollects(songList.getCollects() - 1);
                ((DjSongListAdapter)adapter).notifyItemChanged(0);
                break;
            // Code 5 reloads through fetchSongsPage; code 6 restarts requestList from offset 0.
            case 5:
                loadDataList();
                break;
            case 6:
                offset = 0;
                toGetDataList();
                break;
            case 7:
                // Removes the returned songs from items (matching uses Song.equals) and lowers
                // songCount by the number returned.
                ArrayList<Song> arrayList = (ArrayList<Song>)result.getReturnObject();
                items.removeAll(arrayList);
                ((DjSongListAdapter) adapter).notifyDataSetChanged();
                if(songList != null){
                    songList.setSongCount(songList.getSongCount() - arrayList.size());
                    ((DjSongListAdapter) adapter).setDjSongList(songList);
                }
                break;
            case 8:
                // The return object must be a Long share count.
                songList.setShares((Long) result.getReturnObject());
                ((DjSongListAdapter)adapter).notifyItemChanged(0);
                break;
            case 9:
                showToast(result.getMessage());
                break;
        }
    }

    @Override
    public void showNoData() {
        // Own lists and other users' lists get different empty texts; viewFlipper then shows child
        // 3.
        showLoadingState();
        refreshLayout.getLoadMoreView().setState(LoadMoreView.a_2.NO_MORE);
        TextView view = (TextView) findViewById(R.id.tv_data_is_zero);
        if (isSelf) {
            view.setText("你有点懒，还没添加数据哦");
        } else {
            view.setText("TA有点懒，还没添加数据哦");
        }
        view.setTextColor(getResources().getColor(R.color.gray2));
        view.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        viewFlipper.setDisplayedChild(3);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A crop error is checked before RESULT_OK, so it shows a toast whatever the request code
        // is.
        if (resultCode == UCrop.RESULT_ERROR) {
            showToast("裁剪失败：不支持的格式");
        }else if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case UCrop.REQUEST_CROP:
                    // A crop output that is not a regular file, or a missing output URI, shows the
                    // same failure toast; a file is uploaded through uploadSongList.
                    Uri resultUri = UCrop.getOutput(data);
                    if (resultUri != null) {
                        File file = new File(resultUri.getPath());
                        if (file.isFile()) {
                            ((DJSongListRequest) logic).uploadSongList(songList, file);
                        } else {
                            showToast(R.string.modify_userinfo_get_img_fail);
                        }
                    } else {
                        showToast(R.string.modify_userinfo_get_img_fail);
                    }
                    break;
                case INTENT_REQUEST_CODE_CHANGE_STYLE:
                    // Clears the shown songs, resets offset and puts the footer into its loading
                    // state.
                    items.clear();
                    ((DjSongListAdapter)adapter).notifyDataSetChanged();
                    offset = 0;
                    refreshLayout.getLoadMoreView().setState(LoadMoreView.a_2.LOADING);
                    break;
                case INTENT_REQUEST_COMPLETE_SONGLIST:
                    // Reloads from the first page through fetchSongsPage.
                    offset = 0;
                    loadDataList();
                    break;
                case INTENT_REQUEST_CODE_ADD_SONG:
                    if (data == null) {
                        return;
                    }
                    if (data.getSerializableExtra("result") == null) {
                        return;
                    }
                    // The returned map's size becomes songCount. Own lists are also saved to
                    // DjSongListCache before the list is requested again from offset 0.
                    HashMap<String, Song> map = (HashMap<String, Song>) data.getSerializableExtra("result");
                    songList.setSongCount(map.size());
                    songList.setSongCount(songList.getSongCount());
                    if(isSelf){
                        DjSongListCache.saveSongList(this, songList);
                    }
                    offset = 0;
                    ((DJSongListRequest) logic).requestList(new Object[]{songList.getId(), Boolean.valueOf(isAlbum), Boolean.valueOf(true)});
                    break;
                case BACK_TO_DELETE_SONG:
                    if(data == null){
                        return;
                    }
                    // Only the first picked path is used; it is cropped to 800 by 800 at a 1:1
                    // ratio, and the output comes back under UCrop.REQUEST_CROP.
                    ArrayList<String> foldersTemp = data.getStringArrayListExtra("RESULT_IMG_PATH");
                    if (foldersTemp == null || foldersTemp.size() == 0) {
                        return;
                    }
                    ToolUtils.cropImage(this, Uri.fromFile(new File(foldersTemp.get(0))), "djlist.png", 800, 800, 1, 1);
                    break;
                // Code 96 with RESULT_OK shows the image failure toast.
                case 96:
                    showToast(R.string.modify_userinfo_get_img_fail);
                    break;
            }
        }
    }

    /**
     * 监听退出键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sets the same result as the back button, finishes and returns false; other keys go
        // to the base class.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                Intent intent = new Intent();
                intent.putExtra("DJSongList", songList);
                intent.putExtra("index", listIndex);
                setResult(RESULT_OK, intent);
                finish();
                return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 获取滚动高度
     */
    private int getScrollOffset(RecyclerView recyclerView) {
        // Estimates how far the list has scrolled. It takes scrollThreshold, adds the first
        // visible position times the second child's height, then subtracts the first child's
        // bottom. For example, position 0 with a bottom of 700 px and a threshold of 1102 gives
        // 402. With two children it is threshold minus bottom, and with fewer it is 0.
        LinearLayoutManager linearLayout = (LinearLayoutManager) recyclerView.getLayoutManager();
        View childAt = linearLayout.getChildAt(0);
        int pos = linearLayout.findFirstVisibleItemPosition();
        // an empty list (laid out before its rows come) is not scrolled
        int bottom = childAt == null ? 0 : linearLayout.getDecoratedBottom(childAt);
        if (recyclerView.getChildCount() > 2) {
            int itemHeight = recyclerView.getChildAt(1).getHeight();
            return scrollThreshold + pos * itemHeight - bottom;
        } else if (recyclerView.getChildCount() > 1) {
            return scrollThreshold - bottom;
        } else {
            return 0;
        }
    }


    @Override
    protected boolean isRefreshEnabled() {
        return false;
    }

    @Override
    protected boolean setNeedObserver() {
        return true;
    }

    @Override
    protected String getNoDataText() {
        if (isSelf) {
            return "你有点懒,还没添加歌曲哦";
        } else {
            return "他有点懒,还没添加歌曲哦";
        }
    }

    /**
     * Builds the "type$id" token used in the delete filter string.
     */
    public String changeToUrlSongStr(Song song) {
        return song.getType() + "$" + song.getId();
    }

    @Override
    public void changedNetwork() {
        super.changedNetwork();
        if(adapter != null){
            ((DjSongListAdapter)adapter).notifyDataSetChanged();
        }
    }

    @Override
    protected void onDataChanged() {

    }

    /**
     * Position 1 on the event adds one share to songList and rebinds the whole list.
     */
    public void onEventMainThread(DynamicHolder holder) {
        //是否分享成功
        if(holder.position == 1){
            songList.setShares(songList.getShares() + 1);
            if(adapter != null){
                ((DjSongListAdapter)adapter).notifyDataSetChanged();
            }
        }
    }

    //////////////////////////////收藏分享等//////////////////////////start////////////////////////////////////////////////////
    boolean skipCollectToggle = true;
    /**
     * Share listener whose callbacks do nothing; it keeps a strong reference to the activity and
     * is handed to the adapter in beginAction.
     */
    private static class RequestCallback implements ShareListener {
        GuessULikeActivity activity;
        public RequestCallback(GuessULikeActivity activity) {
            this.activity = activity;
        }
        @Override
        public void onStart(int platform) {
        }
        @Override
        public void onComplete(int platform, final ShareCompleteInfo result) {
        }
        @Override
        public void onError(int platform, final ShareError error) {
        }
        @Override
        public void onCancel(int platform, final ShareCancel cancel) {
        }
    }
    //////////////////////////////收藏分享等////////////////////////////end//////////////////////////////////////////////////////
}
