/*
 * Feeds a RecyclerView with a sectioned list built from a shared VisitorWorkSongEntity and a list
 * of JoinActive entries. While loading it shows a single placeholder row. After that it lays out
 * optional sections in a fixed order: lead song, contest entries, hot songs, albums, music videos,
 * recommended users and the user intro, then ends with a footer row, or with a lone empty/error
 * row when no section has data. getItemCount and getItemViewType walk the same section order, so
 * any change to one must be mirrored in the other. createItemViewHolder and bindItem switch on the
 * integer view type that getItemViewType returns. Song taps go through playSong and
 * showSongDialog, which start playback or open menus and forward analytics to an optional
 * EventReporter.
 */
package com.dalvotix.client.myhome.visitor.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalratia.wsing.base.contract.PathInfo;
import com.zaltatro.android.player.PlayerFacade;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.R;
import com.dalvotix.client.active.entity.JoinActive;
import com.dalvotix.client.adapter.SongListAdapter;
import com.dalvotix.client.dialog.MultiSelectSongListDialog;
import com.dalvotix.client.dialog.SongMenuDialog2;
import com.dalvotix.client.live_audio.base.KKBaseViewHolder;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.myhome.visitor.MyHomeReport;
import com.dalvotix.client.myhome.visitor.entity.GiftWallFansParse;
import com.dalvotix.client.myhome.visitor.entity.VisitorWorkSongEntity;
import com.dalvotix.client.util.ActivityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Most holders receive this adapter in their constructor, so the public callbacks and dialog
 * methods below are reachable from individual rows.
 */
public class WorkSongVisitorAdapter extends BaseListSongAdapter {
    private Activity activity;
    private Fragment fragment;
    /**
     * Stays -1 until setErrorCode is called; it is handed, with subTabIndex, to the empty-row
     * holder in bindItem.
     */
    private int errorCode = -1;
    /**
     * Created on the first showSongDialog call and reused afterwards, with only its song swapped.
     */
    private SongMenuDialog2 songDialog;
    private int subTabIndex;
    private String activeTitle;
    private int albumOffset;
    private int circleOffset;
    private int circleMode;
    /**
     * Created on the first showMoreDialog call that finds a non-null item list; its section
     * visibility is decided once, at creation.
     */
    private MultiSelectSongListDialog moreDialog;
    private final String tag14 = "WorkSongVisitorAdapter";
    /**
     * The activity serves as the context and as the owner of both dialogs; the fragment is passed
     * only to the footer row holder.
     */
    public WorkSongVisitorAdapter(Activity act, Fragment fragment, PathInfo pathInfo) {
        super(pathInfo);
        this.activity = act;
        this.fragment = fragment;
    }
    // 加载状态 1
    private boolean loading = true;
    //空视图 2
    public void setErrorCode(int code) {
        // Does not refresh the list; the new code is applied the next time the empty row is bound.
        this.errorCode = code;
    }

    private ArrayList<JoinActive> joinActives;
    /**
     * Also pushes the list into the current entity so both hold the same data; together with
     * setWorkSongEntity, either call order ends with the entity holding the list. A non-empty list
     * adds two rows: title type 11 and a single entry row of type 12.
     */
    public void setJoinActives(ArrayList<JoinActive> joinActives) {
        this.joinActives = joinActives;
        if (workSongEntity != null) {
            workSongEntity.setJoinActiveList(joinActives);
        }
        notifyDataSetChanged();
    }

    public void setShowCircleHint(boolean show) {
        this.showCircleHint = show;
    }

    private int leadSongIndex;

    private VisitorWorkSongEntity workSongEntity = new VisitorWorkSongEntity();

    private GiftWallFansParse giftWall;

    /**
     * Does not call notifyDataSetChanged, so the caller must refresh. The entity must be non-null,
     * because the join-active copy below and most section checks dereference it.
     */
    public void setWorkSongEntity(VisitorWorkSongEntity workSongEntity){
        this.workSongEntity = workSongEntity;
        if (joinActives != null) {
            workSongEntity.setJoinActiveList(joinActives);
        }
    }
    @Override
    public Context getContext() {
        return activity;
    }

    public void setLeadSongIndex(int leadSongIndex){
        this.leadSongIndex = leadSongIndex;
    }
    /**
     * Only stores the flag; the caller has to notify the adapter for the switch from the
     * placeholder row to take effect.
     */
    public void setLoading(boolean loading){
        this.loading = loading;
    }
    /**
     * Refreshes only after loading has ended; while loading, the value is just kept and used on
     * the next full refresh.
     */
    public void setGiftWall(GiftWallFansParse giftWall) {
        this.giftWall = giftWall;
        if (!loading) {
            notifyDataSetChanged();
        }
    }

    public void setActiveTitle(String activeTitle) {
        this.activeTitle = activeTitle;
    }

    /**
     * viewtype区分
     */
    @Override
    public int getItemViewType(int i) {
        if(loading)
            return 1;
        // p is the position counted from the first section. It drops by one for each title or
        // single row and by the list size for list sections; the step where it first goes below
        // zero names the row.
        int p  = i - getHeaderCount();

        if(getHeaderCount() > 0 && i == 0){
            return 15;
        }
        // The lead section is a single row and appears only when the lead entity reports more than
        // zero songs.
        if (workSongEntity != null && workSongEntity.getLeadEntity() != null && workSongEntity.getLeadEntity().getSong_num() > 0) {
            p--;
            if (p < 0) {
                return 13;
            }
        }
        if (joinActives != null && joinActives.size() > 0) {
            p--;
            if (p < 0) {
                return 11;
            }
            p--;
            if (p < 0) {
                return 12;
            }
        }
        // Hot songs: one title row (6) followed by one row (5) per song.
        if (workSongEntity.getHotSong() != null && workSongEntity.getHotSong().size() > 0) {
            p--;
            if (p < 0) {
                return 6;
            }
            p -= workSongEntity.getHotSong().size();
            if(p<0)
                return 5;
        }

        // Albums: one title row (9) followed by one row (8) per album.
        if (workSongEntity.getAlbumEntityList() != null && workSongEntity.getAlbumEntityList().size() > 0) {
            p--;
            if (p < 0) {
                return 9;
            }
            p -= workSongEntity.getAlbumEntityList().size();
            if(p<0)
                return 8;
        }

        // However many videos there are, this section takes exactly two rows: a title (7) and one
        // list row (4) that holds them all.
        if (workSongEntity.getMvEntityList() != null && workSongEntity.getMvEntityList().size() > 0) {
            p--;
            if (p < 0) {
                return 7;
            }
            p--;
            if (p < 0) {
                return 4;
            }
        }
        // Recommended users: a title (16) and a single list row (17).
        if (workSongEntity.getRecommend() != null && workSongEntity.getRecommend().size() > 0) {
            p--;
            if (p < 0) {
                return 16;
            }
            p--;
            if (p < 0) {
                return 17;
            }
        }

        // User intro: a title (18) and an intro row (19), shown whenever the user object is
        // non-null.
        if (workSongEntity.getUser() != null) {
            p--;
            if (p < 0) {
                return 18;
            }
            p--;
            if (p < 0) {
                return 19;
            }
        }
        // Rows left after all sections are the footer (10). When no section has data, getItemCount
        // is 1, the llc > 1 test fails, and row 0 becomes the empty row (2).
        int llc = getItemCount();
        if(llc > 1 && (i + 1 == llc))
            return 10;
        return 2;
    }

    @Override
    public int getItemCount() {
        if(loading)
            return 1;
        int count = 0 ;
        if (workSongEntity != null && workSongEntity.getLeadEntity() != null && workSongEntity.getLeadEntity().getSong_num() > 0) {
            count++;
        }

        if (joinActives != null && joinActives.size() > 0) {
            count++;
            count++;
        }
        if (workSongEntity.getHotSong() != null && workSongEntity.getHotSong().size() > 0) {
            count++;
            count += workSongEntity.getHotSong().size();
        }
        if (workSongEntity.getAlbumEntityList() != null &&  workSongEntity.getAlbumEntityList().size() > 0) {
            count++;
            count += workSongEntity.getAlbumEntityList().size();
        }
        if (workSongEntity.getMvEntityList() != null && workSongEntity.getMvEntityList().size() > 0) {
            count++;
            count++;
        }
        if (workSongEntity.getRecommend() != null && workSongEntity.getRecommend().size() > 0) {
            count++;
            count++;
        }
        if (workSongEntity.getUser() != null) {
            count++;
            count++;
        }
        // Adds one footer row when any section has data; otherwise the list is one row, the
        // empty/error view.
        if(count >0){
            count = count + 1 + getHeaderCount();
        }else{
            count = 1+getHeaderCount();
        }
        KGLog.d(tag14 ,"getItemCount:" + count);
        return count;
    }

    /**
     * Debounce flag for playSong, cleared on a tap and restored 1000 ms later.
     */
    private boolean clickable = true;

    /**
     * Set by requestRefresh and consumed by the next bind of the hot-song title row, so
     * initLeaderView runs only once per request.
     */
    private boolean pendingRefresh = false;
    /**
     * Unlike pendingRefresh this is never reset here, so while it is true every bind of a type 14
     * row calls initLeaderView.
     */
    private boolean showCircleHint = false;

    /**
     * Set to true by playSong and read through isMvExpanded.
     */
    private boolean mvExpanded = false;

    public void setSubTabIndex(int index) {
        subTabIndex = index;
    }

    public void setAlbumOffset(int offset) {
        albumOffset = offset;
    }

    /**
     * Each view type inflates its own layout. Types 5 and 3 share the song row layout, and the six
     * title types share item_visitor_song_title. An unknown type is logged and yields null.
     */
    public KKBaseViewHolder<Song> createItemViewHolder(ViewGroup parent, int viewType) {
            KGLog.d(tag14 , "viewType:" +viewType);
            KGLog.d(tag14 , "ItemCoun:" +getItemCount());
        switch (viewType) {
            case 1:
                View phView = LayoutInflater.from(parent.getContext()).inflate(R.layout.worksong_visitor_httping, parent, false);
                return new WorkSongVisitorHttpingViewHold(phView,this);
            case 2:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_no_data_layout, parent, false);
                return new WorkSongVisitorNotDataErrorViewHold(view,this);
            case 5:
            case 3:
                View vi = LayoutInflater.from(parent.getContext()).inflate(R.layout.mylist_song_adapter,
                        parent, false);
                return new WorkSongVisitorDataViewHold(activity, vi,this,this);
            case 6:
            case 7:
            case 11:
            case 9:
            case 16:
            case 18:
                View vi4 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_visitor_song_title, parent, false);
                WorkSongTitleViewHold holder;
                // Types 7, 16 and 18 use the three-argument constructor with 27; the other title
                // types use the two-argument one.
                if (viewType != 7 && viewType != 16 && viewType != 18)
                    holder = new WorkSongTitleViewHold(vi4,this);
                else
                    holder = new WorkSongTitleViewHold(vi4,this, 27);
                // These values are copied only when a holder is created, so later changes to
                // subTabIndex or activeTitle reach only holders created afterwards.
                holder.setUserId(subTabIndex);
                holder.setUserName(activeTitle);
                return holder;
            case 8:
                View vi5 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_buy_album_info, parent, false);
                return new VisitorAlbumViewHolder(vi5, reporter,this);
            case 4:
                View vi6 = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_visitor_work_mv, parent, false);
                return new WorkSongVisitorMvListViewHold(vi6, reporter,this);
            case 10:
                View vi7 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_work_all, parent, false);
                return new WorkAllListViewHold(vi7, fragment, this);
            case 12:
                View vi8 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_active_info, parent, false);
                return new VisitorActiveViewHolder(vi8, reporter,this);
            case 13:
                View vi9 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_lead_song, parent, false);
                return new WorkSongLeadHold(vi9,this);
            case 14:
                View vi10 = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_visitor_work_circle, parent, false);
                return new WorkSongCirleHold(vi10,this,this);
            case 15:
                View vi11 = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_visitor_work_gift, parent, false);
                return new WorkSongGiftHold(vi11,this);
            case 17:
                View vi12 = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_visitor_work_user, parent, false);
                return new WorkSongVisitorUserListViewHold(vi12,null,this);
            case 19:
                View vi13 = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_visitor_work_user_info, parent, false);
                return new WorkSongVisitorUserInfoViewHold(vi13, null,this);
        }
        KGLog.d(tag14 , "onCreateViewHolder:" + getItemCount());
        return null;
    }

    /**
     * Marks the hot-song title row to rerun initLeaderView on its next bind, then rebinds
     * everything.
     */
    public void requestRefresh() {
        pendingRefresh = true;
        notifyDataSetChanged();
    }

    public void enableCircleHint() {
        showCircleHint = true;
        notifyDataSetChanged();
    }

    @Override
    public void bindItem(KKBaseViewHolder holder, int position) {
        if (holder == null) {
            return;
        }
        KGLog.d(tag14 , "getItemViewType:" +getItemViewType(position));
        // Hot-song title row; a pending refresh is consumed here so initLeaderView runs only once.
        if(getItemViewType(position) == 6) {
            WorkSongTitleViewHold titleViewHold = (WorkSongTitleViewHold) holder;
            titleViewHold.setWorkType(6);
            titleViewHold.bindData("热门歌曲", 0, R.drawable.hot_song_6990,workSongEntity.getLeadEntity());
            if (pendingRefresh) {
                titleViewHold.initLeaderView();
                pendingRefresh = false;
            }
        } else if(getItemViewType(position) == 7){
            WorkSongTitleViewHold titleViewHold = (WorkSongTitleViewHold) holder;
            titleViewHold.setWorkType(7);
            titleViewHold.bindData("热门音乐视频", 0, R.drawable.video_6990,workSongEntity.getLeadEntity());
            // Adds a 16 top margin when the row just above is a hot song, which happens when no
            // album section sits between them.
            if (getItemViewType(position - 1) == 5) {
                titleViewHold.setTopMargin(16);
            }
        } else if (getItemViewType(position) == 16) {
            WorkSongTitleViewHold titleViewHold = (WorkSongTitleViewHold) holder;
            titleViewHold.setWorkType(16);
            if (getItemViewType(position - 1) == 5) {
                titleViewHold.setTopMargin(16);
            }
            titleViewHold.bindData("粉丝可能还喜欢", 0, R.drawable.recommend_6990 ,workSongEntity.getLeadEntity());
            titleViewHold.hideOriginalSongs();
        } else if (getItemViewType(position) == 18) {
            WorkSongTitleViewHold titleViewHold = (WorkSongTitleViewHold) holder;
            titleViewHold.setWorkType(18);
            if (getItemViewType(position - 1) == 5) {
                titleViewHold.setTopMargin(16);
            }
            titleViewHold.bindData("歌手简介", 0, R.drawable.singer_6990,workSongEntity.getLeadEntity());
            titleViewHold.setUser(workSongEntity.getUser());
        } else if (getItemViewType(position) == 9) {
            WorkSongTitleViewHold titleViewHold = (WorkSongTitleViewHold) holder;
            titleViewHold.setWorkType(9);
            titleViewHold.bindData("专辑", workSongEntity.getAlbumCunt(), R.drawable.ic_title_album,workSongEntity.getLeadEntity());
        }else if(getItemViewType(position) == 11){
            WorkSongTitleViewHold titleViewHold = (WorkSongTitleViewHold) holder;
            titleViewHold.setWorkType(11);
            // The title shows the full count of join actives, although row 12 displays only the
            // first one.
            titleViewHold.bindData("参赛作品", joinActives.size(), R.drawable.ic_title_hotip_6930 ,workSongEntity.getLeadEntity());
        } else if(getItemViewType(position) == 5) {
            WorkSongVisitorDataViewHold workSongDataHolder = (WorkSongVisitorDataViewHold) holder;
            workSongDataHolder.setSourceId("yc");
            // The index into the hot-song list comes from the entity's getRightPosition, given the
            // adapter position and header count.
            int pos = workSongEntity.getRightPosition(position,getHeaderCount());
            workSongDataHolder.bindData(workSongEntity.getHotSong().get(pos), position);
        }else if(getItemViewType(position) == 8) {
            VisitorAlbumViewHolder albumViewHolder = (VisitorAlbumViewHolder) holder;
            int pos = workSongEntity.getRightPosition(position,getHeaderCount());
            albumViewHolder.bindAlbum(workSongEntity.getAlbumEntityList().get(pos), position);
        } else if (getItemViewType(position) == 12) {
            VisitorActiveViewHolder activeViewHolder = (VisitorActiveViewHolder) holder;
            // Only the first join active is shown; this branch runs only when the list is
            // non-empty, since type 12 exists only then.
            activeViewHolder.bindJoinActive(joinActives.get(0), activeTitle, position);
        }else if(getItemViewType(position) == 4) {
            WorkSongVisitorMvListViewHold mvViewHold = (WorkSongVisitorMvListViewHold) holder;
            mvViewHold.setItems(workSongEntity.getMvEntityList());
        }else if(getItemViewType(position) == 1) {
            // The loading placeholder is bound with a null item.
            holder.bindData(null, position);
        }else if(getItemViewType(position) == 2) {
            WorkSongVisitorNotDataErrorViewHold notHolder = (WorkSongVisitorNotDataErrorViewHold) holder;
            notHolder.setEntity(workSongEntity);
            // errorCode and subTabIndex together decide what the empty row shows.
            notHolder.bindPosition(errorCode,subTabIndex);
        } else if (getItemViewType(position) == 13) {
            ((WorkSongLeadHold) holder).bind(workSongEntity.getLeadEntity(),subTabIndex, leadSongIndex);
        } else if (getItemViewType(position) == 15) {
            WorkSongGiftHold giftHolder = (WorkSongGiftHold) holder;
            giftHolder.bindGiftWall(workSongEntity.getUser(), giftWall, position);
        } else if (getItemViewType(position) == 14) {
            WorkSongCirleHold circleHolder = (WorkSongCirleHold) holder;
            circleHolder.bindCircle(subTabIndex, circleMode, circleOffset);
            if (showCircleHint) {
                circleHolder.initLeaderView();
            }
        } else if (getItemViewType(position) == 17) {
            ((WorkSongVisitorUserListViewHold) holder).setUsers(workSongEntity.getRecommend());
        } else if (getItemViewType(position) == 19) {
            ((WorkSongVisitorUserInfoViewHold) holder).showIntro(workSongEntity.getUser());
        }
    }
    /**
     * Receives every menu button press from showSongDialog before the adapter records its own
     * analytics.
     */
    public SongMenuDialog2.Callback songCallback;
    public void setSongCallback(SongMenuDialog2.Callback callback) {
        this.songCallback = callback;
    }

    /**
     * 多选弹框显示
     */
    public void showMoreDialog() {
        if (getItems() != null) {
            if (moreDialog == null) {
                moreDialog = new MultiSelectSongListDialog(activity);
                // The base class flags decide which action areas appear. When the delete area is
                // shown, the activity becomes the multi-select listener if it implements that
                // interface.
                if(getLoadingEnabled()){
                    moreDialog.setDeleteLayoutVisibility(View.VISIBLE);
                    if (activity instanceof MultiSelectSongListDialog.MultiSelectListener) {
                        moreDialog.setMultiSelectListener((MultiSelectSongListDialog.MultiSelectListener) activity);
                    }
                }else{
                    moreDialog.setDeleteLayoutVisibility(View.GONE);
                }
                if(getEmptyViewEnabled()){
                    moreDialog.setDownloadLayoutVisibility(View.VISIBLE);
                }else{
                    moreDialog.setDownloadLayoutVisibility(View.GONE);
                }
                if(getMoreEnabled()){
                    moreDialog
                            .setAddSonglistLayoutVisibility(View.VISIBLE);
                } else {
                    moreDialog
                            .setAddSonglistLayoutVisibility(View.GONE);
                }
            }
            // The song list is replaced on every call, even though the visibility setup above runs
            // only once.
            moreDialog.setSongs((ArrayList<Song>)getItems());
        }
        // When getItems() is null the dialog is never created, and this check also keeps show()
        // from being reached in that case.
        if (getItems() != null && getItems().size()>0)
            moreDialog.show();
    }


    /**
     * A null song is ignored. Otherwise it reuses or creates the menu dialog, notifies the play
     * listener, installs a fresh callback and shows the dialog.
     */
    public void showSongDialog(Song song) {
        if (song == null) {
            return;
        }
        if (songDialog == null) {
            songDialog = new SongMenuDialog2(activity, song, "");
        } else {
            songDialog.setSong(song);
        }

        // The listener hears onHeaderPlayed before the dialog appears.
        if (playListener != null) {
            playListener.onHeaderPlayed();
        }

        // Replaced on each call. It forwards every press to songCallback, then logs five known
        // button ids under the hot-song category; any other id is only forwarded.
        songDialog.setCallback(new SongMenuDialog2.Callback() {
            @Override
            public void onCallBack(Song s, int btnID) {
                if (songCallback != null) {
                    songCallback.onCallBack(s, btnID);
                }
                switch (btnID) {
                    case 1001:
                        reportEvent("热门歌曲", "收藏", String.valueOf(s.getId()));
                        break;
                    case 1003:
                        reportEvent("热门歌曲", "评论", String.valueOf(s.getId()));
                        break;
                    case 1002:
                        reportEvent("热门歌曲", "下载", String.valueOf(s.getId()));
                        break;
                    case 1009:
                        reportEvent("热门歌曲", "下一首播放", String.valueOf(s.getId()));
                        break;
                    case 1004:
                        reportEvent("热门歌曲", "分享", String.valueOf(s.getId()));
                        break;
                }
            }
        });
        songDialog.show();
        // Runs after show(), so the item is removed from the dialog once it is displayed.
        songDialog.removeHomeItem();
    }

    /**
     * Maps the adapter position to a song list and index through the entity, then plays from that
     * index, opens the player, marks videos expanded, notifies the listener and sends two kinds of
     * play reports.
     */
    public void playSong(View v, String type, int position) {
        int pos = workSongEntity.getRightPosition(position,getHeaderCount());
        List<Song> playList = workSongEntity.getRightSongList(position,getHeaderCount());
        // Returns only when both tests hold: the list is empty and pos is not below its size.
        if (playList.size() <= 0 && pos >= playList.size()) {
            return;
        }

        if(clickable) {
            clickable = false;
            // 1 秒内防止重复点击
            v.postDelayed(new Runnable() {
                @Override
                public void run() {
                    clickable = true;
                }
            }, 1000);

            // Requires the list from getRightSongList to be an ArrayList, otherwise this cast
            // throws.
            PlayerFacade.playList((ArrayList<Song>)playList, pos, true);
            Song song = playList.get(pos);

            ActivityUtils.toPlayerActivity(this);
            setMvExpanded(true);

            if (playListener != null) {
                // With a listener set, a null song ends the method here, before any report is
                // sent.
                if (song == null) {
                    return;
                }
                playListener.onSongPlayed(song, pos);
            }
            // The event report uses the song's own strType as its category, and only for the types
            // yc, fc and bz.
            if(song.getType().equals("yc") || song.getType().equals("fc") || song.getType().equals("bz")) {
                reportEvent(song.getStrType(),"播放",String.valueOf(song.getId()));
            }
            // This second report is keyed by the caller's type argument, not the song's type.
            switch (type) {
                case "fc":
                    MyHomeReport.reportGuestCoverPlay();
                    break;
                case "bz":
                    MyHomeReport.reportGuestAccompanimentPlay();
                    break;
                case "yc":
                    MyHomeReport.reportGuestOriginalPlay();
                    break;
            }
        }
    }
    public void setMvExpanded(boolean expanded) {
        this.mvExpanded = expanded;
    }

    public boolean isMvExpanded() {
        return mvExpanded;
    }

    public SongListAdapter.OnSongActionListener playListener;

    public void setPlayListener(SongListAdapter.OnSongActionListener listener) {
        this.playListener = listener;
    }

    public interface EventReporter {
        void report(String category, String action, String label);
    }

    public EventReporter eventListener;

    public void setEventListener(EventReporter listener) {
        this.eventListener = listener;
    }

    /**
     * Given to album, video and active holders so their events go through reportEvent to whatever
     * listener is set at the time.
     */
    private EventReporter reporter = new EventReporter() {
        @Override
        public void report(String category, String action, String label) {
            reportEvent(category, action, label);
        }
    };

    /**
     * Events are dropped while no listener is set.
     */
    private void reportEvent(String category, String action, String label) {
        if (eventListener != null) {
            eventListener.report(category, action, label);
        }
    }

    /**
     * Returns zero, so adapter positions index the sections directly.
     */
    private int getHeaderCount(){
        return 0;
    }
    @Override
    public void onBindViewHolder(android.support.v7.widget.RecyclerView.ViewHolder viewHolder, int position) {
        // Every holder this adapter creates is a KKBaseViewHolder, so the cast holds for its own
        // view types.
        bindItem((KKBaseViewHolder) viewHolder, position);
    }

    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

}
