/*
 * Shows an album's detail screen: it takes a string id, an int id and possibly a ready album from
 * the launching Intent. When no album arrived, it fetches one through AlbumDetailRequest, and the
 * result comes back in onLogicCallback. Once album is set, showAlbumContent fills the header
 * through setHead and puts one AlbumSongsFragment in the pager. The play-all, batch-select and
 * scroll handling all read the fragment at index 0. Collecting is shown at once in the UI and
 * rolled back if the request fails. The code expects initClass and findViews to have run before
 * initViews and addListeners, because those use the lists and views they set up.
 */
package com.dalvotix.client.album;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.jalratia.wsing.base.SingBaseSupportFragment;
import com.jalratia.wsing.base.contract.ContextProvider;
import com.zaltatro.common.player.PlayerController;
import com.zaltatro.common.report.ReportHelper;
import com.zaltatro.common.widget.ScrollableLayout;
import com.zaltatro.common.widget.SwipeRefreshViewPager;
import com.dalvotix.client.R;
import com.dalvotix.client.album.b.AlbumExtra;
import com.dalvotix.client.album.b.AlbumInfo;
import com.dalvotix.client.album.c.AlbumDetailRequest;
import com.dalvotix.client.api.AlbumApi;
import com.dalvotix.client.dialog.MultiSelectSongListDialog;
import com.dalvotix.client.live.util.HonorPicLoader;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.model.User;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.myhome.ui.adapter.FragmentListPagerAdapter;
import com.dalvotix.client.mv.ui.MoreActionPopup;
import com.dalvotix.client.ums.UmsReporter;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.util.ErrViewUtil;
import com.dalvotix.client.util.StatusBarHelper;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.FrescoDraweeView;
import com.dalvotix.client.widget.LogoutDialog;

import java.util.ArrayList;

/**
 * 
 * 专辑详情页
 *
 */
public class AlbumDetailActivity extends SingBaseCompatActivity{
    /**
     * Null until it comes from the "entity" extra or from a successful load; most click handlers
     * return early while it is null.
     */
    private AlbumInfo album;
    /**
     * Created on the first call to showAlertDialog and reused afterwards, with only the title
     * changing.
     */
    private LogoutDialog dialog;
    /**
     * Read from the "albumId" extra with 0 as the default, and sent to loadDetail together with
     * stringId.
     */
    private int albumId;
    /**
     * Read from the "id" extra and may be null; getDetail sends "" in its place when it is null or
     * empty.
     */
    private String stringId;

    private FrameLayout topView;
    private RelativeLayout findFrontLayout;
    private LinearLayout loadingLayout;
    private LinearLayout commonTitleLayout;
    private FrescoDraweeView headImage;
    private ImageView coverImage;
    private TextView albumTitle;
    // 滚动部分
    private ScrollableLayout rootLayout;
    private LinearLayout titleLayout;
    private FrescoDraweeView albumImage;
    private FrescoDraweeView userIcon;
    private ImageView userV;
    private TextView userName;
    private TextView createTime;
    private TextView memoText;
    private RelativeLayout memoLayout;
    private LinearLayout collectionLayout;
    private LinearLayout commentLayout;
    private TextView collectionText;
    private ImageView collectImg;
    private TextView commentText;
    private View saleLayout;
    private TextView priceText;
    private TextView soldText;
    private View buyLayout;
    private TextView buyButton;
    /**
     * setHead makes this bar INVISIBLE, which keeps its space, while hidePlayLayout makes it GONE
     * and showPlayLayout shows it again.
     */
    private RelativeLayout topOnLayout;
    private ImageView playIcon;
    private TextView playName;
    private ImageView playSelect;
    private View playLine;
    private SwipeRefreshViewPager viewPager;
    /**
     * showAlbumContent appends to this list; the play, batch-select and scroll-provider code all
     * use get(0).
     */
    private ArrayList<AlbumSongsFragment> fragments;
    /**
     * Replaced with the first fragment's song list each time a play or batch-select handler runs.
     */
    private ArrayList<Song> songs;
    
    private View moreIv;

    // 错误处理
    private ErrViewUtil errViewUtil;
    /**
     * Created on the first call to showMorePopup and reused, so its report listener is attached
     * only once.
     */
    private MoreActionPopup popupMenu;
    /*批量下载、添加歌单*/
    private MultiSelectSongListDialog songsDialog;

    /**
     * Passes the work to createAlbumLogic; getDetail later casts the base logic to
     * AlbumDetailRequest, so that cast relies on the object made here.
     */
    @Override
    protected BaseLogic creatLogic() {
        return createAlbumLogic();
    }

    protected AlbumDetailRequest createAlbumLogic(){
        return new AlbumDetailRequest(TAG,this);
    }

    /**
     * An "entity" album in the extras makes beginAction skip the network load. The statistics
     * report is sent every time this method runs.
     */
    @Override
    protected void readIntentData(Intent data) {
        readPlayIntentData();
        stringId = data.getStringExtra("id");
        albumId = data.getIntExtra("albumId",0);
        album = (AlbumInfo) data.getSerializableExtra("entity");
        AlbumDetailStatistics.reportAlbumDetails();
    }
    
    @Override
    protected int createContetntView() {
        return R.layout.activity_album_detail;
    }

    @Override
    protected boolean setIsFragment() {
        return false;
    }

    @Override
    protected boolean setNeedObserver() {
        return false;
    }

    /**
     * Both lists must exist before initViews calls showAlbumContent, which appends to fragments.
     */
    @Override
    protected void initClass() {
        fragments = new ArrayList<AlbumSongsFragment>();
        songs = new ArrayList<Song>();
    }

    @Override
    protected void findViews() {
        findLayerViews();
        bindViews();
    }

    /**
     * Every view is looked up by its id in activity_album_detail. The later methods use these
     * fields without null checks, so each id must be present in that layout.
     */
    private void bindViews(){
        topView = (FrameLayout) findViewById(R.id.id_stickynavlayout_topview);
        headImage = (FrescoDraweeView) findViewById(R.id.iv_head);
        coverImage = (ImageView) findViewById(R.id.coverIv);
        albumTitle = (TextView) findViewById(R.id.album_title_tv);
        findFrontLayout = (RelativeLayout) findViewById(R.id.rl_find_front);
        loadingLayout = (LinearLayout) findViewById(R.id.loadingLayout);
        commonTitleLayout = (LinearLayout) findViewById(R.id.client_common_title_layout);
        rootLayout = (ScrollableLayout) findViewById(R.id.sl_root);
        titleLayout = (LinearLayout) findViewById(R.id.title_layout);
        albumImage = (FrescoDraweeView) findViewById(R.id.album_img);
        userIcon = (FrescoDraweeView) findViewById(R.id.user_icon);
        userV = (ImageView) findViewById(R.id.user_v);
        collectImg = (ImageView) findViewById(R.id.collect_img);
        userName = (TextView) findViewById(R.id.tv_user_name);
        createTime = (TextView) findViewById(R.id.tv_create_time);
        memoText = (TextView) findViewById(R.id.tv_memo);
        memoLayout = (RelativeLayout) findViewById(R.id.tv_memo_layout);
        collectionLayout = (LinearLayout) findViewById(R.id.layout_collection);
        commentLayout = (LinearLayout) findViewById(R.id.layout_comment);
        collectionText = (TextView) findViewById(R.id.tv_collection);
        saleLayout = findViewById(R.id.sale_layout);
        commentText = (TextView) findViewById(R.id.tv_comment);
        priceText = (TextView) findViewById(R.id.tv_price);
        soldText = (TextView) findViewById(R.id.tv_saled);
        buyLayout = findViewById(R.id.layout_buy);
        buyButton = (TextView) findViewById(R.id.buy);
        topOnLayout = (RelativeLayout) findViewById(R.id.top_on);
        playIcon = (ImageView) findViewById(R.id.play_icon);
        playName = (TextView) findViewById(R.id.play_name);
        playSelect = (ImageView) findViewById(R.id.play_select);
        playLine = findViewById(R.id.play_line);
        viewPager = (SwipeRefreshViewPager) findViewById(R.id.viewpager);
        moreIv = findViewById(R.id.more_iv);
    }

    /**
     * When StatusBarHelper reports a translucent status bar, the header and the two overlay
     * layouts below it grow by the status-bar height. Then showAlbumContent draws the page at once
     * if the Intent supplied an album; otherwise it returns and beginAction loads the album.
     */
    @Override
    protected void initViews() {
        backButton.setVisibility(View.VISIBLE);
        StatusBarHelper.setTranslucentStatusBar(getApplicationContext(), getWindow(),
                findViewById(R.id.title),null);
        if (StatusBarHelper.isStatusBar()) {
        // The header height is 245dp in pixels plus the status bar. For example, at a density of
        // 2, 245dp is 490px, and with a 48px status bar the height is 538px.
        LinearLayout.LayoutParams topViewParams = new LinearLayout.LayoutParams(-1,
                DisplayUtil.dip2px(this, 245) + ToolUtils.getStatusBarHeight(this));
        findViewById(R.id.id_stickynavlayout_topview).setLayoutParams(topViewParams);

       // The top margin equals the header height computed above, so the find and loading layouts
       // begin exactly where the header ends.
       RelativeLayout.LayoutParams findLytPrmes=(RelativeLayout.LayoutParams)findFrontLayout.getLayoutParams();
       findLytPrmes.setMargins(0,DisplayUtil.dip2px(this, 245) + ToolUtils.getStatusBarHeight(this),0,0);
       findFrontLayout.setLayoutParams(findLytPrmes);

       RelativeLayout.LayoutParams loadingLytPrms=(RelativeLayout.LayoutParams)loadingLayout.getLayoutParams();
       loadingLytPrms.setMargins(0,DisplayUtil.dip2px(this, 245) + ToolUtils.getStatusBarHeight(this),0,0);
       loadingLayout.setLayoutParams(loadingLytPrms);
      }

        // Must be created here, because addListeners sets its error callback right away.
        errViewUtil = new ErrViewUtil(this);

        showAlbumContent();
    }

    @Override
    protected void addListeners() {
        // Opens the album owner's visitor page, and does nothing when the album or its user is
        // still missing.
        findViewById(R.id.user_info_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (album == null || album.getAlbumUser()==null) {
                    return;
                }
                ActivityUtils.toVisitorActivity((ContextProvider) AlbumDetailActivity.this, album.getAlbumUser().getId(),
                        (User) album.getAlbumUser());
            }
        });
        // All three retry callbacks do the same thing: with no network they only show a toast;
        // otherwise they request the detail again and show the content area with the loading
        // layout.
        errViewUtil.setErrCallback(new ErrViewUtil.ErrCallback() {
            @Override
            public void onNoWifiClick() {
                if(!ToolUtils.checkNetwork(AlbumDetailActivity.this)){
                    showToast(getString(R.string.err_no_net));
                    return;
                }
                getDetail();
                errViewUtil.showContent();
                loadingLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onNetOrServerErrClick() {
                if(!ToolUtils.checkNetwork(AlbumDetailActivity.this)){
                    showToast(getString(R.string.err_no_net));
                    return;
                }
                getDetail();
                errViewUtil.showContent();
                loadingLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onNoDataClick() {
                if(!ToolUtils.checkNetwork(AlbumDetailActivity.this)){
                    showToast(getString(R.string.err_no_net));
                    return;
                }
                getDetail();
                errViewUtil .showContent();
                loadingLayout.setVisibility(View.VISIBLE);
            }
        });
        // The buy button and the buy layout behave the same way. Status -1 shows the taken-down
        // alert; any other status reports the click and opens the buy screen with the album's ids
        // and cover.
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	if(album == null){
            		return;
            	}
                if (album.getStatus() == -1) {
                    showAlertDialog("专辑已下架");
                    return;
                }
                AlbumDetailStatistics.reportBuyClick();
                ActivityUtils.toBuyAlbumActivity(AlbumDetailActivity.this,album.getId(),album.getCover(),album.getAlbumId());
            }
        });
        buyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	if(album == null){
            		return;
            	}
                if (album.getStatus() == -1) {
                    showAlertDialog("专辑已下架");
                    return;
                }
                AlbumDetailStatistics.reportBuyClick();
                ActivityUtils.toBuyAlbumActivity(AlbumDetailActivity.this,album.getId(),album.getCover(),album.getAlbumId());
            }
        });
        // Collecting and uncollecting are shown before the server answers. The collect image's
        // selected state and the collect count change at once, and the failure callbacks undo
        // both.
        collectionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	if(album == null){
            		return;
            	}
        		if(album.getStatus() == -1){
        			showAlertDialog("专辑已下架");
        			return;
        		}
                if (!ToolUtils.checkNetwork(AlbumDetailActivity.this)) {
                    showToast(getString(R.string.err_no_net));
                    return;
                }

                // Turning the layout off stops quick repeat taps from sending overlapping
                // requests; the postDelayed below turns it back on.
                collectionLayout.setEnabled(false);
				// The selected state of the collect image decides which way the toggle goes:
				// selected means the album is collected, so this tap uncollects it.
				if (collectImg.isSelected()) {
				    AlbumApi.getInstance().uncollectAlbum(album, TAG, new AlbumApi.AlbumStateCallback() {
				        @Override
				        public void onSuccess(AlbumInfo albumInfo) {

				        }

				        @Override
				        public void onFail(AlbumInfo albumInfo, String message) {
                            // Undoes the optimistic uncollect by marking the image selected again
                            // and adding back the count removed below.
                            collectImg.setSelected(true);
                            album.setCollects(album.getCollects() + 1);
                            updateCollectionText();
                            showToast("取消收藏失败");
				        }
				    });

				    // The count never drops below zero: 0 stays 0, and 5 becomes 4.
				    album.setCollects(album.getCollects() == 0 ? 0 : album.getCollects() - 1);
                    collectImg.setSelected(false);
                    updateCollectionText();
				} else {
					AlbumDetailStatistics.reportCollectClick();
					AlbumApi.getInstance().collectAlbum(album, TAG, new AlbumApi.AlbumCallback() {
                        @Override
                        public void onSuccess(AlbumInfo albumInfo) {

                        }

                        @Override
                        public void onFail(AlbumInfo albumInfo, String message) {
                            collectImg.setSelected(false);
                            // Undoes the optimistic collect with the same zero floor used for
                            // uncollecting.
                            album.setCollects(album.getCollects() == 0 ? 0 : album.getCollects() - 1);
                            updateCollectionText();
                            showToast("收藏失败");
                        }
                    });

					collectImg.setSelected(true);
                    album.setCollects(album.getCollects() + 1);
                    updateCollectionText();
				}

                // Turns the layout back on after 500 ms, whether or not the request has finished.
                collectionLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        collectionLayout.setEnabled(true);
                    }
                }, 500);
            }
        });

        // Reports the click and opens the comment screen, passing the current album object.
        commentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlbumDetailStatistics.reportCommentClick();
                ActivityUtils.toAlbumCommendActivity(AlbumDetailActivity.this, album);
            }
        });

        // The album image and the memo layout both open AlbumMemoActivity, with the album in the
        // "album" extra.
        albumImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(album == null){
                	return;
                }
                Intent intent = new Intent(AlbumDetailActivity.this, AlbumMemoActivity.class);
                intent.putExtra("album", album);
                startActivity(intent);
            }
        });

        memoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	if(album == null){
            		return;
            	}
                Intent intent = new Intent(AlbumDetailActivity.this, AlbumMemoActivity.class);
                intent.putExtra("album",album);
                startActivity(intent);
            }
        });

        // Opens the multi-select dialog with the first fragment's songs. The dialog is built once,
        // then gets the current list each time it is shown; nothing happens when the list is empty
        // or null.
        playSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	if(album == null){
            		return;
            	}
        		if(album.getStatus() == -1){
        			showAlertDialog("专辑已下架");
        			return;
        		}
                if(fragments != null && fragments.size()>0){
                    songs = fragments.get(0).getSongList();
                    AlbumDetailStatistics.reportBatchOperation();
                    if (songs != null && songs.size() > 0) {
                        if (songsDialog == null) {
                            songsDialog = new MultiSelectSongListDialog(AlbumDetailActivity.this);
                            // Only the next-playlist and download callbacks report events, each
                            // sending the album id, the owner id, the create time, the tag and the
                            // recommend time.
                            songsDialog.setMultiSelectListener(new MultiSelectSongListDialog.MultiSelectListener() {
                                @Override
                                public void multiSelectAddDJSonglistBack(ArrayList<Song> songlist) {

                                }

                                @Override
                                public void multiSelectNextPlaylistBack(ArrayList<Song> songlist) {
                                    UmsReporter.getInstance().reportEventFiveB(AlbumDetailActivity.this.getApplicationContext(), album.getId(), String.valueOf(album.getAlbumUser().getId()), album.getCreateTime(), album.getTag(), album.getRecommendTime());
                                }

                                @Override
                                public void multiSelectDownloadBack(ArrayList<Song> songlist) {
                                    UmsReporter.getInstance().reportEventFive(AlbumDetailActivity.this.getApplicationContext(), album.getId(), String.valueOf(album.getAlbumUser().getId()), album.getCreateTime(), album.getTag(), album.getRecommendTime());
                                }

                                @Override
                                public void multiSelectDeleteBack(ArrayList<Song> songlist) {

                                }
                            });
                        }
                        songsDialog.setSongs(songs);
                        songsDialog.show();
                    }
                }
            }
        });

        // The play icon and the play name both start playing the first fragment's songs from index
        // 0, report the event and then open the player screen.
        playIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	if(album == null){
            		return;
            	}
        		if(album.getStatus() == -1){
        			showAlertDialog("专辑已下架");
        			return;
        		}
                if(fragments != null && fragments.size()>0){
                    songs = fragments.get(0).getSongList();
                    AlbumDetailStatistics.reportPlayAllClick();
                    PlayerController.playSongList(songs, 0, true);
                    UmsReporter.getInstance().reportEventFiveB(AlbumDetailActivity.this.getApplicationContext(), album.getId(), String.valueOf(album.getAlbumUser().getId()), album.getCreateTime(), album.getTag(), album.getRecommendTime());
                    ToolUtils.toPlayActivity(AlbumDetailActivity.this);
                }
            }
        });

        playName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	if(album == null){
            		return;
            	}
        		if(album.getStatus() == -1){
        			showAlertDialog("专辑已下架");
        			return;
        		}
                if(fragments != null && fragments.size()>0){
                    songs = fragments.get(0).getSongList();
                    AlbumDetailStatistics.reportPlayAllClick();
                    PlayerController.playSongList(songs, 0, true);
                    UmsReporter.getInstance().reportEventFiveB(AlbumDetailActivity.this.getApplicationContext(), album.getId(), String.valueOf(album.getAlbumUser().getId()), album.getCreateTime(), album.getTag(), album.getRecommendTime());
                    ToolUtils.toPlayActivity(AlbumDetailActivity.this);
                }
            }
        });

        moreIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMorePopup(v);
            }
        });
    }

    /**
     * The popup is built and given its background only once. Its report action sends the album id
     * and the owner id, or 0 when the album has no user.
     */
    private void showMorePopup(View anchor) {
        if (popupMenu == null) {
            popupMenu = new MoreActionPopup(getContext());
            popupMenu.update();
            popupMenu.setContentBackground(R.drawable.shape_round_visitor_more_bg);
            popupMenu.setOnReportListener(new MoreActionPopup.OnReportListener() {
                @Override
                public void onReport() {
                    ReportHelper.report(AlbumDetailActivity.this, album.getId(), album.getAlbumUser()!=null?album.getAlbumUser().getId():0, ReportHelper.TYPE_ALBUM);
                }
            });
        }
        popupMenu.showAsDropDown(anchor);
    }

    /**
     * Loads only while album is null. So onEventMainThread triggers a reload only if no album has
     * been set yet, and does nothing once one is shown.
     */
    @Override
    protected void beginAction() {
        if(album == null){
            getDetail();
        }
    }
    
    
    /**
     * With no network it hides the loading layout and shows the no-wifi view without sending a
     * request. Otherwise it shows loading over the content and asks AlbumDetailRequest for the
     * album by string id and int id.
     */
    public void getDetail() {
        if (!ToolUtils.checkNetwork(this)) {
            loadingLayout.setVisibility(View.GONE);
            errViewUtil.showNoWifi();
            return;
        }
        loadingLayout.setVisibility(View.VISIBLE);
        errViewUtil.showContent();
        ((AlbumDetailRequest)logic).loadDetail(TextUtils.isEmpty(stringId) ? "" : stringId, albumId);
    }


    /**
     * The loading layout is hidden for every callback type. Type 1 carries the AlbumInfo and
     * redraws the page, type 2 shows the server-error view with the message, and type 3 shows the
     * message in the alert dialog.
     */
    @Override
    public void onLogicCallback(LogicResult result, int type) {
        loadingLayout.setVisibility(View.GONE);
        switch (type) {
            case 1:
                errViewUtil.showContent();
                album = (AlbumInfo) result.getReturnObject();
                showAlbumContent();
                break;
            case 2:
                errViewUtil.showServerErr(result.getMessage());
                break;
            case 3:
                showAlertDialog(result.getMessage());
                break;
            default:
                break;
        }
    }


    /**
     * The dialog's buttons are set up only when it is first created; later calls change just the
     * title before showing it.
     */
    private void showAlertDialog(String title){
        if(dialog==null){
            dialog=new LogoutDialog(this);
            dialog.hideButtons(true).setExitButtonText("我知道了");
        }
        dialog.setTitle(title);
        dialog.show();
    }


    /**
     * Returns while album is null. Each call adds one more AlbumSongsFragment, builds a new pager
     * adapter over the whole list and points the scroll helper at index 0, which is always the
     * first fragment ever added.
     */
    private void showAlbumContent(){
        if(album==null){
            return;
        }
        loadingLayout.setVisibility(View.GONE);

        setHead();

        AlbumSongsFragment albumSongsFragment = new AlbumSongsFragment();
        Bundle bundle = new Bundle();
        // Copies this screen's play page and source into the fragment's arguments, next to the
        // serialized album.
        SingBaseSupportFragment.putPlayArgs(bundle, getPlayPage(), getPlaySource());
        bundle.putSerializable("album", album);
        albumSongsFragment.setArguments(bundle);
        fragments.add(albumSongsFragment);

        viewPager.setAdapter(new FragmentListPagerAdapter<>(getSupportFragmentManager(), fragments));
        rootLayout.getHelper().setProvider(fragments.get(0));
    }

    /**
     * Assumes album is not null. It fills the header from album: the more button is hidden when
     * the album belongs to the logged-in user, and the sale layout appears only for status 1 or 2.
     */
    public void setHead(){
        topOnLayout.setVisibility(View.INVISIBLE);

        if(album.getAlbumUser()!=null && album.getAlbumUser().getId() == UserApi.getUserId()) {
            moreIv.setVisibility(View.GONE);
        } else {
            moreIv.setVisibility(View.VISIBLE);
        }

        if(album.getStatus() == 1 || album.getStatus() == 2){
            saleLayout.setVisibility(View.VISIBLE);
        } else {
            saleLayout.setVisibility(View.GONE);
        }

        titleView.setText("专辑");

        albumTitle.setText(album.getTitle());
        headImage.loadResizedImage(album.getCover(),50);

        albumImage.setImageURI(album.getCover());

        // Unlike the guarded click handlers, this block reads album.getAlbumUser() directly, so it
        // expects a user to be present.
        userIcon.setImageURI(album.getAlbumUser().getPhoto());

        HonorPicLoader.loadHonorPic(album.getAlbumUser().getBigv(), userV);

        userName.setText(album.getAlbumUser().getName());

        // Uses the release time when kind is 1 and the create time in every other case.
        createTime.setText("发布：" + (album.getKind() == 1?album.getReleaseTime():album.getCreateTime()));

        // Falls back to a fixed no-memo text when the memo is null or empty.
        memoText.setText("简介: " + (TextUtils.isEmpty(album.getMemo()) ? "暂无简介" : album.getMemo()));

        collectImg.setSelected(album.isCollected());
        updateCollectionText();

        // A comment count of 0 shows the plain label instead of the number.
        commentText.setText(album.getCommentCount() == 0 ? "评论" : String.valueOf(album.getCommentCount()));

        priceText.setText("数字专辑销售中 ¥"+ ToolUtils.subZeroAndDot(String.valueOf(album.getPrice()))+"/张");

        // isShowSaleAmount chooses between the sale amount text and the sale count text.
        if (album.isShowSaleAmount()) {
            soldText.setText(album.getSaleAmountText());
        } else {
            soldText.setText(album.getSaleCountText());
        }

        playName.setText("全部播放(共"+album.getTotal()+"首)");
    }

    /**
     * Uses GONE, so the bar gives up its space, unlike the INVISIBLE state that setHead sets.
     */
    public void hidePlayLayout(){
        topOnLayout.setVisibility(View.GONE);
    }

    public void showPlayLayout(){
        topOnLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Used both by the optimistic collect update and by its rollback, so the label always matches
     * the current count: 0 shows the plain label, any other count shows the number.
     */
    private void updateCollectionText() {
        collectionText.setText(album.getCollects() == 0 ? "收藏" : String.valueOf(album.getCollects()));
    }

    /**
     * The event's contents are not read; receiving the event just runs beginAction.
     */
    public void onEventMainThread(final AlbumExtra event){
        beginAction();
    }
}
