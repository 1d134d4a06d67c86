/*
 * Drives the personal home page list: a RecyclerView adapter whose first rows come from an ordered
 * list of row types, followed by one row per popular-listen entry. The hosting fragment pushes
 * state in through setters and bindUser and then calls refresh or a notify method. The inner view
 * holders read the adapter's fields directly when they are bound, so a setter's value only appears
 * after the next bind. The collected-song-list row shows either the server lists or lists loaded
 * from the local DJ cache on a background thread and posted back to the main handler; sortType and
 * the two cache flags choose between them. Header and menu clicks check login first and then start
 * the matching activity, and a new song-list name is validated here before it is handed to the
 * inherited listener.
 */
package com.dalvotix.client.myhome.visitor;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.constraint.Group;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.jalratia.wsing.base.contract.ContextProvider;
import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.AdapterListener;
import com.jalratia.wsing.template.common.adapter.ItemHolder;
import com.jalratia.wsing.template.common.adapter.TempletBaseVH2;
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter2;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.http.NetWorkUtil;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.active.MusicalActivitiesActivity;
import com.dalvotix.client.active.funding.MyFundingActivity;
import com.dalvotix.client.activity.PopupManager;
import com.dalvotix.client.database.DjSongListCache;
import com.dalvotix.client.dj.DJCollectionActivity;
import com.dalvotix.client.dj.DJStatistics;
import com.dalvotix.client.dj.DjListDetailActivity2;
import com.dalvotix.client.dj.entity.DJSongList;
import com.dalvotix.client.doki.DokiEventReport;
import com.dalvotix.client.inducted.PropagandaActivity;
import com.dalvotix.client.inducted.stats.InductedEventTracker;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.live.util.HonorPicLoader;
import com.dalvotix.client.live_audio.widget.present.layout.ScreenMetrics;
import com.dalvotix.client.localmusic.LocalMusicActivity2;
import com.dalvotix.client.localmusic.LocalMusicStatistics;
import com.dalvotix.client.model.User;
import com.dalvotix.client.myhome.DownloadActivity;
import com.dalvotix.client.myhome.FansListActivity;
import com.dalvotix.client.myhome.FkZpActivity;
import com.dalvotix.client.myhome.MyWorkActivity;
import com.dalvotix.client.myhome.SelfDynamicActivity;
import com.dalvotix.client.myhome.TrsasureActivity;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.myhome.analytics.UmsEventLogger;
import com.dalvotix.client.myhome.calendar.SignCalendarDialog;
import com.dalvotix.client.myhome.entity.CallBackMode;
import com.dalvotix.client.myhome.musiciancenter.MusicianCenterActivity;
import com.dalvotix.client.myhome.ui.AlbumBuyedActivity;
import com.dalvotix.client.myhome.ui.BuyVipActivity;
import com.dalvotix.client.myhome.visitor.adapter.MyHomeLikeAdapter;
import com.dalvotix.client.myhome.visitor.adapter.MyHomeSongListAdapter;
import com.dalvotix.client.myhome.visitor.adapter.TopMoreAddapter;
import com.dalvotix.client.myhome.visitor.model.VisitorFeed;
import com.dalvotix.client.myhome.visitor.model.VisitorItem;
import com.dalvotix.client.myhome.visitor.entity.PopularListen;
import com.dalvotix.client.myhome.visitor.stats.VisitorPageStats;
import com.dalvotix.client.permissions.PermissionUtils;
import com.dalvotix.client.prefs.PrefsHelper;
import com.dalvotix.client.setting.SettingPrefs;
import com.dalvotix.client.ums.SourcePathHelper;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.util.MusicIdentityIconUtil;
import com.dalvotix.client.util.SignUtil;
import com.dalvotix.client.util.StringUtil;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.videorecord.dialog.LoadingDialog;
import com.dalvotix.client.widget.BoldTextView;
import com.dalvotix.client.widget.CreateDjDialog;
import com.dalvotix.client.widget.FrescoDraweeView;
import com.dalvotix.client.widget.MedalLevelViewForVisitor;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides adapting rows, it supplies its activity as the Context for its holders and receives
 * click callbacks from the collected-song-list adapter.
 */
public class MyHomeAdapter extends TempletRecyclerViewAdapter2 implements ContextProvider, MyHomeSongListAdapter.OnSongListClickListener {
    private final String className = "MyHomeAdapter";
    private Activity activity;
    private final int likeType = 1;
    private final int songListType = 2;

    /**
     * Ordered view types of the leading rows; every position past its size is a popular-listen
     * row. It starts as [TYPE_HEAD, TYPE_SONG_LIST], and TYPE_LIKE is inserted after the head only
     * while a logged-in user has liked feeds.
     */
    private ArrayList<Integer> itemTypes = new ArrayList<>();
    private MyHomeFragment fragment;
    private User user;
    private CreateDjDialog createDjDialog;
    private int medalBadgeCount;
    private int tabIndex;
    private long listenCount;
    private long workCount;
    private TextView tabBadge;
    private long musicianNewsCount;
    private LoadingDialog loadingDialog;
    private SignCalendarDialog signCalendarDialog = null;
    private long pushCount;
    private int newsCount;
    private CallBackMode callBackMode;
    private boolean showSignTips;
    private long fansCount;
    private long visitorCount;
    private long followerCount;
    private boolean arrangerTips;
    private boolean mvAutoPlayOn;
    private boolean hasDjCache;
    private boolean hasCollectList;
    private long msgCount;
    float indicatorOffset = 0.0F;

    private int headerType = 0;
    private String signData;
    private int signCode;
    private ArrayList<VisitorItem> menuItems; //功能入口列表
    private ArrayList<VisitorFeed> likeItems;
    /**
     * When non-empty, the song-list row shows this list instead of djSongLists. Only
     * loadDjListsAsync fills it, and choosing sortType 1 drops it.
     */
    private ArrayList<DJSongList> cachedDjLists; //缓冲区
    /**
     * 两次签到点击至少间隔500ms
     */
    private int signIntervalMs = 500;
    /**
     * Time of the last accepted sign click. HeadV2VH.onClick compares it with signIntervalMs to
     * drop rapid repeats.
     */
    private long lastSignClickTime;

    /**
     * Builds the menu and the row types before anything is bound. Sets hasDjCache from the cache
     * count, and reads whether the logged-out login tip may play, defaulting to true when that
     * preference has never been written.
     */
    public MyHomeAdapter(Activity activity, MyHomeFragment fragment, TextView tabBadge) {
        super(fragment, null);
        this.activity = activity;
        this.tabBadge = tabBadge;
        this.fragment = fragment;
        initVisitorItems(); //构建数据源
        this.tag = className;
        // Runs the cache count on the calling thread, so hasDjCache is known before the first bind
        // of the song-list row.
        refreshDjCacheFlag();
        showTips = PrefsHelper.getBoolean(MyApplication.getContext(), "VISITOR_UN_LOGIN", true);
    }

    /**
     * Values stored in itemTypes and returned by getItemViewType; createHolder maps each one to
     * its holder and layout. TYPE_REC is never stored and is implied for every position past the
     * end of itemTypes.
     */
    private static final int TYPE_HEAD = 0;
    private static final int TYPE_LIKE = 1;
    private static final int TYPE_SONG_LIST = 2;
    private static final int TYPE_TITLE = 3;
    private static final int TYPE_REC = 4;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Builds five fixed menu entries keyed by their drawable resource ids, which findVisitorItem
     * and onItemClick use as identifiers. updateTaoMenu may later insert a sixth at index 4, and
     * more than five entries switches the header menu from a grid to horizontal scrolling.
     */
    private void initVisitorItems() {
        menuItems = new ArrayList<>();
        likeItems = new ArrayList<>();
        menuItems.add(VisitorItem.create(R.drawable.myhome_vip_v2, "", "")); //会员
        menuItems.add(VisitorItem.create(R.drawable.myhome_wealth_v2, "", ""));
        menuItems.add(VisitorItem.create(R.drawable.myhome_fans_medal_v2, "", ""));
        menuItems.add(VisitorItem.create(R.drawable.myhome_activity_v2, "", ""));
        menuItems.add(VisitorItem.create(R.drawable.myhome_funding_enter, "", ""));

        // 构建 itemTypes
        itemTypes.add(TYPE_HEAD); // 先添加 head
        itemTypes.add(TYPE_SONG_LIST); // 最后添加 songList
    }

    @Override
    public TempletBaseVH2 createHolder(ViewGroup parent, int viewType) {
        // The base result is discarded; only the holder chosen below is returned.
        super.createHolder(parent, viewType);
        KGLog.d(tag, "onCreateViewHolder:" + viewType);
        switch (viewType) {
            case TYPE_HEAD:
                return new HeadV2VH(inflater.inflate(R.layout.adapter_head_layout_v2, parent, false), this);
            case TYPE_LIKE:
                return new LikeVH(inflater.inflate(R.layout.adapter_item_like, parent, false), this);
            case TYPE_SONG_LIST:
                return new SongListVH(inflater.inflate(R.layout.adapter_item_songlist, parent, false), this);
            case TYPE_TITLE:
                return new TitleVH(inflater.inflate(R.layout.adapter_title_layout, parent, false), this, "");
            case TYPE_REC:
                return new RecVH(inflater.inflate(R.layout.adapter_popular_listen, parent, false), this);
            // An unknown view type yields no holder.
            default:
                return null;
        }
    }

    @Override
    public Object getItem(int position) {
        // Only popular-listen positions map to data. For example, with itemTypes [HEAD, LIKE,
        // SONG_LIST] and four popular entries, position 5 returns popularListens.get(2), while
        // positions 0 to 2 return null.
        if (popularListens != null && !popularListens.isEmpty() && position >= itemTypes.size()) {
            return popularListens.get(position - itemTypes.size());
        }
        return null;
    }


    /**
     * Like the other count setters here, it stores the value without redrawing; the change shows
     * only after refresh or a notify call rebinds the rows.
     */
    public void setPushCount(long pushCount) {
        if (this.pushCount != pushCount) {
            this.pushCount = pushCount;
        }
    }

    public void setListenCount(long listenCount) {
        if (this.listenCount != listenCount) {
            this.listenCount = listenCount;
        }
    }

    public void setWorkCount(long workCount) {
        if (this.workCount != workCount) {
            this.workCount = workCount;
        }
    }

    public void setMsgCount(long msgCount) {
        if (this.msgCount != msgCount) {
            this.msgCount = msgCount;
        }
    }

    /**
     * 音乐人数据
     *
     * @param musicianNewsCount
     */
    public void setMusicianNewsCount(long musicianNewsCount) {
        if (this.musicianNewsCount != musicianNewsCount) {
            this.musicianNewsCount = musicianNewsCount;
        }
    }

    public void setTabIndex(int tabIndex) {
        if (this.tabIndex != tabIndex) {
            this.tabIndex = tabIndex;
        }
    }

    /**
     * Writes the badge text into the fans-medal menu entry when the count changes; the header menu
     * shows it on its next bind.
     */
    public void setMedalBadgeCount(int medalBadgeCount) {
        if (this.medalBadgeCount != medalBadgeCount) {
            this.medalBadgeCount = medalBadgeCount;
            if (menuItems != null) {
                final VisitorItem visitorItem = findVisitorItem(R.drawable.myhome_fans_medal_v2, menuItems);
                if (visitorItem != null) {
                    if (medalBadgeCount > 0) {
                        // The badge text is kept in the item's avatar field. For example, 7 gives
                        // "7", 150 gives "99+", and a count of 0 or below clears it to null.
                        visitorItem.avatar = medalBadgeCount > 99 ? "99+" : String.valueOf(medalBadgeCount);
                    } else {
                        visitorItem.avatar = null;
                    }
                }
            }
        }
    }

    public void setVisitorCount(long visitorCount) {
        if (this.visitorCount != visitorCount) {
            this.visitorCount = visitorCount;
        }
    }

    public void setHeaderType(int headerType) {
        if (this.headerType != headerType) {
            this.headerType = headerType;
        }
    }

    /**
     * The argument only goes to the log; every call redraws all rows. The method is synchronized
     * on the adapter, but notifyDataSetChanged still has to be called on the main thread.
     */
    public synchronized void refresh(int i) {
        KGLog.d("myhomeAdapter", "" + i);
        notifyDataSetChanged();
    }

    /**
     * 消息数据
     *
     * @param newsCount
     */
    public void setNewsCount(int newsCount) {
        KGLog.d("newsMsg", "newsMsg:" + newsCount);
        // Rereads the auto-play and arranger settings so that they are stored together with the
        // news count.
        boolean mvAutoPlayOn = SettingPrefs.getMvAutoPlaySetting() > 0;
        boolean arrangerTips = SettingPrefs.isMyHomeArrangerTips();
        if (this.newsCount != newsCount || this.mvAutoPlayOn != mvAutoPlayOn || this.arrangerTips != arrangerTips) {
            this.newsCount = newsCount;
            this.mvAutoPlayOn = mvAutoPlayOn;
            this.arrangerTips = arrangerTips;
        }
        // Updates the tab badge right away, unlike the other setters. For example, 120 shows "99+"
        // at 8dp, 5 shows "5" at 9dp, and 0 or less hides the badge; the text set on the first
        // line is replaced by the branch below, which also picks the size.
        if (tabBadge != null) {
            if (this.newsCount > 0) {
                tabBadge.setVisibility(View.VISIBLE);
                tabBadge.setText(newsCount > 99 ? "99+" : String.valueOf(newsCount));
                if (newsCount > 99) {
                    tabBadge.setText("99+");
                    tabBadge.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
                } else {
                    tabBadge.setText(String.valueOf(newsCount));
                    tabBadge.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
                }
            } else {
                tabBadge.setVisibility(View.GONE);
            }
        }
    }

    public void setShowSignTips(boolean showSignTips) {
        if (this.showSignTips != showSignTips) {
            this.showSignTips = showSignTips;
        }

    }

    /**
     * Stored only; it is passed as the "fans" extra when the fans list is opened from the header.
     */
    public void setFansCount(long fansCount) {
        this.fansCount = fansCount;
    }

    /**
     * When positive, the header's fans text shows this value instead of the user's total fans.
     */
    public void setFollowerCount(long followerCount) {
        this.followerCount = followerCount;
    }

    private long downloadCount;
    private long localMusicCount;
    private long collectCount;
    private boolean musicianBadge;
    private View headerView;

    /**
     * Stored without redrawing, like the count setters above.
     */
    public void setDownloadCount(long downloadCount) {
        this.downloadCount = downloadCount;
    }

    public void setLocalMusicCount(long localMusicCount) {
        this.localMusicCount = localMusicCount;
    }

    public void setCollectCount(long collectCount) {
        this.collectCount = collectCount;
    }

    public void setMusicianBadge(boolean musicianBadge) {
        this.musicianBadge = musicianBadge;
    }

    /** The musician-centre entry of the bound header, or null before the header is created. */
    public View getHeaderView() {
        return headerView;
    }


    /**
     * Order matters: the user is assigned first, because updateTaoMenu, updateLikeItems and
     * clearIfLoggedOut all branch on it. A full redraw follows.
     */
    public void bindUser(User user) {
        this.user = user;
        updateTaoMenu(user);
        if (user != null) {
            // The work count is taken from user.getTags(). Logging out resets both work and listen
            // counts to zero.
            setWorkCount(user.getTags());
        } else {
            setWorkCount(0L);
            setListenCount(0L);
        }
        // With a user, this call does nothing because data is null. Without one, it removes the
        // liked row and empties likeItems.
        updateLikeItems((ArrayList<VisitorFeed>) null);
        // Clears the collected and cached DJ lists only when no user is bound, and always rechecks
        // the cache flag.
        clearIfLoggedOut();
        refresh(0);
    }

    public User getUser() {
        return user;
    }


    /**
     * Merges liked feeds into likeItems instead of replacing them, and keeps TYPE_LIKE in
     * itemTypes in step with whether anything is left. A null data with a user changes nothing,
     * and any call without a user removes the row and its items.
     */
    public void updateLikeItems(ArrayList<VisitorFeed> data) {
        if (user != null) {
            if (data != null) {
                //添加一个节点
                insertItemAfter(TYPE_HEAD, TYPE_LIKE);
                // On the first fill all entries are copied, special-type ones included; only later
                // merges filter them.
                if (likeItems == null || likeItems.isEmpty()) {
                    KGLog.d("MyHomeAdapter", "一次性添加数据");
                    likeItems.addAll(data);
                } else {
                    for (VisitorFeed item : data) {
                        // A special-type item removes its equal entry from the list and is never
                        // added.
                        if (item.isSpecialType()) {
                            likeItems.remove(item);
                            continue;
                        }
                        int index = likeItems.indexOf(item);
                        if (index >= 0) {
                            // Items are matched by equals, and changes are detected by buildKey.
                            // For example, if a stored item matches but its key differs, it is
                            // replaced in place and keeps its position.
                            if (item.buildKey().equals(likeItems.get(index).buildKey())) {
                                KGLog.d("MyHomeAdapter", "一样的数据，不刷新");
                            } else {
                                KGLog.d("MyHomeAdapter", "已经存在，但数据不一样");
                                likeItems.set(index, item);
                            }
                        } else {
                            KGLog.d("MyHomeAdapter", "不存在的数据" + item.buildKey());
                            likeItems.add(item);
                        }
                    }
                }
                // If the merge leaves nothing, the liked row inserted above is taken out again;
                // otherwise every row is redrawn.
                if (likeItems != null && likeItems.isEmpty()) {
                    removeItemType(TYPE_LIKE);
                } else {
                    refresh(1);
                }
            }
        } else {
            removeItemType(TYPE_LIKE);
            if (likeItems != null && likeItems.size() >= 0) {
                likeItems.clear();
            }
        }
    }


    /**
     * Removes the collected and cached DJ lists after logout so the song-list row shows nothing
     * from the previous user. It then rechecks the cache flag in both cases.
     */
    private void clearIfLoggedOut() {
        if (this.user == null) {
            //删除所有收藏的dj单
            if (this.djSongLists != null) {
                this.djSongLists.clear();
            }
            if (this.cachedDjLists != null) {
                this.cachedDjLists.clear();
            }
        }
        refreshDjCacheFlag();
    }

    private void refreshDjCacheFlag() {
        // Runs the count on the calling thread.
        this.hasDjCache = DjSongListCache.countDjDetails(activity) > 0;
    }

    /**
     * Adds insertType right after first unless it is already present. For example, [HEAD,
     * SONG_LIST] with (HEAD, LIKE) becomes [HEAD, LIKE, SONG_LIST]; if first is missing, indexOf
     * gives -1 and the new type goes to the front.
     */
    public void insertItemAfter(int first, int insertType) {
        // 检查是否已经存在该 insertType
        if (!itemTypes.contains(insertType)) {
            // 找到 first 的位置
            int index = itemTypes.indexOf(first);
            // 将 insertType 插入到 first 之后
            itemTypes.add(index + 1, insertType);
        }

        moveSongListTypeToEnd();
    }

    /**
     * Returns the removed type's former index, or -1 if the type was not present; only the first
     * occurrence is removed.
     */
    public int removeItemType(int itemType) {
        if (itemTypes.contains(itemType)) {
            int index = itemTypes.indexOf(itemType);
            itemTypes.remove(index);
            return index;
        }
        return -1;
    }

    /**
     * Returns the live list, so any change a caller makes alters the row layout directly. RecVH
     * also uses its size to work out its column.
     */
    public ArrayList<Integer> getItemTypes() {
        return itemTypes;
    }

    /**
     * Moves TYPE_TITLE to the end only when popular entries exist and the title is not already
     * last. For example, [HEAD, TITLE, SONG_LIST] becomes [HEAD, SONG_LIST, TITLE], placing it
     * just before the popular rows.
     */
    public void moveSongListTypeToEnd() {
        if (itemTypes.size() > 0 && popularListens != null && popularListens.size() > 0) {
            // 检查是否已经存在 3，如果存在且不在末尾，先移除
            int index = itemTypes.indexOf(TYPE_TITLE);
            if (index >= 0 && index != itemTypes.size() - 1) {
                itemTypes.remove(index);
                // 在末尾添加 3
                itemTypes.add(TYPE_TITLE);
            }
        }
    }

    /**
     * 更新菜单
     * 非DJ用户显示 tao 入口，DJ用户及未登录时移除
     *
     * @param user
     */
    private void updateTaoMenu(User user) {
        // Inserting at index 4 needs at least four entries, which the fixed menu always has. The
        // result is vip, wealth, fans medal, activity, tao, funding, and six entries make the
        // header menu scroll.
        if (user != null) {
            VisitorItem tao = findVisitorItem(R.drawable.myhome_tao_v2, menuItems);
            if (!user.isDj()) {
                if (tao == null) {
                    menuItems.add(4, VisitorItem.create(R.drawable.myhome_tao_v2, "", ""));
                }
            } else {
                if (tao != null) {
                    menuItems.remove(tao);
                }
            }
        } else {
            VisitorItem tao = findVisitorItem(R.drawable.myhome_tao_v2, menuItems);
            if (tao != null) {
                menuItems.remove(tao);
            }
        }
    }

    /**
     * Read by HeadV2VH.updateLoginAnimation. It is cleared once the tip has played and can be set
     * again through setShowTips.
     */
    private boolean showTips;

    /**
     * Only forwards the mode to a dialog that already exists; nothing is stored. The first dialog
     * built in showSignCalendar uses the callBackMode field instead.
     */
    public void setCallBackMode(CallBackMode callBackMode) {
        if (signCalendarDialog != null) {
            signCalendarDialog.setCallBackMode(callBackMode);

        }
    }

    public void setSignData(String signData, int signCode) {
        // Redraws only when the text or the code changed. HeadV2VH.bindSignState reads both values
        // on the next header bind.
        if (!TextUtils.equals(this.signData, signData) || this.signCode != signCode) {
            this.signData = signData;
            this.signCode = signCode;
            refresh(0);
        }
    }


    /**
     * Header row: profile, sign-in state, counts, shortcut entries, the horizontal or grid menu
     * with its scroll indicator, and the logged-out login tip. All values come from adapter fields
     * at bind time, and every click goes through the login check first.
     */
    private class HeadV2VH extends BaseVH implements View.OnClickListener, MyHomeItemAdapter.ItemClickListener {
        private TopMoreAddapter topMoreAdapter; //功能入口列表

        private FrescoDraweeView photo;//头像
        private ImageView userVIcon;
        private BoldTextView nickName;
        private ImageView sexIcon;
        private TextView followText;
        private TextView fansText;
        private LinearLayout identityLayout;
        private RelativeLayout signDaysLayout;
        private ImageView signDayImg;
        private TextView signDayText;
        private MedalLevelViewForVisitor gradeView;
        private RelativeLayout signinLayout;
        private BoldTextView signinText;
        private LinearLayout signLayout;
        private TextView signCountText;
        private TextView downloadText;
        private TextView localText;
        private TextView dynamicText;
        private TextView latelyText;
        private TextView purchaseText;
        private View radianView;
        private LinearLayout cloudDiskLayout;
        private TextView workCountText;
        private LinearLayout centerLayout;
        private View musicianNewsView;
        private RecyclerView topMoreRv;
        private Group loginGroup;
        private View loginView;
        private MusicIdentityIconUtil identityIconUtil;
        private View fangkeIcon;
        private View fangkeText;
        private LottieAnimationView animationView;
        private View loginPopView;
        private GridLayoutManager gridManager;
        private LinearLayoutManager linearManager;
        private TextView musicianCenterText;
        private TextView musicianCenterDesc;

        //new
        private View iconIndex;
        private View progressIndex;
        /**
         * Converted to pixels once. It is the largest distance the progress indicator moves when
         * the menu is scrolled to its end.
         */
        private int progressMaxWidth = DisplayUtil.dip2px(getContext(), 22);

        public HeadV2VH(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);
        }


        @Override
        protected void initViews(View itemView) {
            photo = itemView.findViewById(R.id.photo);
            userVIcon = itemView.findViewById(R.id.user_v);
            nickName = itemView.findViewById(R.id.nickName);
            sexIcon = itemView.findViewById(R.id.img_sex);
            followText = itemView.findViewById(R.id.followTv);
            fansText = itemView.findViewById(R.id.fansTv);
            identityLayout = itemView.findViewById(R.id.identityLayout);
            signDaysLayout = itemView.findViewById(R.id.sign_days_layout);
            signDayImg = itemView.findViewById(R.id.sign_day_img);
            signDayText = itemView.findViewById(R.id.sign_day_tv);
            gradeView = itemView.findViewById(R.id.grade_iv);
            signinLayout = itemView.findViewById(R.id.signinLayout); //签到前
            signinText = itemView.findViewById(R.id.signinTv);
            signLayout = itemView.findViewById(R.id.signLayout); //签到后
            signCountText = itemView.findViewById(R.id.signCount);
            downloadText = itemView.findViewById(R.id.downloadTv);
            localText = itemView.findViewById(R.id.localTv);
            dynamicText = itemView.findViewById(R.id.dynamicTv);
            latelyText = itemView.findViewById(R.id.latelyTv);
            purchaseText = itemView.findViewById(R.id.purchaseTv);
            radianView = itemView.findViewById(R.id.myhome_radian);
            cloudDiskLayout = itemView.findViewById(R.id.yunpanView); //云盘(作品)入口
            workCountText = itemView.findViewById(R.id.workCount);
            centerLayout = itemView.findViewById(R.id.centerView); //音乐人中心入口
            // Exposes the musician-centre entry through getHeaderView; it stays null until a
            // header holder has been created.
            headerView = centerLayout;
            musicianNewsView = itemView.findViewById(R.id.musicianNews);
            topMoreRv = itemView.findViewById(R.id.topMoreRv);
            loginGroup = itemView.findViewById(R.id.loginGroup); //登录后显示
            loginView = itemView.findViewById(R.id.loginView); //未登录显示
            animationView = itemView.findViewById(R.id.animation_view);
            loginPopView = itemView.findViewById(R.id.pop_myhome_login);
            musicianCenterText = itemView.findViewById(R.id.musiciancenter);
            musicianCenterDesc = itemView.findViewById(R.id.musiciancenterDes);
            //访客
            fangkeIcon = itemView.findViewById(R.id.fangkeIv);
            fangkeText = itemView.findViewById(R.id.fangkeTv);
            identityIconUtil = new MusicIdentityIconUtil(itemView);
            //新
            topMoreAdapter = new TopMoreAddapter(this, menuItems);
            topMoreAdapter.setListener(this);
            // The callback records the menu's total width in topMoreMaxScroll, which the scroll
            // listener uses as the full scroll range.
            topMoreAdapter.setListener(new AdapterListener() {
                @Override
                public void itemCallBack(ItemHolder holder) {
                    topMoreMaxScroll = topMoreAdapter.getTotalWidth();
                }
            });

            topMoreRv.setAdapter(topMoreAdapter);
            // Nested scrolling and touch focus are turned off for the inner menu list, so the
            // outer list handles vertical scrolling by itself.
            topMoreRv.setNestedScrollingEnabled(false);
            topMoreRv.setFocusableInTouchMode(false);
            iconIndex = itemView.findViewById(R.id.icon_index);
            progressIndex = itemView.findViewById(R.id.progress_index);
        }

        @Override
        protected void setupListeners() {
            followText.setOnClickListener(this);
            fansText.setOnClickListener(this);
            signLayout.setOnClickListener(this);
            signinLayout.setOnClickListener(this);
            gradeView.setOnClickListener(this);
            downloadText.setOnClickListener(this);
            localText.setOnClickListener(this);
            purchaseText.setOnClickListener(this);
            dynamicText.setOnClickListener(this);
            latelyText.setOnClickListener(this);
            centerLayout.setOnClickListener(this);
            cloudDiskLayout.setOnClickListener(this);
            itemView.findViewById(R.id.clickLogin).setOnClickListener(this);
            fangkeText.setOnClickListener(this);
            fangkeIcon.setOnClickListener(this);
            //监听滚动，动态靠左显示progress
            topMoreRv.addOnScrollListener(new RecyclerView.OnScrollListener() {
                int scrollX = 0;

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    scrollX += dx;
                    KGLog.d("TranslationX", "TranslationX:" + scrollX);
                    KGLog.d("TranslationX", "maxProgress:" + progressMaxWidth + "   maxScrollX:" + topMoreMaxScroll);
                    // Only moves when the scroll range is known and the indicator is shown. For
                    // example, with progressMaxWidth 66px, a range of 600 and scrollX 300, the
                    // translation is 66 × 300 / 600 = 33px.
                    if (topMoreMaxScroll > 0 && progressIndex.getVisibility() == View.VISIBLE) {
                        float tx = ((float) progressMaxWidth * scrollX) / topMoreMaxScroll;
                        progressIndex.setTranslationX(tx);
                    }

                }
            });
        }


        @Override
        protected void bindView(int position) {
            // Publishes the menu list to the adapter-level field.
            topMoreRecycler = topMoreRv;
            //根据菜单数量显示两版菜单
            if (menuItems.size() > 5) {
                topMoreScrollable = true;
                // Layout managers are swapped only when the mode changes, so rebinding keeps the
                // current manager and its scroll position. The indicator is reset to the start on
                // each swap.
                if (topMoreRv.getLayoutManager() == null || topMoreRv.getLayoutManager() instanceof GridLayoutManager) {
                    linearManager = new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false);
                    topMoreRv.setLayoutManager(linearManager);
                    topMoreAdapter.setCompact(false);
                    iconIndex.setVisibility(View.VISIBLE);
                    progressIndex.setTranslationX(0);
                }
            } else {
                topMoreScrollable = false;
                if (!(topMoreRv.getLayoutManager() instanceof GridLayoutManager)) {
                    // For example, five entries give a five-column grid, so all of them fit on a
                    // single row.
                    int columnCount = menuItems.size();
                    gridManager = new GridLayoutManager(itemView.getContext(), columnCount);
                    topMoreRv.setLayoutManager(gridManager);
                    iconIndex.setVisibility(View.GONE);
                    progressIndex.setTranslationX(0);
                }
            }
            this.workCountText.setText("查看我的作品");
            if (user != null) {
                // Uses the same condition as the centre click, so the text shown and the page
                // opened stay consistent.
                if (user.getMC() == 1 || user.getMusicianSettleStatus() >= 0) {
                    this.musicianCenterText.setText("");
                    this.musicianCenterDesc.setText("");
                } else {
                    this.musicianCenterText.setText("");
                    this.musicianCenterDesc.setText("作品发布多平台");
                }
            } else {
                this.musicianCenterText.setText("");
                this.musicianCenterDesc.setText("作品发布多平台");
            }


            // The full menu is pushed on every bind, so badge changes from setMedalBadgeCount
            // appear here.
            topMoreAdapter.setData(menuItems);
            topMoreAdapter.notifyDataSetChanged();
            updateLoginAnimation();

            // Logged out: identity, verification icon and the logged-in group are hidden, the
            // login view and the sign-in layout are shown, and a default avatar is set.
            if (user == null) {
                musicianNewsView.setVisibility(View.GONE);
                this.identityIconUtil.toGONE();
                this.userVIcon.setVisibility(View.GONE);
                this.loginGroup.setVisibility(View.GONE);
                this.loginView.setVisibility(View.VISIBLE);
                signinLayout.setVisibility(View.VISIBLE);
                this.signLayout.setVisibility(View.GONE);
                photo.setImageResId(R.drawable.umcsdk_mobile_logo);
            } else {
                // The musician news dot is shown only for a positive count set through
                // setMusicianNewsCount.
                if (musicianNewsCount > 0) {
                    musicianNewsView.setVisibility(View.VISIBLE);
                } else {
                    musicianNewsView.setVisibility(View.GONE);
                }
                // Sign state is drawn from signCode and signData, which were set through
                // setSignData.
                bindSignState();
                this.identityIconUtil.toVISIBLE(user);
                this.loginGroup.setVisibility(View.VISIBLE);
                this.loginView.setVisibility(View.GONE);
                // Prefers the follower count pushed through setFollowerCount and falls back to the
                // user's total fans when that count is zero or less.
                if (followerCount > 0) {
                    fansText.setText(buildCountSpan("", ToolUtils.getFormatNumber(followerCount)));
                } else {
                    fansText.setText(buildCountSpan("", ToolUtils.getFormatNumber(user.getTotalFans())));
                }
                followText.setText(buildCountSpan("", ToolUtils.getFormatNumber(user.getTotalFriend())));
                HonorPicLoader.loadHonorPic(user.getBigv(), this.userVIcon);
                // The medal view is shown only when the user has a tag with a level above zero.
                if (user.getTag() != null && user.getTag().getLevel() > 0) {
                    gradeView.setVisibility(View.VISIBLE);
                    gradeView.setMedal(user.getTag().getLevel(), user.getTag().getI(), user.getTag().getID());
                } else {
                    gradeView.setVisibility(View.GONE);
                }
                SignUtil.signDays(user.getSignDays(), signDaysLayout, signDayImg, signDayText, 3);

                photo.setCustomImgUrl(ToolUtils.getPhoto(user.getPhoto(), 200, 200));
                nickName.setText(user.getName());
                // 0 and 1 select the two sex icons; 2 and any other value hide the icon.
                if (user.getSX() == 0) {//男
                    sexIcon.setVisibility(View.VISIBLE);
                    sexIcon.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.myhome_male));
                } else if (user.getSX() == 1) {//女
                    sexIcon.setVisibility(View.VISIBLE);
                    sexIcon.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.myhome_female));
                } else if (user.getSX() == 2) {
                    sexIcon.setVisibility(View.GONE);
                } else {
                    sexIcon.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Plays the logged-out login tip while showTips is set. Logging in or clearing showTips
         * stops it and hides both views.
         */
        private void updateLoginAnimation() {
            if (user == null) {
                if (showTips) {
                    // Starts only when the tip is hidden and the animation is not already visible
                    // and running, so repeated binds do not start another sequence.
                    if (loginPopView.getVisibility() != View.VISIBLE && (animationView.getVisibility() != View.VISIBLE || !animationView.isAnimating())) {
                        animationView.setVisibility(View.VISIBLE);
                        loginPopView.setVisibility(View.GONE);
                        // The animation starts 100ms after this call, and the tip 200ms after
                        // that.
                        animationView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                animationView.playAnimation();
                                animationView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        //播放动图后，再播放停留4s，消失
                                        playTipsAnimation(loginPopView);
                                    }
                                }, 200);
                            }
                        }, 100);
                    }
                } else {
                    stopLoginAnimation();
                }

            } else {
                stopLoginAnimation();
            }
        }

        /**
         * Cancels any running animation, clears the tip's animation and hides both views, so a
         * rebind leaves nothing half-shown.
         */
        private void stopLoginAnimation() {
            if (animationView.isAnimating()) {
                animationView.cancelAnimation();
            }
            loginPopView.clearAnimation();
            animationView.setVisibility(View.GONE);
            loginPopView.setVisibility(View.GONE);
        }

        /**
         * Shows the tip panel: fades in the background, widens the text to its measured width, and
         * hides everything after 4 seconds.
         */
        private void playTipsAnimation(View contentView) {
            contentView.setVisibility(View.VISIBLE);
            View layoutTips = contentView.findViewById(R.id.layout_tips);
            View layoutBg = contentView.findViewById(R.id.layout_bg);
            layoutTips.setVisibility(View.GONE);
            // Measuring with 0, 0 uses unspecified specs, so the hidden text layout reports its
            // natural width, which becomes the target width.
            layoutTips.measure(0, 0);
            int targetWidth = layoutTips.getMeasuredWidth();
            final ViewGroup.LayoutParams params = layoutTips.getLayoutParams();

            // One 1.2-second animator runs from 0 to 1 and drives both the fade and the widening.
            ValueAnimator animator = ObjectAnimator.ofFloat(new float[]{0.0F, 1.0F}).setDuration(1200L);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    float value = ((Float) valueAnimator.getAnimatedValue()).floatValue();
                    // The first 30% fades the background up to 0.7 alpha; for example, 0.15 gives
                    // 0.35. After that, the text shows and widens in proportion; with a 300px
                    // target, 0.5 gives 150px.
                    if (value <= 0.3F) {
                        layoutBg.setAlpha(0.7F * value / 0.3F);
                    } else {
                        layoutBg.setAlpha(0.7F);
                        layoutTips.setVisibility(View.VISIBLE);
                        params.width = (int) ((float) targetWidth * value);
                        layoutTips.setLayoutParams(params);
                    }

                }
            });
            animator.start();
            // 4000ms after the start, the tip and the animation view are hidden.
            contentView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    contentView.setVisibility(View.GONE);
                    animationView.setVisibility(View.GONE);
                    // Writes a false preference and clears showTips, so later binds in this
                    // adapter stop the tip instead of replaying it.
                    PrefsHelper.putBoolean(MyApplication.getContext(), "", false);
                    setShowTips(false);
                }
            }, 4000);

        }


        /**
         * Joins the two parts into one string: the first part gets colour c19 and the number part
         * gets colour t4, both resolved through the skin manager.
         */
        private SpannableStringBuilder buildCountSpan(String first, String last) {
            SpannableStringBuilder builder = new SpannableStringBuilder(first); // 创建一个SpannableStringBuilder对象用于构建SpannableString对象
            builder.setSpan(new ForegroundColorSpan(SkinManager.getInstance().getInteger(R.color.b_color_c19)), 0, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // 设置该字段的颜色信息，并且不包含首尾的字符
            SpannableString spannableString = new SpannableString(last); // 数字部分
            // 设置数字部分的颜色信息
            spannableString.setSpan(new ForegroundColorSpan(SkinManager.getInstance().getInteger(R.color.b_color_t4)), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(spannableString);
            return builder;
        }

        /**
         * Chooses between the sign-in layout (before signing) and the signed layout (days count)
         * from signCode and signData. A code not listed here leaves both layouts as they were last
         * drawn.
         */
        private void bindSignState() {
            JSONObject jsonObject;
            switch (signCode) {
                // signData is a JSON object, and its status field picks the signed layout with the
                // days count or the sign-in layout with the reward text from formatRank. Any other
                // status falls back to "+10".
                case 10054:
                    try {
                        jsonObject = new JSONObject(signData);
                        String status = jsonObject.optString("status");
                        if (status.equals("")) {
                            signCountText.setText(String.format("", jsonObject.optString("days")));
                            signinLayout.setVisibility(View.GONE);
                            signLayout.setVisibility(View.VISIBLE);
                        } else if (status.equals("")) {
                            signinText.setText(String.format("", formatRank(jsonObject.optString("days"))));
                            signinLayout.setVisibility(View.VISIBLE);
                            signLayout.setVisibility(View.INVISIBLE);
                        } else {
                            signinLayout.setVisibility(View.VISIBLE);
                            signinText.setText("+10");
                            signLayout.setVisibility(View.INVISIBLE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        signinText.setText("+10");
                        signinLayout.setVisibility(View.VISIBLE);
                        signLayout.setVisibility(View.INVISIBLE);
                    }
                    break;
                // Here the days field holds another JSON object, and that object's own days field
                // is what is shown.
                case 10061:
                    try {
                        jsonObject = new JSONObject(signData);
                        JSONObject object = new JSONObject(jsonObject.optString("days"));
                        signCountText.setText(String.format("", object.optString("days")));
                        signinLayout.setVisibility(View.GONE);
                        signLayout.setVisibility(View.VISIBLE);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        signinLayout.setVisibility(View.VISIBLE);
                        signinText.setText("+10");
                        signLayout.setVisibility(View.INVISIBLE);
                    }
                    break;
                // signData itself is used as the days text, without parsing.
                case 10066:
                    signinLayout.setVisibility(View.GONE);
                    signLayout.setVisibility(View.VISIBLE);
                    signCountText.setText(String.format("", signData));
                    break;
            }
        }


        /**
         * Routes every header click to its page. It stops first if the login check redirected, and
         * again if no user is bound.
         */
        @Override
        public void onClick(View view) {
            if (checkLoginOrRedirect()) {
                return;
            }
            if (user == null) {
                return;
            }

            int id = view.getId();
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            switch (id) {
                case R.id.followTv:
                    MyHomeReport.reportConcern(activity);
                    VisitorPageStats.onFollowClick();
                    intent.setClass(activity, FansListActivity.class);
                    intent.putExtra("Type", "listfriends");//查看关注列表
                    intent.putExtra("", user.getId());
                    intent.putExtras(bundle);
                    intent.putExtra("isHome", false);
                    startActivity(intent);
                    break;
                case R.id.fansTv:
                    VisitorPageStats.onFansClick();
                    MyHomeReport.reportGroup(activity);
                    intent.setClass(activity, FansListActivity.class);
                    intent.putExtra("Type", "listfanss");//查看粉丝列表
                    intent.putExtra("", user.getId());
                    intent.putExtra("User", user);
                    intent.putExtra("fans", fansCount);
                    intent.putExtras(bundle);
                    intent.putExtra("isHome", false);
                    startActivity(intent);
                    break;
                case R.id.signinLayout:
                case R.id.signLayout:
                    // Drops sign clicks closer than 500ms apart; for example, clicks at t and
                    // t+300ms run once. Math.abs also blocks a click if the clock has moved
                    // backwards by less than the interval.
                    if (Math.abs(System.currentTimeMillis() - lastSignClickTime) < signIntervalMs) {
                        return;
                    }
                    lastSignClickTime = System.currentTimeMillis();
                    // Each accepted click creates a new loading dialog in the shared field;
                    // dismissLoadingIfShowing, showSignCalendar and cancelLoadingDialog close the
                    // latest one.
                    loadingDialog = new LoadingDialog(activity);
                    if (!loadingDialog.isShowing()) {
                        loadingDialog.show();
                    }
                    // Hands the sign request to the fragment's presenter, passing the login
                    // signature from UserApi.
                    fragment.getPresenter().loadPunchDays(UserApi.getLoginSign(activity));
                    break;
                case R.id.grade_iv:
                    if (user != null && user.getTag() != null) {
                        ActivityUtils.toMyMedalLevelPage(view.getContext(), user.getTag().getID());
                    }
                    break;
                case R.id.downloadTv:
                    VisitorPageStats.onDownloadClick();
                    intent.setClass(activity, DownloadActivity.class);
                    SingBaseCompatActivity.putPlayData(intent, "", "我的下载管理");
                    startActivity(intent);
                    MyHomeReport.reportDownload(activity);
                    break;
                case R.id.purchaseTv:
                    VisitorPageStats.onPurchaseClick();
                    MyHomeReport.reportPurchasedMusic();
                    intent.setClass(activity, AlbumBuyedActivity.class);
                    SingBaseCompatActivity.putPlayData(intent, "", "我的已购项目");
                    startActivity(intent);
                    break;
                case R.id.localTv:
                    VisitorPageStats.onLocalClick();
                    LocalMusicStatistics.trackLocalMusic();
                    requestLocalMusic();
                    break;
                case R.id.dynamicTv: //我的动态
                    VisitorPageStats.onDynamicClick();
                    MyHomeReport.reportRecent(activity);
                    intent.putExtra("com.dalvotix.client.userInfo", user);
                    intent.setClass(activity, SelfDynamicActivity.class);
                    SingBaseCompatActivity.putPlayData(intent, "", "");
                    intent.putExtra("com.dalvotix.client.userInfo", user);
                    startActivity(intent);
                    break;
                case R.id.latelyTv:
                    VisitorPageStats.onLatelyClick();
                    intent.setClass(activity, LatelyPlaylistActivity.class);
                    SingBaseCompatActivity.putPlayData(intent, "", "我的最近播放");
                    startActivity(intent);
                    MyHomeReport.reportMyHomeRecentPlay();
                    break;
                case R.id.centerView: //音乐人中心
                    // Users with MC 1 or a settle status of 0 or more open the musician centre
                    // with the user attached. Everyone else sees the promotion page, and the
                    // tracker records 2 or 1 to match.
                    if (user.getMC() == 1 || user.getMusicianSettleStatus() >= 0) {
                        PrefsHelper.putBoolean(getContext(), "", false);
                        intent.setClass(activity, MusicianCenterActivity.class);
                        intent.putExtra("user", user);
                        startActivity(intent);
                        InductedEventTracker.track(2);
                        UmsEventLogger.onMusicianCenterClick();
                    } else {
                        InductedEventTracker.track(1);
                        intent.setClass(activity, PropagandaActivity.class);
                        startActivity(intent);
                    }
                    break;
                case R.id.yunpanView: //云盘
                    VisitorPageStats.onWorkClick();
                    UmsEventLogger.onWorkEntryClick();
                    intent.setClass(activity, MyWorkActivity.class);
                    // The work page is given the home type 2, the user, work type 11 and the
                    // user's MC value.
                    intent.putExtra("com.dalvotix.client.type_home", 2);
                    intent.putExtra("user", user);
                    intent.putExtra(MyWorkActivity.ZP_TYPE, 11);
                    SingBaseCompatActivity.putPlayData(intent, "", "");
                    intent.putExtra("", UserApi.getUserId());
                    intent.putExtra("", user.getMC());
                    startActivity(intent);
                    MyHomeReport.reportProductions(activity);
                    break;
                case R.id.fangkeIv:
                case R.id.fangkeTv: //访客
                    MyHomeReport.reportVisitors(activity);
                    VisitorPageStats.onVisitorClick();
                    intent.setClass(activity, FkZpActivity.class);
                    intent.putExtra("", user.getId());
                    intent.putExtra("com.dalvotix.client.type_home", 1);
                    startActivity(intent);
                    break;
                // Opens the visitor page for the current user and starts it through
                // SourcePathHelper so the source path goes with it.
                case R.id.clickLogin:
                    intent.setClass(activity, VisitorActivity.class);// 游客页
                    intent.putExtra("key_type", 1);
                    intent.putExtra("com.dalvotix.client.userId", user.getId());
                    bundle.putSerializable("com.dalvotix.client.userInfo", user);
                    intent.putExtras(bundle);
                    SourcePathHelper.startActivityWithPath(intent, this, activity);
                    MyHomeReport.reportMyHomeBackground();
                    VisitorPageStats.onProfileClick();
                    break;
            }

        }

        /**
         * The clicked entry's drawable id selects the page; an id not listed does nothing. The
         * login check runs first, as in onClick.
         */
        @Override
        public void onItemClick(VisitorItem item) {
            if (checkLoginOrRedirect()) {
                return;
            }
            Intent intent = new Intent();
            switch (item.id) {
                case R.drawable.myhome_vip_v2:
                    VisitorPageStats.onVipClick();
                    MyHomeReport.reportVip(activity);
                    intent.setClass(activity, BuyVipActivity.class);
                    startActivity(intent);
                    break;
                case R.drawable.myhome_wealth_v2:
                    MyHomeReport.reportWealthClick(activity);
                    VisitorPageStats.onWealthClick();
                    intent.setClass(activity, TrsasureActivity.class);
                    startActivity(intent);
                    break;
                case R.drawable.myhome_tao_v2:
                    VisitorPageStats.onTaoClick();
                    MyHomeReport.reportApplySongTalent(activity);
                    intent.setClass(activity, NaughtyActivity.class);
                    startActivity(intent);
                    break;
                case R.drawable.myhome_activity_v2:
                    VisitorPageStats.onActivityClick();
                    intent.setClass(activity, MusicalActivitiesActivity.class);
                    startActivity(intent);
                    break;
                case R.drawable.myhome_fans_medal_v2:
                    DokiEventReport.reportMyFanMedal();
                    VisitorPageStats.onFansMedalClick();
                    ActivityUtils.toMyFansGradeActivity(this, null);
                    break;
                case R.drawable.myhome_funding_enter:
                    intent.setClass(activity, MyFundingActivity.class);
                    startActivity(intent);
                    break;
            }

        }
    }


    /**
     * Popular-listen entries shown after the itemTypes rows. It is null until setPopularListens is
     * first called.
     */
    public ArrayList<PopularListen> popularListens;

    /**
     * Appends the given entries, or replaces the current ones when clear is true, and redraws. For
     * example, six entries plus three with clear false gives nine.
     */
    public void setPopularListens(ArrayList<PopularListen> popularListens, boolean clear) {
        if (this.popularListens == null) {
            this.popularListens = new ArrayList<>();
        }

        // A null list is ignored while entries exist: nothing is cleared and nothing is redrawn.
        if (this.popularListens.size() > 0 && popularListens == null) {
            return;
        }

        if (clear) {
            this.popularListens.clear();
        }

        if (popularListens != null && popularListens.size() > 0) {
            this.popularListens.addAll(popularListens);
        }
        notifyDataSetChanged();
    }

    /**
     * Empties the list in place and redraws; does nothing if the list was never created.
     */
    public void clearPopularListens() {
        if (popularListens != null) {
            popularListens.clear();
            notifyDataSetChanged();
        }
    }

    public ArrayList<PopularListen> getPopularListens() {
        return popularListens;
    }

    /**
     * Server-side collected song lists. sortType 2 (the default) shows lists from the local cache,
     * and 1 shows these lists directly.
     */
    public ArrayList<DJSongList> djSongLists;
    private int sortType = 2;

    /**
     * Replaces the collected lists and decides what the song-list row shows. When there are no
     * collected lists but a cache exists, it loads the cache in the background; otherwise
     * refreshDjLists applies the current sortType.
     */
    public void setDjSongLists(ArrayList<DJSongList> songLists) {
        if (this.djSongLists == null) {
            this.djSongLists = new ArrayList<>();
        }

        if (songLists != null && !songLists.isEmpty()) {
            // hasCollectList reflects only this call's input, and the cache flag is rechecked
            // right after.
            hasCollectList = true;
        } else {
            hasCollectList = false;
        }
        refreshDjCacheFlag();
        // A null input while lists exist clears them and returns early. It then either loads the
        // cache or redraws, so cachedDjLists is kept on this path.
        if (this.djSongLists.size() > 0 && songLists == null) {
            this.djSongLists.clear();
            if (!hasCollectList && hasDjCache) {
                loadDjListsAsync(-1);
            } else {
                notifyDataSetChanged();
            }
            return;
        }
        // On the normal path, the old cache buffer is emptied before the new lists are copied in.
        if (this.cachedDjLists != null) {
            this.cachedDjLists.clear();
        }
        this.djSongLists.clear();
        if (songLists != null && songLists.size() > 0) {
            this.djSongLists.addAll(songLists);
        }
        if (sortType == 1) {
            notifyDataSetChanged();
        }
        if (!hasCollectList && hasDjCache) {
            loadDjListsAsync(-1);
        } else {
            // refreshDjLists returns true only for sortType 1 when logged in. For sortType 2 it
            // starts a background load, which redraws on its own.
            if (refreshDjLists(-1)) {
                notifyDataSetChanged();
            }
        }
    }

    public ArrayList<DJSongList> getDjSongLists() {
        return djSongLists;
    }


    /**
     * Opens the song-list detail page. The isSelf extra is true when isCollected is 3, and the
     * same test picks the stats label.
     */
    @Override
    public void onSongListClick(DJSongList item) {
        Intent intent = new Intent(activity, DjListDetailActivity2.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("djsonglist_bundle_data", item);
        intent.putExtra("isSelf", item.getIsCollected() == 3);
        intent.putExtras(bundle);
        intent.putExtra("index", 1);
        startActivity(intent);
        UmsEventLogger.onSongListClick(item.getIsCollected() == 3 ? "" : "");
    }

    /**
     * The plus button also needs login before the create dialog opens.
     */
    @Override
    public void onAddClick() {
        if (checkLoginOrRedirect()) {
            return;
        }
        showCreateDjDialog();
    }

    public void setShowTips(boolean showTips) {
        this.showTips = showTips;
    }

    /**
     * Asks for storage read and write permission with a rationale. When the call returns true, the
     * local music page opens at once and true is returned. The first runnable also opens the page;
     * the second does nothing.
     */
    private boolean requestLocalMusic() {
        ArrayList<String> applypermission = new ArrayList<String>();// 权限数组
        applypermission.add(Manifest.permission.READ_EXTERNAL_STORAGE); // 读存储权限
        applypermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE); // 读写权限
        if (PermissionUtils.requestWithRationale("rational_play_music_key", getContext(), applypermission, "用于播放本地歌曲。", new Runnable() {
            @Override
            public void run() {
                openLocalMusicPage();
            }
        }, new Runnable() {
            @Override
            public void run() {

            }
        })) {
            openLocalMusicPage();
            return true;
        }
        return false;
    }

    private void openLocalMusicPage() {
        Intent intent = new Intent();
        intent.setClass(activity, LocalMusicActivity2.class);
        startActivity(intent);
    }

    /**
     * Returns true only when not logged in and a fragment is present, after asking the fragment to
     * open login. Without a fragment it returns false even when logged out, and callers go on.
     */
    public boolean checkLoginOrRedirect() {
        if (!MyApplication.getInstance().isLogin) {
            if (fragment != null) {
                fragment.toLogin();
                return true;
            }
        }
        return false;
    }

    /**
     * Stores the flag and redraws every row.
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
        notifyDataSetChanged();
    }

    /**
     * Positions inside itemTypes return the stored type; every later position is a popular-listen
     * row.
     */
    @Override
    public int getItemViewType(final int position) {
        if (position >= itemTypes.size()) {
            return TYPE_REC;
        }
        return itemTypes.get(position);
    }

    @Override
    public int getItemCount() {
        // 计算 itemCount 为 popularListens 的大小加 itemTypes 的大小
        int popularListensSize = (popularListens != null && popularListens.size() > 0) ? popularListens.size() : 0;
        // For example, three stored types and four popular entries give seven rows.
        return popularListensSize + itemTypes.size();
    }

    /**
     * Safe to call before any loading dialog exists.
     */
    public void dismissLoadingIfShowing() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
        }
    }

    /**
     * Expects loadingDialog to have been created, as the sign click does, because it is read
     * without a null check. The first call builds the calendar with the callBackMode field, and
     * later calls move it to the current month before showing it.
     */
    public void showSignCalendar() {
        if (loadingDialog.isShowing()) {
            loadingDialog.cancel();
        }
        if (signCalendarDialog == null) {
            signCalendarDialog = new SignCalendarDialog(activity, callBackMode);
        } else {
            signCalendarDialog.showCurrentMonth();
        }
        if (signCalendarDialog != null) {
            signCalendarDialog.show();
        }
    }

    /**
     * The activity passed to the constructor serves as the context for holders, dialogs and
     * intents.
     */
    @Override
    public Context getContext() {
        return activity;
    }

    /**
     * Base for the row holders. The two-argument constructor runs the afterCreate hook; the
     * three-argument one skips it whatever the boolean's value.
     */
    private abstract class BaseVH<T> extends TempletBaseVH2<T> {
        public BaseVH(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);
            afterCreate();
        }

        public BaseVH(View itemView, PathInfo pathInfo, boolean skipAfterCreate) {
            super(itemView, pathInfo);
        }

        public void afterCreate() {
        }
    }

    /**
     * One popular-listen cell. Three cells share a row, so the cover size and margins depend on
     * the cell's column.
     */
    private class RecVH extends BaseVH<PopularListen> {
        private ImageView leadIcon;
        private FrescoDraweeView cover;
        private TextView listenCountText;
        private TextView title;
        private TextView subtitle;
        private View leadMask;
        /**
         * Margins in pixels: 16dp at the outer edges and 4dp between cells.
         */
        private int edgeMargin = DisplayUtil.dip2px(activity, 16);
        private int innerMargin = DisplayUtil.dip2px(activity, 4);
        private ImageView gradeIcon;

        public RecVH(View itemView, PathInfo pathInfo) {
            // Uses the constructor that skips afterCreate.
            super(itemView, pathInfo, true);
        }

        @Override
        protected void initViews(View itemView) {
            cover = itemView.findViewById(R.id.cover);
            listenCountText = itemView.findViewById(R.id.listen_count);
            leadIcon = itemView.findViewById(R.id.lead_icon);
            title = itemView.findViewById(R.id.title);
            subtitle = itemView.findViewById(R.id.subtitle);
            leadMask = itemView.findViewById(R.id.lead_mask);
            gradeIcon = itemView.findViewById(R.id.gradeIv);
        }

        @Override
        protected void setupListeners() {
            // The debounced click opens either a lead-song detail page or a song-list detail page,
            // depending on the data's type. Any failure, such as a pl_id that does not parse as an
            // int, is caught and only printed.
            itemView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    try {
                        // Type 2 opens the lead-song detail page with pl_id as an int id. Any
                        // other type wraps pl_id in a DJSongList and opens the list detail page,
                        // marked as coming from "Dynamic".
                        if (data.getType() == 2) {
                            ActivityUtils.toLeadSongDetailActivity(activity, Integer.parseInt(data.getPl_id()), null);
                            UmsEventLogger.onPopularListenClick(!PopupManager.getInstance().isPopupShowing() ? "" : "", "", data.getPl_id());
                        } else {
                            DJSongList item = new DJSongList();
                            item.setId(data.getPl_id());
                            Intent intent = new Intent(getContext(), DjListDetailActivity2.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("djsonglist_bundle_data", item);
                            intent.putExtras(bundle);
                            intent.putExtra("fromWhere", "Dynamic");
                            activity.startActivity(intent);
                            UmsEventLogger.onPopularListenClick(!PopupManager.getInstance().isPopupShowing() ? "" : "", data.getPl_id(), "");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        }

        @Override
        protected void bindView(int position) {
            // A holder with no data is left as it was.
            if (data == null) return;
            applyCoverLayout(position);

            title.setText(data.getTitle());
            cover.setCustomImgUrl(ToolUtils.getPhoto(data.getCover(), 600, 600));
            // Type 1 shows the play count when positive, type 2 shows the lead icon and mask, and
            // every other type hides all three.
            switch (data.getType()) {
                case 1:
                    leadIcon.setVisibility(View.GONE);
                    leadMask.setVisibility(View.GONE);
                    if (data.getPlay_num() <= 0) {
                        listenCountText.setVisibility(View.GONE);
                    } else {
                        listenCountText.setText(ToolUtils.getFormatNumber(data.getPlay_num()));
                    }
                    break;
                case 2:
                    listenCountText.setVisibility(View.GONE);
                    leadIcon.setVisibility(View.VISIBLE);
                    leadMask.setVisibility(View.VISIBLE);
                    break;
                default:
                    listenCountText.setVisibility(View.GONE);
                    leadIcon.setVisibility(View.GONE);
                    leadMask.setVisibility(View.GONE);
                    break;
            }


            // With no song count, the title takes up to two lines and the subtitle is hidden.
            // Otherwise the title is one line with the formatted count below it, and type 2 titles
            // are cut in the middle instead of at the end.
            if (data.getSong_num() <= 0) {
                title.setSingleLine(false);
                title.setMaxLines(2);
                subtitle.setVisibility(View.GONE);
                title.setEllipsize(TextUtils.TruncateAt.END);
            } else {
                subtitle.setVisibility(View.VISIBLE);
                title.setSingleLine(true);
                title.setMaxLines(1);
                if (data.getType() == 2) {
                    title.setEllipsize(TextUtils.TruncateAt.MIDDLE);
                } else {
                    title.setEllipsize(TextUtils.TruncateAt.END);
                }
                subtitle.setText(ToolUtils.getFormatNumber(data.getSong_num()) + "");
            }
            // The grade icon shows only for tag 1.
            if (data.getTag() == 1) {
                gradeIcon.setVisibility(View.VISIBLE);
            } else {
                gradeIcon.setVisibility(View.GONE);
            }

        }

        /**
         * Sizes the square cover so that three cells and their margins fill the screen, then sets
         * the lead mask to half the cover height.
         */
        private void applyCoverLayout(int position) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) cover.getLayoutParams();
            // 计算宽高
            int width = (ScreenMetrics.screenWidth - (edgeMargin * 2 + edgeMargin)) / 3;
            layoutParams.height = width;
            layoutParams.width = width;

            // 根据位置调整左右边距
            int column = (position - getItemTypes().size()) % 3;
            switch (column) {
                case 0: // 第一列
                    layoutParams.leftMargin = edgeMargin;
                    layoutParams.rightMargin = innerMargin;
                    break;
                case 1: // 第二列
                    layoutParams.leftMargin = innerMargin;
                    layoutParams.rightMargin = innerMargin;
                    break;
                case 2: // 第三列
                    layoutParams.leftMargin = innerMargin;
                    layoutParams.rightMargin = edgeMargin;
                    break;
            }

            cover.setLayoutParams(layoutParams);
            ViewGroup.MarginLayoutParams mLayoutParams = (ViewGroup.MarginLayoutParams) leadMask.getLayoutParams();
            // 遮罩高度为封面的一半
            mLayoutParams.height = width / 2;
            leadMask.setLayoutParams(mLayoutParams);
        }
    }


    /**
     * Section title row. It binds the title given at construction, and shows it only while logged
     * in.
     */
    private class TitleVH extends BaseVH {
        private TextView titleView;
        private String title;

        public TitleVH(View itemView, PathInfo pathInfo, String title) {
            super(itemView, pathInfo);
            this.title = title;
        }

        @Override
        protected void initViews(View itemView) {
            titleView = itemView.findViewById(R.id.titleTv);
        }

        @Override
        protected void setupListeners() {

        }

        @Override
        protected void bindView(int position) {

            titleView.setText(MyApplication.getMyApplication().isLogin ? title : "");
        }

    }

    /**
     * Horizontal strip of liked feeds. It reads likeItems each time it is bound, so
     * updateLikeItems followed by a redraw is enough to refresh it.
     */
    private class LikeVH extends BaseVH {
        private BoldTextView titleText;
        private RecyclerView recyclerView;
        private MyHomeLikeAdapter likeAdapter;

        public LikeVH(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);
        }

        @Override
        protected void initViews(View itemView) {
            titleText = itemView.findViewById(R.id.titleTv);
            recyclerView = itemView.findViewById(R.id.recyclerView);
            likeAdapter = new MyHomeLikeAdapter(this, likeItems);

            recyclerView.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
            recyclerView.addItemDecoration(new MyHomeLikeAdapter.LikeSpacingDecoration());
            recyclerView.setAdapter(likeAdapter);
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setFocusableInTouchMode(false);
        }

        @Override
        protected void setupListeners() {
        }

        @Override
        protected void bindView(int position) {
            // The shared likeItems list is handed over again on each bind.
            likeAdapter.setData(likeItems);
            likeAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Collected song-list row, with create, sort and "all" actions. Which list it shows depends on
     * cachedDjLists, hasDjCache, hasCollectList and sortType.
     */
    private class SongListVH extends BaseVH {
        private TextView createText; //新建
        private BoldTextView titleText; // 收藏的歌单
        private TextView lately; //最近收藏
        private ImageView arrow;
        private RecyclerView recyclerView;
        private MyHomeSongListAdapter songAdapter;
        private PopupWindow sortPopup;
        private TextView moreText; // 全部

        public SongListVH(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);
        }

        @Override
        protected void initViews(View itemView) {
            titleText = itemView.findViewById(R.id.titleTv);
            lately = itemView.findViewById(R.id.lately);
            arrow = itemView.findViewById(R.id.arrow);
            recyclerView = itemView.findViewById(R.id.recyclerView);
            moreText = itemView.findViewById(R.id.more);
            createText = itemView.findViewById(R.id.create);

            // djSongLists may still be null when the holder is created; bindView sets the current
            // list on every bind.
            songAdapter = new MyHomeSongListAdapter(this, djSongLists);
            recyclerView.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.VERTICAL, false));
            recyclerView.setAdapter(songAdapter);
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setFocusableInTouchMode(false);
        }

        @Override
        protected void setupListeners() {
            // Song-list item and add clicks go to the adapter's onSongListClick and onAddClick.
            songAdapter.setListener(MyHomeAdapter.this);
            createText.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    onAddClick();
                }
            });
            // The arrow has the same effect as tapping the sort label.
            arrow.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    lately.performClick();
                }
            });
            lately.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    if (checkLoginOrRedirect()) {
                        return;
                    }
                    showSortPopup(v);
                }
            });

            moreText.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    // Stats are recorded before the login check, so a logged-out tap is counted
                    // too.
                    VisitorPageStats.onSongListMoreClick();
                    MyHomeReport.reportMySongSheets(activity);
                    if (checkLoginOrRedirect()) {
                        return;
                    }
                    Intent intent = new Intent();
                    intent.setClass(activity, DJCollectionActivity.class);
                    intent.putExtra("key_index", 1);
                    startActivity(intent);
                }
            });
        }

        @Override
        protected void bindView(int position) {
            // Prefers cached lists when there are any; otherwise it shows the collected lists.
            if (cachedDjLists == null || cachedDjLists.isEmpty()) {
                songAdapter.setData(djSongLists);
                KGLog.d(className, " 更新updateViews collectionsongList" + (djSongLists == null ? "null" : djSongLists.toString()));
            } else {
                songAdapter.setData(cachedDjLists);
                KGLog.d(className, " 更新updateViews position");
            }
            songAdapter.notifyDataSetChanged();
            if (user != null && djSongLists != null && djSongLists.size() > 0) {
                titleText.setText("");
            } else {
                titleText.setText("");
            }
            moreText.setVisibility(View.VISIBLE);
            // Sorting is offered only when both cached and collected lists exist. In every other
            // case the label is disabled and the arrow is hidden.
            if (!hasDjCache && !hasCollectList) {
                lately.setEnabled(false);
                lately.setText("");
                arrow.setVisibility(View.GONE);
            } else if (!hasDjCache && hasCollectList) {
                lately.setEnabled(false);
                lately.setText("");
                arrow.setVisibility(View.GONE);
            } else if (!hasCollectList && hasDjCache) {
                lately.setEnabled(false);
                arrow.setVisibility(View.GONE);
                lately.setText("");
            } else {
                lately.setEnabled(true);
                arrow.setVisibility(View.VISIBLE);
                if (sortType == 2) {
                    lately.setText("");
                } else if (sortType == 1) {
                    lately.setText("");
                }
            }
        }

        /**
         * Builds the sort popup once per holder and reuses it; each choice sets sortType and
         * reloads through refreshDjLists.
         */
        private void showSortPopup(View anchor) {
            if (sortPopup == null) {
                View popupView = inflater.inflate(R.layout.pop_djsong, null, false);
                TextView tvFirst = popupView.findViewById(R.id.tv_1);
                TextView tvSecond = popupView.findViewById(R.id.tv_2);

                tvFirst.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    public void onDebouncedClick(View v) {
                        tvFirst.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_t3));
                        tvSecond.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_t1));
                        lately.setText(tvFirst.getText());
                        sortPopup.dismiss();
                        // The first option selects sortType 2, which starts a background cache
                        // load. refreshDjLists returns false for it, so the row redraws when that
                        // load finishes.
                        sortType = 2;
                        if (refreshDjLists(getAdapterPosition())) {
                            notifyItemChanged(getAdapterPosition());
                        }
                    }
                });

                tvSecond.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    public void onDebouncedClick(View v) {
                        tvSecond.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_t3));
                        tvFirst.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_t1));
                        lately.setText(tvSecond.getText());
                        sortPopup.dismiss();
                        // The second option selects sortType 1, which drops the cache buffer.
                        // refreshDjLists returns true, so this row is redrawn at once with
                        // djSongLists.
                        sortType = 1;
                        if (refreshDjLists(getAdapterPosition())) {
                            notifyItemChanged(getAdapterPosition());
                        }
                    }
                });


                sortPopup = new PopupWindow(popupView);
                sortPopup.setOutsideTouchable(true);
                sortPopup.setFocusable(true);
                sortPopup.setWidth(DisplayUtil.dip2px(activity, 114));
                sortPopup.setHeight(DisplayUtil.dip2px(activity, 92));
                // A transparent background is set so the focusable, outside-touchable popup closes
                // when the user touches outside it.
                sortPopup.setBackgroundDrawable(new ColorDrawable(0));
            }
            sortPopup.showAsDropDown(anchor);
        }
    }


    /**
     * Applies the current sortType when logged in. Type 2 starts a background cache load and
     * returns false, since that load redraws itself. Type 1 clears and nulls cachedDjLists and
     * returns true, so the caller must redraw. Any other type does nothing.
     */
    private boolean refreshDjLists(int position) {
        if (!MyApplication.getInstance().isLogin) {
            return false;
        }
        if (sortType == 2) {
            loadDjListsAsync(position);
        } else if (sortType == 1) {
            if (this.cachedDjLists != null) {
                this.cachedDjLists.clear();
                this.cachedDjLists = null;
            }
            return true;
        }
        return false;
    }

    /**
     * Empties the cache buffer at once, then loads the cached lists on a new thread and posts the
     * result to the main handler. There it fills the buffer and redraws the given position, or
     * every row when the position is negative.
     */
    private void loadDjListsAsync(final int position) {
        if (cachedDjLists == null) {
            cachedDjLists = new ArrayList<>();
        } else {
            cachedDjLists.clear();
        }
        // Results go into the list captured here. If cachedDjLists is replaced or set to null
        // before the post runs, the row no longer shows them.
        final ArrayList<DJSongList> lists = cachedDjLists;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<DJSongList> result = DjSongListCache.loadDjDetails(MyApplication.getContext());
                // An empty or null result posts nothing, so the buffer stays empty and the row
                // keeps showing djSongLists.
                if (result != null && !result.isEmpty()) {
                    MyApplication.getInstance().getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            lists.clear();
                            lists.addAll(result);
                            if (position >= 0) {
                                notifyItemChanged(position);
                            } else {
                                notifyDataSetChanged();
                            }
                        }
                    });
                }

            }
        }).start();
    }


    /**
     * 按天数换算数值，每天10，最多50
     *
     * @param rank
     * @return
     */
    private String formatRank(String rank) {
        // The rank is taken to be one less than the day count, so one is added first. For example,
        // "2" gives 3 and then 30, "7" gives 8 and is capped at 50, while "-1", or input that does
        // not parse, falls back to the empty string.
        try {
            int num = Integer.parseInt(rank) + 1;
            int sort = 0;
            if (num >= 1 && num <= 5) {
                sort = num * 10;
            }
            if (num > 5) {
                sort = 50;
            }

            return sort > 0 ? String.format("", sort) : "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Linear search by drawable id; returns the first match or null.
     */
    private VisitorItem findVisitorItem(int id, ArrayList<VisitorItem> visitorItems) {
        for (VisitorItem item : visitorItems) {
            if (item.id == id) {
                return item;
            }
        }
        return null;
    }

    /**
     * Builds a new create dialog on each call, validates the entered name on confirm, and passes
     * it on to the inherited listener as an ItemHolder of type 1.
     */
    private void showCreateDjDialog() {
        createDjDialog = new CreateDjDialog(getContext());
        createDjDialog.setText("");
        createDjDialog.setListener(new CreateDjDialog.ConfirmListener() {

            @Override
            public void onConfirm() {
                String name = createDjDialog.getText();
                DJStatistics.onCreateDialogConfirm();
                // A null or empty name only shows a toast and leaves the dialog open.
                if (name == null || name.equals("")) {
                    ToolUtils.showToast(getContext(), "歌单名不能为空呐");
                } else {
                    //判断歌单名的字节长度
                    if (ToolUtils.getStringByteCount(name) > 30) {
                        // Each failed check returns before dismiss, so the dialog stays open for
                        // the name to be corrected.
                        ToolUtils.showToast(getContext(), "歌单名不能大于30个字符哦");
                        return;
                    } else if (!isValidName(createDjDialog.getText())) {
                        ToolUtils.showToast(getContext(), "歌单名不能有非法字符呐");
                        return;
                    }
                    if (StringUtil.containsEmoji(createDjDialog.getText())) {
                        ToolUtils.showToast(getContext(), "正经点，歌单名不可以添加表情呐");
                        return;
                    }
                    // Without a network connection, only a toast is shown, and the dialog is still
                    // dismissed.
                    if (NetWorkUtil.isNetworkAvailable(getContext())) {
                        // Without a listener, nothing is sent, but the dialog still closes.
                        if (listener != null) {
                            loadingDialog = new LoadingDialog(activity);
                            if (!loadingDialog.isShowing()) {
                                loadingDialog.show();
                            }
                            // Type 1 with the name as content marks the request to create a song
                            // list.
                            ItemHolder item = new ItemHolder();
                            item.setType(1);
                            item.setContent(name);
                            listener.itemCallBack(item);
                        }
                    } else {
                        ToolUtils.showToast(getContext(), "无网络连接，请检查你的网络哦");
                    }
                    createDjDialog.dismiss();
                }
            }
        });
        createDjDialog.setCallback(new CreateDjDialog.Callback() {
        });
        createDjDialog.show();
        DJStatistics.onCreateDialogShow();
    }


    /**
     * 判断歌单名是否合法
     *
     * @param content
     * @return
     */
    private boolean isValidName(String content) {
        String regex = "";
        // matches requires the whole name to fit the pattern, not only part of it.
        return content.matches(regex);
    }


    /**
     * Cancels the latest loading dialog whether or not it is showing.
     */
    public void cancelLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.cancel();
        }
    }

    /**
     * Set from the header on each bind. topMoreMaxScroll comes from the menu adapter's width
     * callback, and topMoreScrollable records which layout the menu is using.
     */
    protected View topMoreRecycler;
    private int topMoreMaxScroll;
    private boolean topMoreScrollable = false; //是否可以左右滑动
    private boolean visible = true;
}
