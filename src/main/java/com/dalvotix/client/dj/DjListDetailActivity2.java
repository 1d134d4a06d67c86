/*
 * Shows the detail screen of one song list: a header with cover, title, description, creator and
 * collect button, above a two-page pager that holds the songs and the comments. The list arrives
 * through the intent and is drawn at once by updateDetail. It is then reloaded through the
 * SongListSongsPresenter held in logic, and each result returns to onLogicCallback, keyed by task
 * code, which replaces songList, builds the pager fragments and redraws the header. Collect state
 * is fetched separately and kept in collectState, which decides what the collect button does. The
 * cover's dominant color is computed on a worker thread from a small copy of the image, then
 * applied to the header on the UI thread.
 */
package com.dalvotix.client.dj;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.TDataListFragment;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.zaltatro.common.report.ReportHelper;
import com.zaltatro.common.share.ShareDialog;
import com.zaltatro.common.share3.ShareCancel;
import com.zaltatro.common.share3.ShareCompleteInfo;
import com.zaltatro.common.share3.ShareError;
import com.zaltatro.common.share3.ShareListener;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.common.widget.NewScrollableLayout;
import com.zaltatro.common.widget.ScrollableViewHelper;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.UmengEventReporter;
import com.dalvotix.client.album.AlbumMemoActivity;
import com.dalvotix.client.database.DjSongListCache;
import com.dalvotix.client.dj.entity.CollectDJEvent;
import com.dalvotix.client.dj.entity.DJEvent;
import com.dalvotix.client.dj.entity.DJSongList;
import com.dalvotix.client.dj.entity.UpdateDjCount;
import com.dalvotix.client.dj.fragment.DJCommentFragment;
import com.dalvotix.client.dj.fragment.DJDetailsListFragment;
import com.dalvotix.client.dj.request.SongListSongsPresenter;
import com.dalvotix.client.farm.util.PaletteUtils;
import com.dalvotix.client.find.release.event.DynamicHolder;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.live.util.HonorPicLoader;
import com.dalvotix.client.login.LoginPanel;
import com.dalvotix.client.musicbox.input.CommentInputBar;
import com.dalvotix.client.mv.ui.MoreActionPopup;
import com.dalvotix.client.myhome.ui.adapter.FragmentListPagerAdapter;
import com.dalvotix.client.myhome.visitor.VisitorActivity;
import com.dalvotix.client.myhome.visitor.stats.VisitorHomeStats;
import com.dalvotix.client.reply.BaseCommentActivity;
import com.dalvotix.client.ums.UmsReporter;
import com.dalvotix.client.util.ColorUtil;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.util.FrescoUtil;
import com.dalvotix.client.util.NoDataViewUtils;
import com.dalvotix.client.util.StatusBarHelper;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.BoldTextView;
import com.dalvotix.client.widget.FrescoDraweeView;
import com.dalvotix.client.widget.LogoutDialog;
import com.dalvotix.client.widget.MoveCursorForALL;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

import javax.annotation.Nullable;

/**
 * Registers itself as the share dialog's listener; only onStart does any work, turning channel
 * codes into statistics reports.
 */
public class DjListDetailActivity2 extends BaseCommentActivity implements ShareListener {
    /**
     * readIntentData reads the song list from DJSONGLIST_BUNDLE_DATA, so a caller must put a
     * serializable DJSongList under this key.
     */
    public static final String DJSONGLIST_BUNDLE_DATA = "djsonglist_bundle_data";
    public static final String DJSONGLIST_BUNDLE_TYPE = "djsonglist_bundle_type";
    public static final String DJSONGLIST_BUNDLE_TYPE_ALBUM = "djsonglist_bundle_type_album";
    public static final int BACK_TO_SONGLIST_DETAIL = 100;
    /**
     * Request codes for child screens; onActivityResult acts on the first two, and only when the
     * child returns RESULT_OK.
     */
    public static final int INTENT_REQUEST_COMPLETE_SONGLIST = 1;
    public static final int INTENT_REQUEST_CODE_ADD_SONG = 2;
    public static final int INTENT_REQUEST_CODE_SORT_SONG = 3;
    /**
     * NETWORK and SERVER are compared with result.getArg2() in the failure branch of
     * onLogicCallback to pick which error view is shown.
     */
    public static final int NETWORK = 2;
    public static final int SERVER = 3;
    /**
     * 歌单信息
     */
    private DJSongList songList;
    /**
     * 是否是自己的歌单
     */
    private boolean isSelf;
    /**
     * 是否收藏
     * 1 已收藏
     * 2 未收藏
     */
    private int collectState;

    private LinearLayout editLayout, collectLayout;
    private FrescoDraweeView coverImage, headImage, userIcon;
    private BoldTextView userName, djTitleTab, commentTab;
    private ImageView collectIcon, moreButton, moreButton2, userVIcon, listenIcon;
    private TextView collectText, titleText, commentCountText, listenCountText, describeText, collectCountText, djCountText, gradeText;
    private View loadingRoot, commentsView, frontImage;
    private MoveCursorForALL moveCursor;
    private ViewPager viewPager;
    /**
     * fragments and scrollHelpers are filled together by initFragments, songs at index 0 and
     * comments at index 1, so a pager position picks the scroll provider with the same index.
     */
    private ArrayList<TDataListFragment> fragments;
    private ArrayList<ScrollableViewHelper.ScrollableViewProvider> scrollHelpers;
    private NoDataViewUtils noDataHelper;
    private NewScrollableLayout scrollLayout;
    private RelativeLayout djTabLayout, commentTabLayout;
    private MoreActionPopup moreMenu;
    /**
     * Sized cover URL that was last loaded; updateDetail compares the new photo URL against it so
     * the same cover is not fetched and color-sampled again.
     */
    private String coverUrl;
    private LinearLayout centerLayout;
    /**
     * Built on the first uncollect tap and reused on later taps.
     */
    private LogoutDialog collectDialog;
    /**
     * Stays null until the first successful detail load builds the pager; sendSoftInputStatus
     * checks for that.
     */
    private DJCommentFragment commentFragment;

    /**
     * Every call site casts logic to SongListSongsPresenter, so this must keep returning that
     * type.
     */
    @Override
    protected BaseLogic creatLogic() {
        return loginOneKey();
    }

    ;

    protected SongListSongsPresenter loginOneKey() {
        return new SongListSongsPresenter(TAG, this);
    }

    ;

    @Override
    protected int createContetntView() {
        return R.layout.activity_dj_details;
    }

    @Override
    protected void readIntentData(Intent intent) {
        // If the extra is missing, songList is null: updateDetail then returns at once and
        // loadData sends no detail request. A missing "isSelf" means false, so the screen is
        // treated as someone else's list.
        songList = (DJSongList) intent.getSerializableExtra(DJSONGLIST_BUNDLE_DATA);
        isSelf = intent.getBooleanExtra("isSelf", false);
    }

    @Override
    protected void initClass() {
        // Both lists must exist before the page listener and initFragments read them.
        fragments = new ArrayList<>();
        scrollHelpers = new ArrayList<>();
    }

    @Override
    protected void findViews() {
        findLayerViews();

        titleText = findViewById(R.id.dj_title);
        describeText = findViewById(R.id.dj_describe);
        coverImage = findViewById(R.id.dj_icon);
        listenIcon = findViewById(R.id.dj_listen_iv);
        listenCountText = findViewById(R.id.dj_listen_count);
        collectCountText = findViewById(R.id.dj_collection_count);

        centerLayout = findViewById(R.id.dj_center_layout);
        userIcon = findViewById(R.id.dj_detail_user_icon);
        userVIcon = findViewById(R.id.dj_user_v);
        userName = findViewById(R.id.dj_detail_user_name);
        editLayout = findViewById(R.id.editLayout);
        collectLayout = findViewById(R.id.dj_collection_layout);
        collectIcon = findViewById(R.id.dj_collection_iv);
        collectText = findViewById(R.id.dj_collection_tv);
        gradeText = findViewById(R.id.gradeIv);

        headImage = findViewById(R.id.iv_head);
        frontImage = findViewById(R.id.image_front);

        scrollLayout = findViewById(R.id.scrollableLayout);
        viewPager = findViewById(R.id.viewPager);
        moreButton = findViewById(R.id.more_iv);
        moreButton2 = findViewById(R.id.more_iv2);
        loadingRoot = findViewById(R.id.loading_root);

        commentsView = findViewById(R.id.comments_view);

        djTitleTab = findViewById(R.id.title_dj);
        djCountText = findViewById(R.id.title_dj_count);
        commentTab = findViewById(R.id.title_comment);
        commentCountText = findViewById(R.id.title_comment_count);
        moveCursor = findViewById(R.id.mc);
        djTabLayout = findViewById(R.id.title_dj_layout);
        commentTabLayout = findViewById(R.id.title_comment_layout);
    }

    @Override
    protected void OnLoginSuccess() {
        super.OnLoginSuccess();
        requestCollectState();
    }

    @Override
    protected void initViews() {
        super.initViews();
        findLayerViews();
        backButton.setImageResource(R.drawable.lefmore_666666_icon);
        int color = SkinManager.getInstance().getInteger(R.color.b_color_t4);
        backButton.setColorFilter(color);
        StatusBarHelper.setTranslucentStatusBar(this, getWindow(), null, findViewById(R.id.comments_view));
        moreButton.setImageResource(R.drawable.visitor_share_6990);
        backButton.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.INVISIBLE);
        // Own list: the edit button replaces the collect button. For someone else's list, guests
        // see the collect button at once; for a logged-in viewer it keeps the layout's own
        // visibility until a collect result calls updateCollectState, which makes it visible.
        if (isSelf) {
            editLayout.setVisibility(View.VISIBLE);
            collectLayout.setVisibility(View.GONE);
        } else {
            if (!MyApplication.getInstance().isLogin) {
                collectLayout.setVisibility(View.VISIBLE);
            }
        }
        // The menu that offers reporting is shown only on other users' lists.
        moreButton2.setVisibility(isSelf ? View.GONE : View.VISIBLE);
        CommentInputBar.applyCommentStyle(commentsView);
    }

    @Override
    protected void addListeners() {
        // Retry from any error view reruns loadData; loadData calls noDataHelper, so this helper
        // must exist before beginAction runs.
        noDataHelper = new NoDataViewUtils(DjListDetailActivity2.this, new NoDataViewUtils.RequestDataCallBack() {
            @Override
            public void requestData() {
                loadData();
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The cursor follows the swipe fraction; at position 0 with offset 0.5 it sits
                // halfway between the two tabs.
                moveCursor.updateCursorPosition(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                // Points the collapsing header at the scrollable view of the page now shown, so
                // header scrolling follows the visible list.
                scrollLayout.getHelper().setProvider(scrollHelpers.get(position));
                // On the comments page the input bar is shown and the comment tab grows to 18dp in
                // color t1, while the song tab drops to 16dp in t3; page 0 does the reverse and
                // hides the bar.
                if (position == 1) {
                    VisitorHomeStats.exposePlaylist();
                    commentsView.setVisibility(View.VISIBLE);
                    // commentFragment is created together with the adapter in initFragments, so it
                    // is set whenever page 1 can be selected.
                    commentFragment.showCommentMenu(commentsView);
                    djTitleTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                    djTitleTab.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_t3));
                    djCountText.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_t3));
                    commentTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                    commentTab.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_t1));
                    commentCountText.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_t1));
                    if (isSelf) {
                        DJStatistics.reportClick20068(songList.getId());
                    } else {
                        DJStatistics.reportClick20046(songList.getId());
                    }
                } else if (position == 0) {
                    commentsView.setVisibility(View.GONE);
                    commentTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                    commentTab.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_t3));
                    commentCountText.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_t3));

                    djTitleTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                    djTitleTab.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_t1));
                    djCountText.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_t1));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        moreButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // Sharing needs a connection and a creator with a name; without a connection a
                // toast is shown, and without a creator name the tap does nothing.
                if (!ToolUtils.checkNetwork(MyApplication.getContext())) {
                    ToolUtils.showToast(MyApplication.getContext(), R.string.err_no_net);
                    return;
                }
                if (songList.getCreator() == null || songList.getCreator().getName() == null) return;
                UmengEventReporter.reportMusicSheetShareV650();
                DJStatisticsUtils.noopReportI();
                ShareDialog dialog = new ShareDialog(DjListDetailActivity2.this, songList, -1);
                dialog.setShareListener(DjListDetailActivity2.this);
                dialog.show();
            }
        });

        moreButton2.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                showMoreMenu(view);
            }
        });
        collectLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // For a guest, requireLogin returning true ends the tap. If it returns false the
                // code goes on, but collectState is still 0 when no collect check has returned, so
                // neither branch below runs.
                if (!MyApplication.getInstance().isLogin) {
                    // 游客
                    boolean isFinishing = LoginPanel.requireLogin(DjListDetailActivity2.this);
                    if (isFinishing) return;
                }
                if (songList != null) {
                    // A collected list asks for confirmation before cancelling; an uncollected one
                    // is collected at once, and each outcome comes back through onLogicCallback.
                    if (collectState == 1) {
                        //取消标识
                        if (collectDialog == null) {
                            collectDialog = new LogoutDialog(DjListDetailActivity2.this);
                            collectDialog.setTitle("确定不再收藏此歌单？");
                        }
                        // The listener is set again on every tap, so the confirm button uses the
                        // id of the songList that is current at that time.
                        collectDialog.setConfirmListener(new LogoutDialog.ConfirmListener() {
                            @Override
                            public void rightClick() {
                                DJStatistics.reportClick20034("取消收藏");
                                // 取消收藏
                                ((SongListSongsPresenter) logic).cancelCollect(songList.getId());
                            }
                        });
                        collectDialog.show();
                    } else if (collectState == 2) {
                        DJStatistics.reportClick20034("收藏");
                        //收藏标识
                        ((SongListSongsPresenter) logic).collect(songList.getId());
                    }
                }
            }
        });
        // Uses a 1000 ms debounce; returning RESULT_OK from the edit screen reloads the page
        // through onActivityResult.
        editLayout.setOnClickListener(new DebouncedClickListener(1000) {
            @Override
            public void onDebouncedClick(View v) {

                if (isSelf) {
                    DJStatistics.reportClick20050();
                    Intent intent = new Intent(DjListDetailActivity2.this, DjCompleteActivity.class);
                    intent.putExtra("complete", songList);
                    intent.putExtra("isSelf", isSelf);
                    startActivityForResult(intent, INTENT_REQUEST_COMPLETE_SONGLIST);
                }
            }
        });

        // The owner's view opens for a result so that changes saved there reload this page; other
        // viewers only open it to read.
        titleText.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (songList != null) {
                    Intent intent = new Intent(DjListDetailActivity2.this, AlbumMemoActivity.class);
                    intent.putExtra("complete", songList);
                    intent.putExtra("isSelf", isSelf);
                    if (isSelf) {
                        startActivityForResult(intent, INTENT_REQUEST_COMPLETE_SONGLIST);
                    } else {
                        startActivity(intent);
                    }
                }
            }
        });
        // The description and the cover forward to the title's click, so all three open the same
        // page with the same result handling.
        describeText.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                titleText.performClick();
            }
        });
        coverImage.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                titleText.performClick();
            }
        });
        scrollLayout.setOnScrollListener(new NewScrollableLayout.ScrollListener() {
            @Override
            public void onScrollChanged(int currentY, int maxY, int moveY) {
                KGLog.d(TAG, String.format("currentY:%s  maxY:%s  moveY:%s   ", currentY, maxY, moveY));
                // The toolbar title appears once the header has scrolled past the title's height.
                // For example, with a 99 px title it shows at currentY 120 and hides again at 80;
                // the visibility checks avoid setting it on every scroll event.
                if (currentY >= titleText.getHeight() && titleView.getVisibility() == View.INVISIBLE) {
                    titleView.setVisibility(View.VISIBLE);
                } else if (currentY < titleText.getHeight() && titleView.getVisibility() == View.VISIBLE) {
                    titleView.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onScrollFling(MotionEvent ev, int currentY, int maxY, int moveY) {

            }
        });
        userIcon.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                // openVisitorPage checks the creator itself; the statistics click is reported even
                // when no page opens.
                openVisitorPage();
                if (isSelf) {
                    DJStatistics.reportClick20051();
                } else {
                    DJStatistics.reportClick20035();
                }
            }
        });
        userName.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                userIcon.performClick();
            }
        });
        commentTabLayout.setOnClickListener(new DebouncedClickListener(1000) {
            @Override
            public void onDebouncedClick(View view) {
                viewPager.setCurrentItem(1);
            }
        });
        djTabLayout.setOnClickListener(new DebouncedClickListener(1000) {
            @Override
            public void onDebouncedClick(View view) {
                viewPager.setCurrentItem(0);
            }
        });

    }

    private void showMoreMenu(View view) {
        // Built once on first use; the report handler reads songList when it fires, so it reports
        // the list from the latest load, using creator id 0 when there is no creator.
        if (moreMenu == null) {
            moreMenu = new MoreActionPopup(getContext());
            moreMenu.update();
            moreMenu.setContentBackground(R.drawable.shape_round_visitor_more_bg);
            moreMenu.setOnReportListener(new MoreActionPopup.OnReportListener() {
                @Override
                public void onReport() {
                    if (songList != null) {
                        ReportHelper.report(DjListDetailActivity2.this, songList.getId(), songList.getCreator() != null ? songList.getCreator().getId() : 0,
                                ReportHelper.TYPE_SONG_LIST);
                    }
                }
            });
        }
        moreMenu.showAsDropDown(view);
    }

    @Override
    protected void onBackClick() {
        super.onBackClick();
        // The statistics event is reported after the base class has handled the back action.
        if (isSelf) {
            DJStatistics.reportClick20048();
        } else {
            DJStatistics.reportClick20032();
        }
    }

    @Override
    protected void beginAction() {
        // Draws the data passed in the intent at once, then requests fresh data that replaces it.
        updateDetail(songList);
        loadData();
    }

    @Override
    public void onLogicCallback(LogicResult result, int taskCode) {
        switch (taskCode) {
            // Detail loaded: the returned list replaces songList and is posted as a DJEvent for
            // other subscribers.
            case 2:
                // 获取歌单详情
                songList = (DJSongList) result.getReturnObject();
                EventBus.getDefault().post(new DJEvent(songList));
                // The play page is set only when the page or the source is missing.
                if (TextUtils.isEmpty(getPlayPage()) || TextUtils.isEmpty(getPlaySource())) {
                    setPlayPage(buildPrePath());
                }
                // The pager is built only on the first success; later reloads only redraw the
                // header.
                initFragments(songList);
                updateDetail(songList);
                if (songList != null && songList.getCreator() != null) {
                    if (isSelf) {
                        DJStatistics.reportExposure20047(songList.getId(), String.valueOf(songList.getCreator().getId()));
                    } else {
                        DJStatistics.reportExposure20031(songList.getId(), String.valueOf(songList.getCreator().getId()));
                    }
                }
                // Hides the loading view and shows the pager in its place.
                loadingRoot.setVisibility(View.GONE);
                noDataHelper.showContent(viewPager);
                break;
            case 1:
            // Failure. With arg1 equal to 1 the whole page shows an error in loadingRoot: a server
            // error for arg2 3; for arg2 2 a net error or a no-network view, chosen by the
            // connection state at this moment; otherwise a no-data view with the message. Any
            // other arg1 only shows a toast and leaves the page as it is.
            case 32503:
                if (result.getArg1() == 1) {
                    if (result.getArg2() == SERVER) {
                        noDataHelper.showServerError(loadingRoot);
                    } else if (result.getArg2() == NETWORK) {
                        if (ToolUtils.checkNetwork(this)) {
                            noDataHelper.showNetError(loadingRoot);
                        } else {
                            noDataHelper.showNoNet(loadingRoot);
                        }
                    } else {
                        noDataHelper.showNoData(loadingRoot, result.getMessage());
                    }
                } else {
                    showToast(result.getMessage());
                }
                break;
            // Collect succeeded: the event reports true, the collect count rises by one, and
            // UpdateDjCount for the creator plus CollectDJEvent with 1 are posted.
            case 3:
                UmsReporter.getInstance().reportEventFiveFlagB(MyApplication.getContext(),
                        songList.getId(),
                        String.valueOf(songList.getCreator().getId()),
                        songList.getCreateTime(),
                        songList.getLabelString(),
                        songList.getRecommandTime(),
                        true
                );
                // 收藏
                songList.setCollects(songList.getCollects() + 1);
                if (songList.getCreator() != null) {
                    EventBus.getDefault().post(new UpdateDjCount(songList.getCreator().getId()));
                }
                EventBus.getDefault().post(new CollectDJEvent(1, songList));
                songList.setIsCollected(1);
                collectState = 1;
                // taskCode is 3 here, so the second argument is false and the count line is
                // redrawn; a count of 41 becomes "42人已收藏".
                updateCollectState(true, taskCode == 11 ? true : false);
                break;
            // Cancel succeeded, the mirror of case 3: CollectDJEvent with 0, the count drops by
            // one and the event reports false.
            case 4:
                //取消收藏
                if (songList.getCreator() != null) {
                    EventBus.getDefault().post(new UpdateDjCount(songList.getCreator().getId()));
                }
                EventBus.getDefault().post(new CollectDJEvent(0, songList));
                songList.setCollects(songList.getCollects() - 1);
                UmsReporter.getInstance().reportEventFiveFlagB(MyApplication.getContext(),
                        songList.getId(),
                        String.valueOf(songList.getCreator().getId()),
                        songList.getCreateTime(),
                        songList.getLabelString(),
                        songList.getRecommandTime(),
                        false
                );
                songList.setIsCollected(2);
                collectState = 2;
                // taskCode is 4, so again false and the lowered count is redrawn.
                updateCollectState(false, taskCode == 12 ? true : false);
                break;
            // Results of the collect check: 11 marks the list collected and 12 not collected. Only
            // the state and style change; the second argument is true, so the count text written
            // by updateDetail is kept.
            case 11:// 已收藏
                songList.setIsCollected(1);
                collectState = 1;
                updateCollectState(true, taskCode == 11 ? true : false);
                break;
            case 12: // 未收藏
                songList.setIsCollected(2);
                collectState = 2;
                updateCollectState(false, taskCode == 12 ? true : false);
                break;
        }
    }

    private void loadData() {
        // Shows the loading view first. The detail request is sent only when a list is known; the
        // collect check is attempted either way.
        noDataHelper.showContent(loadingRoot);
        if (songList != null) {
            ((SongListSongsPresenter) logic).loadSongList(songList.getId(), false, false);
        }
        requestCollectState();
    }

    private void requestCollectState() {
        // Checked only for another user's list with a logged-in viewer; own lists and guests are
        // never queried, so for them collectState stays 0.
        if (!isSelf && MyApplication.getInstance().isLogin && songList != null) {
            // 非自己歌单
            ((SongListSongsPresenter) logic).checkCollect(songList.getId());
        }
    }

    private void updateDetail(DJSongList djSongList) {
        if (djSongList == null) return;
        resetCountText(djCountText, djSongList.getSongCount());
        resetCountText(commentCountText, djSongList.getComments());

        // Width available to the title: screen width minus both side margins, for example 1080 −
        // 48 − 48 = 984 px.
        int maxWidth = ToolUtils.getWidth(this) - getResources().getDimensionPixelOffset(R.dimen.b_size_left_margin) - getResources().getDimensionPixelOffset(R.dimen.b_size_right_margin);
        if(djSongList.getName()==null){
            return;
        }
        // Lays the name out with the title's paint and line spacing at that width to count its
        // lines before the view is sized.
        StaticLayout layout = new StaticLayout(djSongList.getName(), titleText.getPaint(), maxWidth, Layout.Alignment.ALIGN_NORMAL, titleText.getLineSpacingMultiplier(), titleText.getLineSpacingExtra(), true);

        // A two-line title gets 66dp and one description line; a one-line title gets 33dp and two
        // description lines, so the header always shows three lines of text in total.
        if (layout.getLineCount() >= 2) {
            titleText.setMaxLines(2);
            titleText.setHeight(DisplayUtil.dip2px(DjListDetailActivity2.this, 66));
            describeText.setMaxLines(1);
        } else {
            titleText.setHeight(DisplayUtil.dip2px(DjListDetailActivity2.this, 33));
            titleText.setMaxLines(1);
            describeText.setMaxLines(2);
        }

        // The cover is reloaded when there is no previous cover or when either URL has no dot.
        // Otherwise the text before the last dot of the new photo URL is compared with that of
        // coverUrl: ".../a.jpg" against ".../b.jpg" gives ".../a" and ".../b", which differ, so it
        // reloads; equal prefixes keep the current image and color.
        if (TextUtils.isEmpty(coverUrl) || djSongList.getPhotoUrl().lastIndexOf(".") < 0
                || coverUrl.lastIndexOf(".") < 0) {
            //无图 或者 没有后缀, 一定会显示, 如果有图,判定是否有图标更换了
            coverUrl = ToolUtils.getPhoto(djSongList.getPhotoUrl(), 600, 600);
            extractCoverColor(coverUrl);
        } else {
            // 更换了图标
            if (!TextUtils.isEmpty(djSongList.getPhotoUrl())) {
                String frontUrl = djSongList.getPhotoUrl()
                        .substring(0, djSongList.getPhotoUrl().lastIndexOf("."));

                String tagUrl = coverUrl.substring(0, coverUrl.lastIndexOf("."));
                if (!frontUrl.equals(tagUrl)) {
                    coverUrl = ToolUtils.getPhoto(djSongList.getPhotoUrl(), 600, 600);
                    extractCoverColor(coverUrl);
                }
            }

        }

        titleText.setText(djSongList.getName());
        titleView.setText(djSongList.getName());
        if (!TextUtils.isEmpty(djSongList.getDescribe())) {
            // Newlines become spaces, so the clipped description lines are filled with text rather
            // than breaks.
            String canonicalizedPath = djSongList.getDescribe().replace("\n", " ");
            // 处理换行占位
            describeText.setText(canonicalizedPath);
        } else {
            // With no description, the owner sees a prompt to edit it and other viewers see a
            // blank line.
            if (isSelf) {
                describeText.setText("编辑简介让更多人知道哦~>");
            } else {
                describeText.setText("");
            }
        }
        listenCountText.setText(String.format("%s", ToolUtils.getFormatNumber(djSongList.getListenersCount())));
        if (djSongList.getCreator() != null) {
            userName.setText(djSongList.getCreator().getName());
            // The grade badge is shown only when the creator's isTao() is true.
            if (djSongList.getCreator().isTao()) {
                gradeText.setVisibility(View.VISIBLE);
            } else {
                gradeText.setVisibility(View.GONE);
            }
            // Hidden first, then handed to HonorPicLoader with the creator's getBigv() value.
            userVIcon.setVisibility(View.GONE);
            HonorPicLoader.loadHonorPic(djSongList.getCreator().getBigv(), userVIcon);
            userIcon.setImageURI(ToolUtils.getPhoto(djSongList.getCreator().getPhoto(), 80, 80));
        } else {
            userVIcon.setVisibility(View.GONE);
            gradeText.setVisibility(View.GONE);
        }
        collectCountText.setText(String.format("%s人已收藏",
                ToolUtils.getFormatNumber(djSongList.getCollects())));

    }

    private void updateCollectState(boolean isCollect, boolean update) {
        // With update false the count line is redrawn from songList; the collect and cancel
        // results pass false, and the check results pass true.
        if (!update) {
            collectCountText.setText(String.format("%s人已收藏",
                    ToolUtils.getFormatNumber(songList.getCollects())));
        }
        // Collected style uses 16dp side padding and text in t4 at 80% alpha; uncollected uses
        // 20dp padding, full alpha and the plain t4 color.
        if (isCollect) {
            collectLayout.setBackgroundResource(R.drawable.shape_is_collection_bg);
            collectIcon.setImageResource(R.drawable.collected_6990);
            collectText.setText("已收藏");
            int padding = DisplayUtil.dip2px(getContext(), 16f);
            collectLayout.setPadding(padding, 0, padding, 0);
            collectText.setTextColor(ColorUtil.getAlphaColor(SkinManager.getInstance().getInteger(R.color.b_color_t4), .8f));

        } else {
            collectIcon.setImageResource(R.drawable.collect_6990);
            collectLayout.setBackgroundResource(R.drawable.shape_collection_bg);
            int padding = DisplayUtil.dip2px(getContext(), 20f);
            collectLayout.setPadding(padding, 0, padding, 0);
            collectText.setText("收藏");
            collectIcon.setAlpha(1f);
            collectText.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_t4));
        }
        // Made visible after every collect result, including for logged-in viewers whose button
        // initViews left in its layout state.
        collectLayout.setVisibility(View.VISIBLE);
    }

    private void initFragments(DJSongList songList) {
        // Runs once: scrollHelpers is empty only before the first build. Later detail loads keep
        // the fragments made with the list from the first load.
        if (scrollHelpers.size() <= 0) {
            DJDetailsListFragment songsFragment = DJDetailsListFragment.newInstance(songList, isSelf);
            commentFragment = DJCommentFragment.newInstance(songList, isSelf);
            fragments.add(songsFragment);
            fragments.add(commentFragment);
            scrollHelpers.add(songsFragment);
            scrollHelpers.add(commentFragment);
            viewPager.setAdapter(new FragmentListPagerAdapter<>(getSupportFragmentManager(), fragments));
            // After 500 ms the song page becomes the header's scroll provider; onPageSelected
            // handles all later page changes.
            scrollLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollLayout.getHelper().setProvider(scrollHelpers.get(0));
                }
            }, 500);
        }

    }

    private void resetCountText(TextView textView, long count) {
        textView.setText("");
    }

    /**
     * 打开个人信息界面
     */
    private void openVisitorPage() {
        // Opens the creator's page only when a creator with a positive id exists; otherwise the
        // tap does nothing.
        if (songList.getCreator() != null && songList.getCreator().getId() > 0) {
            Intent intent = new Intent();
            intent.setClass(DjListDetailActivity2.this, VisitorActivity.class);
            intent.putExtra("com.dalvotix.client.userId", songList.getCreator().getId());
            DjListDetailActivity2.this.startActivity(intent);
        }
    }

    public void onEventMainThread(DynamicHolder dynamicHolder) {
        int position = dynamicHolder.position;
    }

    @Override
    protected int getTouchBoundary() {
        // Returns the screen y of the comment bar's top plus 32dp; with the top at 1800 px and a
        // density of 3 this gives 1896.
        int locations[] = new int[2];
        commentsView.getLocationOnScreen(locations);
        int x = locations[0];
        return locations[1] + DisplayUtil.dip2px(this, 32);
    }

    @Override
    protected boolean setNeedObserver() {
        return true;
    }

    @Override
    protected boolean setIsFragment() {
        return false;
    }

    /**
     * 设置键盘状态
     */
    @Override
    protected void sendSoftInputStatus(boolean isOpenKeyboard) {
        KGLog.d(TAG, "isOpenKeyboard:" + isOpenKeyboard);
        // Keyboard events can arrive before the pager, and so the comment fragment, has been
        // built.
        if (commentFragment == null) return;
        // A closed keyboard dismisses the comment menu and an open one hides it; any error from
        // the fragment is printed and not passed on.
        try {
            if (!isOpenKeyboard) {
                commentFragment.dismissCommentMenu(commentsView);
            } else {
                commentFragment.hideCommentMenu(commentsView);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

    }

    private void extractCoverColor(final String url) {
        if (TextUtils.isEmpty(url)) return;
        KGLog.d("吸色", "开始加载：" + System.currentTimeMillis());
        // Asks for the 50x50 variant by replacing "600x600" in the URL, since color sampling needs
        // few pixels; a URL without that text is fetched unchanged.
        FrescoUtil.getBitmap(Uri.parse(url.replace("600x600", "50x50")), this, new BaseBitmapDataSubscriber() {
            @Override
            protected void onNewResultImpl(@Nullable final Bitmap bitmap) {
                KGLog.d("吸色", "加载完成：" + System.currentTimeMillis());
                // A Fresco bitmap is only valid during this callback, so an immutable ARGB_8888
                // copy is taken for the worker thread; a null or recycled bitmap gives no copy.
                final Bitmap snapshot = (bitmap == null || bitmap.isRecycled()) ? null : bitmap.copy(Bitmap.Config.ARGB_8888, false);
                // The dominant color is computed on a new thread for each cover load, so the UI
                // thread does no pixel work.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // A null or recycled bitmap (no copy) or a zero-sized one ends the work
                        // here. In that case the header and cover images are not set, because they
                        // are only set in applyDominantColor.
                        if (snapshot == null || snapshot.getWidth() == 0 || snapshot.getHeight() == 0) return;
                        KGLog.d("吸色", "开始自定义吸色：" + System.currentTimeMillis());
                        final int color = PaletteUtils.dominantColor(snapshot);
                        applyDominantColor(color);
                        KGLog.d("吸色", "开始自定义吸色完成：" + System.currentTimeMillis());
                    }
                }).start();
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                // A failed fetch is only logged; the header and cover images stay unset in that
                // case.
                KGLog.d("吸色", "失败：" + System.currentTimeMillis());
            }

            private void applyDominantColor(final int dominantColor) {
                // A darkened form of the dominant color is used as the background behind the
                // header.
                final int darkMutedColor = PaletteUtils.darken(dominantColor);
                // This runs on the worker thread, so the view changes are posted to the UI thread;
                // both images get the full-size URL, not the small one.
                frontImage.post(new Runnable() {
                    @Override
                    public void run() {
                        headImage.setBigImageURI(url);
                        coverImage.setBigImageURI(url);
                        frontImage.setBackgroundColor(darkMutedColor);
                    }
                });
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled or failed child screens change nothing here.
        if (resultCode != RESULT_OK) return;
        switch (requestCode) {
            case INTENT_REQUEST_COMPLETE_SONGLIST:// 修改歌单信息
                // After the list was edited, the whole page is reloaded.
                loadData();
                break;
            case INTENT_REQUEST_CODE_ADD_SONG:// 添加歌曲
                if (data == null || data.getSerializableExtra("result") == null) {
                    return;
                }
                // The song count becomes the number of entries in the returned map; 12 entries
                // give a count of 12.
                HashMap map = (HashMap) data.getSerializableExtra("result");
                songList.setSongCount(map.size());
                songList.setSongCount(songList.getSongCount());
                if (isSelf) {
                    // Only the owner's cached copy is updated before the songs are requested
                    // again.
                    DjSongListCache.saveSongList(this, songList);// 添加歌曲后更新缓存
                }
                ((SongListSongsPresenter) logic).loadSongs(new Object[]{songList.getId(), false, true});
                break;
        }
    }

    @Override
    public void onComplete(int type, ShareCompleteInfo info) {

    }

    @Override
    public void onError(int type, ShareError error) {

    }

    @Override
    public void onCancel(int type, ShareCancel cancel) {

    }

    @Override
    public void onStart(int type) {
        // Share channel codes 101 to 107 are turned into channel labels for statistics; any other
        // code is ignored.
        switch (type) {
            case 101:
                shareByChannel("5sing动态");
                break;

            case 102:
                shareByChannel("微信");
                break;

            case 103:
                shareByChannel("微信朋友圈");
                break;

            case 104:
                shareByChannel("QQ");
                break;

            case 105:
                shareByChannel("QQ空间");
                break;

            case 106:
                shareByChannel("微博");
                break;

            case 107:
                shareByChannel("复制链接");
                break;
        }
    }

    private void shareByChannel(String channel) {
        // The same channel label goes to a different statistics event depending on whether the
        // list is the viewer's own.
        if (isSelf) {
            DJStatistics.reportClick20049(channel);
        } else {
            DJStatistics.reportClick20033(channel);
        }
    }
}
