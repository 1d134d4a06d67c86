/*
 * Shows one user's lead-song page: a stretching cover header, a paged song list and a sticky bar
 * with play-all, multi-select and add controls. A LeadDetailLoader fetches both the song pages and
 * the lead entity, and every result comes back through onLogicCallback keyed by an integer code.
 * The lead entity is shared state: the share, collect, remove and incoming-event paths all change
 * its counts, push it into the adapter and post a LeadEvent so other screens can follow. Header
 * height, list offset and the sticky bar's visibility all come from screenWidth, headHeight and
 * listTopOffset, which initClass and initViews must set before the list scrolls.
 */
package com.dalvotix.client.myhome.ui;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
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
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.behavior.BehaviorHead;
import com.dalvotix.client.dialog.MultiSelectSongListDialog;
import com.dalvotix.client.dialog.SongMenuDialog2;
import com.dalvotix.client.find.release.album.picker.ImageItemAnimator;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.myhome.MyWorkActivity;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.myhome.adapter.LeadSongDetailAdapter;
import com.dalvotix.client.myhome.event.LeadEvent;
import com.dalvotix.client.myhome.event.SongListEvent;
import com.dalvotix.client.myhome.event.SongPositionEvent;
import com.dalvotix.client.myhome.loader.LeadDetailLoader;
import com.dalvotix.client.myhome.visitor.entity.LeadEntity;
import com.dalvotix.client.myhome.visitor.stats.VisitorListStats;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.util.StatusBarHelper;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.videorecord.dialog.LoadingDialog;
import com.dalvotix.client.widget.FrescoDraweeView;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 主打详情
 */

public class LeadSongDetailActivity extends TDataListActivity implements SongMenuDialog2.Callback
        , LeadSongDetailAdapter.ActionListener {
    public static final String KEY_USERID = "key_userid";//用户ID
    public static final String KEY_ENTITY = "key_entity";//主打对象

    /**
     * Whose lead songs are shown; -1 when the intent has no KEY_USERID. It is sent with every page
     * and detail request and compared with the logged-in user to set isOwner.
     */
    private int userId;
    private BehaviorHead headLayout;
    private FrescoDraweeView coverView;
    /**
     * Screen width in pixels, read once in initClass; the header height is derived from it.
     */
    private int screenWidth;
    private int headHeight;//headLayout高度
    private int listTopOffset;//列表第一个子View距离顶部的偏移量
    private RelativeLayout topBar;
    /**
     * Stays 0 unless StatusBarHelper reports a translucent status bar, so the layout math below
     * works the same either way.
     */
    private int statusBarHeight=0;
    /**
     * Title bar height in pixels, from the b_size_title_bar dimension.
     */
    private float titleBarHeight=0;
    private View frontImage;
    private LeadEntity leadEntity;
    /**
     * Set only while logged in; otherwise it keeps its last value, false at first. Every stats
     * report carries it.
     */
    private boolean isOwner;
    /**
     * Holds only the latest dialog; showLoadingDialog overwrites it on each call.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected int createContetntView() {
        return R.layout.activity_lead_song_detail;
    }

    @Override
    protected BaseLogic creatLogic() {
        // Each call builds a new LeadDetailLoader tagged with this activity's TAG.
        return reloadAfterLogin();
    }

    @Override
    protected boolean requiresLogin() {
        return false;
    }

    @Override
    protected boolean setNeedObserver() {
        return true;
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        // Builds the LeadSongDetailAdapter over the shared items list, with this activity as its
        // action listener.
        return checkLogin();
    }

    @Override
    protected RecyclerView.LayoutManager provideLayoutManager() {
        return new LinearLayoutManager(this);
    }

    /**
     * Pages are 1-based: with pageSize 30, offset 0 asks for page 1 and offset 60 for page 3.
     * Requests are keyed by userId.
     */
    @Override
    protected void toGetDataList() {
        ((LeadDetailLoader)logic).loadDataList(new Object[]{userId,offset/pageSize+1,pageSize});
    }

    @Override
    protected ListLogic provideListLogic() {
        // Also returns a fresh LeadDetailLoader, the same as creatLogic.
        return reloadAfterLogin();
    }

    protected LeadDetailLoader reloadAfterLogin(){
        return new LeadDetailLoader(TAG,this);
    }

    @Override
    protected void initClass() {
        super.initClass();
        // Must run before any request, since toGetDataList and startLoadData divide offset by
        // pageSize.
        setPageSize(30);
        screenWidth = ToolUtils.getWidth(this);
        // Keeps a 57:36 header ratio using integer division; a 1080 px wide screen gives
        // 1080*36/57 = 682 px.
        headHeight = screenWidth * 36 / 57;
        // One builder is reused for every play-all label; updatePlayAllText clears it before
        // refilling it.
        playAllBuilder = new SpannableStringBuilder();
    }

    /**
     * Filled by updatePlayAllText and handed to playAllText as its text.
     */
    private SpannableStringBuilder playAllBuilder;


    private ImageView selectButton;
    private TextView playAllText;
    private ImageView playIcon;
    private ImageView addButton;


    @Override
    protected void findViews() {
        super.findViews();
        findLayerViews();
        headLayout = (BehaviorHead) findViewById(R.id.layout_head);
        coverView = (FrescoDraweeView) findViewById(R.id.iv_head);
        frontImage = (View) findViewById(R.id.image_front);
        topBar = (RelativeLayout) findViewById(R.id.top_on);
        selectButton = (ImageView) findViewById(R.id.play_select);
        playIcon = (ImageView) findViewById(R.id.play_icon);
        playAllText = (TextView) findViewById(R.id.play_name);
        addButton = (ImageView) findViewById(R.id.play_add);
    }

    @Override
    protected void initViews() {
        super.initViews();
        titleBarHeight = getResources().getDimension(R.dimen.b_size_title_bar);
        // Needs to be set before listTopOffset, because it is subtracted there.
        statusBarHeight = StatusBarHelper.isStatusBar()?ToolUtils.getStatusBarHeight(this):0;
        // Distance from the list top to where the sticky bar's content starts. The header plus a
        // 91 dp band, minus the bars the list already sits under. With a 682 px header, 91 dp =
        // 273 px, title 144 px and status 72 px, it is 682+273-144-72 = 739.
        listTopOffset = (int) (headHeight + DisplayUtil.dip2px(this, 91) - titleBarHeight-statusBarHeight);
        // Passing null removes the pull-to-refresh indicator; the overscroll listener stretches
        // the header instead.
        refreshLayout.setRefreshView(null);
        refreshLayout.getRecyclerView().setItemAnimator(new ImageItemAnimator());
        // The flipper's top margin adds the bars back, giving headHeight + 91 dp (955 px in the
        // example above), so it starts below the header band.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewFlipper.getLayoutParams();
        params.topMargin = (int) (listTopOffset + titleBarHeight+statusBarHeight);
        viewFlipper.setLayoutParams(params);
        loadCover();
        titleBarLayout.setVisibility(View.VISIBLE);
        titleView.setText("主打歌");
        ViewGroup.LayoutParams lp = headLayout.getLayoutParams();
        // The header extends under the status bar, so its height includes it.
        lp.height = headHeight+statusBarHeight;
        headLayout.setLayoutParams(lp);
        // Makes the status bar translucent. The two margins below then push the sticky bar and the
        // list down by the title plus status bar height.
        StatusBarHelper.setTranslucentStatusBar(getApplicationContext(),getWindow(), findViewById(R.id.include1), null);
        StatusBarHelper.setMargins(topBar,0,(int) (titleBarHeight+statusBarHeight),0,0);
        StatusBarHelper.setMargins(refreshLayout,0,(int) (titleBarHeight+statusBarHeight),0,0);
    }

    @Override
    protected void addListeners() {
        super.addListeners();
        refreshLayout.setOverScrollChangeListener(new com.linfaxin.recyclerview.overscroll.OverScrollController.OverScrollChangeListener() {
            @Override
            public void onOverScrollChanged(int overHeight) {
                ViewGroup.LayoutParams lp = headLayout.getLayoutParams();
                // A positive overscroll stretches the header and zero restores its base height. A
                // negative value leaves the last height that was set.
                if (overHeight >= 0) {
                    lp.height = headHeight+statusBarHeight + overHeight;
                    headLayout.setLayoutParams(lp);
                }
            }
        });
        refreshLayout.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The sticky bar appears once the list has scrolled more than 61 dp short of
                // listTopOffset; with listTopOffset 739 and 61 dp = 183 px, that is past 556 px.
                float offset = listTopOffset - DisplayUtil.dip2px(LeadSongDetailActivity.this, 61);
                if (getScrollOffset(refreshLayout.getRecyclerView()) > offset) {
                    // The label is rebuilt on every scroll event while the bar is shown, so it
                    // picks up count changes made since the last scroll.
                    updatePlayAllText();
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
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSelect();
            }
        });
        // The icon forwards to the label's click, so both reach onPlay through one listener.
        playIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playAllText.performClick();
            }
        });
        playAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPlay();
            }
        });
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAdd();
            }
        });
    }

    @Override
    protected void onBackClick() {
        super.onBackClick();
        // Reported after the base class handles the back press.
        VisitorListStats.reportListBackClick(isOwner);
    }

    @Override
    protected void setAdapter() {
        super.setAdapter();
        // Uses the entity passed in the intent, if any, so the header can draw before the detail
        // request returns.
        if (leadEntity != null) {
            ((LeadSongDetailAdapter) adapter).setLeadEntity(leadEntity);
            ((LeadSongDetailAdapter) adapter).notifyDataSetChanged();
        }
        ((LeadSongDetailAdapter) adapter).setSongMenuListener(this);
        ((LeadSongDetailAdapter)adapter).setCallback(this);
        ((LeadSongDetailAdapter)adapter).setShareCallback(new ShareListener() {
            @Override
            public void onStart(int channelId) {
                if (leadEntity != null) {
                    // The share count rises when sharing starts, not when it completes; the result
                    // callbacks below change nothing.
                    leadEntity.setShare_num(leadEntity.getShare_num()+1);
                    EventBus.getDefault().post(new LeadEvent(leadEntity));
                }
            }

            @Override
            public void onComplete(int channelId, ShareCompleteInfo completeInfo) {
                //分享结果回调
            }

            @Override
            public void onCancel(int channelId, ShareCancel cancelInfo) {
                //分享结果回调
            }

            @Override
            public void onError(int channelId, ShareError errorInfo) {
                //分享结果回调
            }
        });
        ((LeadSongDetailAdapter)adapter).registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                super.onItemRangeChanged(positionStart, itemCount);
                // Runs on every range change while the first row is visible, and each run adds a
                // new one-shot layout listener to that row.
                LinearLayoutManager lm = (LinearLayoutManager) refreshLayout.getRecyclerView().getLayoutManager();
                if (lm.findFirstVisibleItemPosition() == 0) {
                    final View firstChild = lm.getChildAt(0);
                    // The listener waits for the first row's next layout so that its height is
                    // measured before the offset is recomputed.
                    firstChild.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            int offset = listTopOffset;
                            // New offset = first row height + bars + 30 dp. The flipper margin
                            // below then becomes row height + 30 dp; a 700 px row at 30 dp = 90 px
                            // gives 790.
                            listTopOffset = (int) (firstChild.getHeight() + titleBarHeight + statusBarHeight + DisplayUtil.dip2px(LeadSongDetailActivity.this, 30));
                            // The offset only ever grows. A smaller measurement restores the old
                            // value, and the listener is removed in both cases.
                            if (listTopOffset >= offset) {
                                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewFlipper.getLayoutParams();
                                params.topMargin = (int) (listTopOffset - titleBarHeight-statusBarHeight);
                                viewFlipper.setLayoutParams(params);
                                firstChild.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            } else {
                                listTopOffset = offset;
                                firstChild.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            }
                        }
                    });
                }
            }


        });
    }

    @Override
    protected void readIntentData(Intent intent) {
        // A missing user id reads as -1, and leadEntity may be null; later code checks leadEntity
        // before using it.
        userId = intent.getIntExtra(KEY_USERID,-1);
        leadEntity = (LeadEntity) intent.getSerializableExtra(KEY_ENTITY);
    }

    @Override
    protected void beginAction() {
        // Ownership is settled before the first page loads, so the adapter is told setSelf before
        // rows bind.
        updateOwnership();
        startLoadData(logic);
        requestDetail();
        VisitorListStats.reportPageShow(isOwner);
    }

    /**
     * Shows the footer as loading and asks the given loader for the first page, the same request
     * toGetDataList makes.
     */
    private void startLoadData(ListLogic listLogic) {
        startLoading();
        ((LeadDetailLoader) listLogic).loadDataList(new Object[]{userId, offset / pageSize + 1, pageSize});
    }

    protected LeadSongDetailAdapter checkLogin() {
        // The last argument is null; the listeners are attached later in setAdapter.
        return new LeadSongDetailAdapter(this,items,this,null);
    }

    @Override
    public void OnLoginSuccess() {
        super.OnLoginSuccess();
        // After login the detail is fetched again and ownership rechecked, which may reveal the
        // add button.
        requestDetail();
        updateOwnership();
    }

    @Override
    public void onLogicCallback(LogicResult result, int what) {
        switch (what){
            // Code 2 carries the lead entity. It replaces the local copy and refreshes the
            // adapter, cover and play-all label.
            case 2:
                leadEntity = (LeadEntity) result.getReturnObject();
                ((LeadSongDetailAdapter) adapter).setLeadEntity(leadEntity);
                ((LeadSongDetailAdapter) adapter).notifyDataSetChanged();
                loadCover();
                updatePlayAllText();
                break;
            // Code 3 is received and ignored.
            case 3:
                break;
            // Code 2210 answers removeLeadSongs; arg1 == 0 means the removal applied. The loading
            // dialog is closed either way.
            case 2210:
                if(result.getArg1() == 0){
                    showToast(result.getMessage());
                    // The returned songs are removed by equality from items; if that empties the
                    // list, the no-data view is shown.
                    List<Song> removeSongs = (List<Song>) result.getReturnObject();
                    items.removeAll(removeSongs);
                    if(items.size() == 0){
                        showNoData();
                    }
                    // The count drops by the number of songs the server returned, even if some
                    // were not in the local list. It is skipped when leadEntity is null.
                    if (leadEntity != null) {
                        leadEntity.setSong_num(leadEntity.getSong_num()-removeSongs.size());
                        EventBus.getDefault().post(new LeadEvent(leadEntity));
                    }
                    ((LeadSongDetailAdapter)adapter).notifyDataSetChanged();
                }
                dismissLoadingDialog();
                break;
            // Codes 2211 and 2213 only close the dialog and show the server message.
            case 2211:
            case 2213:
                dismissLoadingDialog();
                showToast(result.getMessage());
                break;
            // Code 2212 answers collectLead: arg1 1 adds one to the collect count and any other
            // value subtracts one, and arg1 also becomes the collect flag.
            case 2212:
                dismissLoadingDialog();
                showToast(result.getMessage());
                leadEntity.setCollect_num(result.getArg1() == 1?leadEntity.getCollect_num()+1:leadEntity.getCollect_num()-1);
                leadEntity.setCollect(result.getArg1());
                ((LeadSongDetailAdapter)adapter).setLeadEntity(leadEntity);
                ((LeadSongDetailAdapter) adapter).notifyDataSetChanged();
                //发送修改主打歌的Event
                EventBus.getDefault().post(new LeadEvent(leadEntity,true));
                break;
            default:
                super.onLogicCallback(result,what);
                break;
        }
    }

    /**
     * 更新用户身份
     */
    private void updateOwnership() {
        // When logged out nothing changes here, so isOwner keeps its previous value.
        if(MyApplication.getInstance().isLogin){
            isOwner = UserApi.getUserId() == userId;
            ((LeadSongDetailAdapter)adapter).setSelf(isOwner);
            // The add button is only ever shown here; this method does not hide it again.
            if(isOwner){
                addButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 请求主打详情
     */
    private void requestDetail() {
        ((LeadDetailLoader) logic).loadLeadById(userId);
    }

    /**
     * 加载主打封面
     */
    private void loadCover() {
        if (leadEntity != null) {
            coverView.loadResizedImage(leadEntity.getCover_img(),50);
        }
    }

    /**
     * "播放全部"字段
     */
    private void updatePlayAllText() {
        if (leadEntity != null) {
            int size = leadEntity.getSong_num();
            // A zero or negative count shows the plain label with no span.
            if(size <=0){
                playAllText.setText("全部播放");
            }else{
                playAllBuilder.clear();
                // For 12 songs subText is "(共12首)", six characters.
                String subText = String.format("(共%s首)", size);
                playAllBuilder.append("全部播放" + " " + subText);
                ForegroundColorSpan foregroundSpan = new ForegroundColorSpan(
                        MyApplication.getContext().getResources().getColor(R.color.text_second));
                AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(
                        ToolUtils.dip2px(LeadSongDetailActivity.this, 13));
                // The plain label is four characters plus one space, so the count suffix starts at
                // index 5; with a six-character suffix the gray 13 dp span covers indexes 5 to 11.
                int fromIndex = 5;
                int toIndex = subText.length() + fromIndex;
                playAllBuilder.setSpan(foregroundSpan, fromIndex, toIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                playAllBuilder.setSpan(sizeSpan, fromIndex, toIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                playAllText.setText(playAllBuilder);
            }
        }
    }

    /**
     * 获取列表的滚动位移，即头部View滚动的距离
     */
    private int getScrollOffset(RecyclerView recyclerView) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        View firstChild = layoutManager.getChildAt(0);
        // No child row is laid out yet, so the offset is 0 and the sticky bar stays hidden.
        if (firstChild == null) {
            // no rows laid out yet (the list was just filled or emptied): nothing is scrolled
            return 0;
        }
        // Estimates the scroll: it assumes every row before the first visible one is as tall as
        // the second child. With listTopOffset 739 and the first row's bottom at 639, position 0
        // gives 100 px.
        int position = layoutManager.findFirstVisibleItemPosition();
        int positionBottom = layoutManager.getDecoratedBottom(firstChild);
        if (recyclerView.getChildCount() > 2) {
            View secondChild = recyclerView.getChildAt(1);
            int secondHeight = secondChild.getHeight();
            return listTopOffset + position * secondHeight - positionBottom;
        } else if (recyclerView.getChildCount() > 1) {
            return listTopOffset  - positionBottom;
        } else {
            return 0;
        }
    }
    @Override
    public void onPlay() {
        VisitorListStats.reportListMoreClick(isOwner);
        // Stats are reported even when the list is empty; playback starts only with at least one
        // song, at index 0.
        if (items != null && items.size() > 0) {
            PlayerFacade.playList(items,0,true);
            ToolUtils.toPlayActivity(this);
        }
    }

    private MultiSelectSongListDialog selectDialog;

    @Override
    public void onSelect() {
        if (items != null && items.size() > 0) {
            // The dialog and its multi-select listener, whose callbacks are empty, are built once
            // and reused.
            if (selectDialog == null) {
                selectDialog = new MultiSelectSongListDialog(this);
                selectDialog.setMultiSelectListener(new MultiSelectSongListDialog.MultiSelectListener() {
                    @Override
                    public void multiSelectDeleteBack(ArrayList<Song> songList) {

                    }

                    @Override
                    public void multiSelectAddDJSonglistBack(ArrayList<Song> songList) {

                    }

                    @Override
                    public void multiSelectDownloadBack(ArrayList<Song> songList) {

                    }

                    @Override
                    public void multiSelectNextPlaylistBack(ArrayList<Song> songList) {

                    }
                });
            }
            // The lead-song listener is set again on each open, replacing the previous one.
            selectDialog.setLeadSongListener(new MultiSelectSongListDialog.LeadSongListener() {
                           @Override
                            public void onLeadSongChosen(ArrayList<Song> songs, boolean isSelectAll) {
                                // Removal sends 1 when everything was selected and 0 otherwise.
                                // The result arrives as code 2210, which closes the loading
                                // dialog.
                                if(songs != null && songs.size()!=0){
                                    showLoadingDialog();
                                    ((LeadDetailLoader)logic).removeLeadSongs(songs,isSelectAll?1:0);
                                }
                           }
                       });
            // The dialog always gets the current items list.
            selectDialog.setSourceInfo("leading_details", "");
            selectDialog.setSongs(items);
            selectDialog.show();
        }
    }

    @Override
    public void onAdd() {
            // Opens MyWorkActivity for the logged-in user's own id, not the viewed userId.
            VisitorListStats.reportListRefresh();
            Intent intent =new Intent(this, MyWorkActivity.class);
            intent.putExtra("com.dalvotix.client.type_home", 2);
            intent.putExtra(MyWorkActivity.ZP_TYPE, 4);
            intent.putExtra("ID",UserApi.getUserId());
            startActivity(intent);
    }

    @Override
    public void onCollect() {
        // Logged-out users are sent to login and no request is made.
        if (!MyApplication.getInstance().isLogin) {
            toLogin();
            return;
        }
        if (leadEntity != null) {
            showLoadingDialog();
            if (leadEntity != null) {
                // Collected entries are reported as a cancel, others as a collect; the request
                // sends 0 or 1 to match.
                VisitorListStats.reportListIndexClick(leadEntity.getPid(), leadEntity.isCollect() ? "取消收藏" : "收藏");
            }
            ((LeadDetailLoader)logic).collectLead(leadEntity,leadEntity.isCollect()?0:1);
        }
    }
    @Override
    public void onCallBack(Song song, int what) {
        // Each known code reports a tab-click stat with the song id and type; other codes are
        // ignored.
        switch (what) {
            case 1001://收藏到歌单
                VisitorListStats.reportListTabClick(isOwner,"收藏到歌单",String.valueOf(song.getId()),song.getStrType());
                break;
            case 1002://下载
                VisitorListStats.reportListTabClick(isOwner,"下载",String.valueOf(song.getId()),song.getStrType());
                break;
            case 1003://评论
                VisitorListStats.reportListTabClick(isOwner,"评论",String.valueOf(song.getId()),song.getStrType());
                break;
            case 1004://分享
                VisitorListStats.reportListTabClick(isOwner,"分享",String.valueOf(song.getId()),song.getStrType());
                break;
            case 1006://个人主页
                VisitorListStats.reportListTabClick(isOwner,"个人主页",String.valueOf(song.getId()),song.getStrType());
                break;
            case 1009://下一首播放
                VisitorListStats.reportListTabClick(isOwner,"下一首播放",String.valueOf(song.getId()),song.getStrType());
                break;
            case 1008://删除
                VisitorListStats.reportListTabClick(isOwner,"删除",String.valueOf(song.getId()),song.getStrType());
                break;
            default:
        }
    }

    private void showLoadingDialog(){
        // Each call makes a new non-cancelable dialog, so it closes only through
        // dismissLoadingDialog.
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
    }

    private void dismissLoadingDialog(){
        // Only the most recent dialog can be cancelled here.
        if(loadingDialog != null && loadingDialog.isShowing() ){
            loadingDialog.cancel();
        }
    }

    /**
     * 接收事件
     */
    public void onEventMainThread(LeadEvent event){
        // Applies only when the event's entity equals the one shown; it then takes the event's
        // copy. The adapter is not notified here.
        if(event !=null && event.lead!=null && leadEntity!=null && leadEntity.equals(event.lead)){
            leadEntity = event.lead;
            ((LeadSongDetailAdapter)adapter).setLeadEntity(leadEntity);
            loadCover();
            updatePlayAllText();
        }
    }

    /**
     * 接收 SongPositionEvent
     */
    public void onEventMainThread(SongPositionEvent event){
        if(items.size()>0){
            int index = items.indexOf(event.song);
            if(index >=0){
                // Only positions -1 and -2 remove the song; other positions leave the list
                // unchanged.
                if(event.position == -2 || event.position ==-1){
                    items.remove(index);
                    if(items.size()==0){
                        showNoData();
                    }
                    //更新主打歌数量
                    if(leadEntity != null){
                        // Each removal lowers the song count by one and posts the entity so other
                        // screens follow.
                        int total = leadEntity.getSong_num()-1;
                        leadEntity.setSong_num(total);
                        EventBus.getDefault().post(new LeadEvent(leadEntity));
                    }
                    ((LeadSongDetailAdapter)adapter).notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * 接收SongListEvent
     */
    public void onEventMainThread(SongListEvent event){
        // An empty list adopts all event songs and adds their number to the song count.
        if(items.size()<=0){
            items.addAll(event.songs);
            hideLoadingState();
            //更新主打歌数量
            if(leadEntity != null){
                int total = leadEntity.getSong_num()+event.songs.size();
                leadEntity.setSong_num(total);
                EventBus.getDefault().post(new LeadEvent(leadEntity));
            }
        }else{
            int changeCount = 0;
            // Otherwise each event song is matched by equality. A match flagged main song keeps
            // its place, a match without the flag is removed (count -1), and a song not in the
            // list goes to the front (count +1). With [A,B] and an event [A main, B not, C], B
            // goes, C is added and the count is unchanged.
            for (int i = 0; i<event.songs.size();i++){
                int index = items.indexOf(event.songs.get(i));
                if(index>=0){
                    if(event.songs.get(i).isMainSong()){
                        ((Song) items.get(index)).setMainSong(event.songs.get(i).isMainSong());
                    }else{
                        items.remove(index);
                        changeCount--;
                        if(items.size()==0){
                            showNoData();
                        }
                    }
                }else{
                    changeCount++;
                    items.add(0,event.songs.get(i));
                }
            }
            //更新主打歌数量
            if(leadEntity != null){
                int total = leadEntity.getSong_num()+changeCount;
                leadEntity.setSong_num(total);
                EventBus.getDefault().post(new LeadEvent(leadEntity));
            }
        }

        // The refresh is posted through runOnUiThread even though this handler is the main-thread
        // variant.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((LeadSongDetailAdapter)adapter).notifyDataSetChanged();
            }
        });
    }
}
