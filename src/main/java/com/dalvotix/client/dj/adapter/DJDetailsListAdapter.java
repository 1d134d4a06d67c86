/*
 * Backs a RecyclerView for a DJ song list: one header row with list-wide actions, then one row per
 * song in the adapter's data. The header exists only while the list has songs, so getItemCount,
 * getItemViewType and getItem all shift positions by getHeaderCount. Header buttons and row taps
 * play, download, sort, add to or delete from the list. Each action goes to statistics reporters,
 * the player facade, the hosting fragment or SongListSongsPresenter. Header and rows share the
 * clickEnabled lockout, the animateOnBind flag and lazily built dialogs that live in adapter
 * fields and are reused across taps.
 */
package com.dalvotix.client.dj.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.TempletBaseVH2;
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter3;
import com.nineoldandroids.animation.ObjectAnimator;
import com.zaltatro.android.player.PlayerFacade;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.zaltatro.framework.download.provider.news.KGDBDownloadOperation;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.database.DjSongListCache;
import com.dalvotix.client.dialog.BatchDownloadDialog;
import com.dalvotix.client.dialog.MultiSelectSongListDialog;
import com.dalvotix.client.dialog.SongMenuDialog2;
import com.dalvotix.client.dj.AddDJSongActivity;
import com.dalvotix.client.dj.DJCollectionlistFragment;
import com.dalvotix.client.dj.DJStatistics;
import com.dalvotix.client.dj.DJStatisticsUtils;
import com.dalvotix.client.dj.SonglistSortEditActivity;
import com.dalvotix.client.dj.entity.DJSongList;
import com.dalvotix.client.dj.request.SongListSongsPresenter;
import com.dalvotix.client.farm.RecommendStatistics;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.login.LoginPanel;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.LogoutDialog;

import java.util.ArrayList;

public class DJDetailsListAdapter extends TempletRecyclerViewAdapter3<Song> {
    /**
     * When true, the header shows the add and sort buttons and the multi-select dialog gets its
     * delete section. The row menu also gets a delete item, and clicks are reported under the
     * editable event variants.
     */
    private final boolean isEditable;
    private SpannableStringBuilder spanBuilder;
    /**
     * Built on the first tap of the header's more button and then reused, so its listener is
     * attached once; its songs are reset from data each time it opens.
     */
    private MultiSelectSongListDialog multiSelectDialog;
    private Activity activity;
    private boolean hideUserName;
    /**
     * Shared by header play-all and song-row taps. A play clears it, and a posted Runnable
     * restores it one second later, so a second play tap anywhere in the list within that second
     * does nothing.
     */
    private boolean clickEnabled = true;
    private DJSongList songList;
    /**
     * Compared with fixed fragment names to choose which statistics are reported and which screen
     * opens after playback starts.
     */
    private final String sourceTag;
    /**
     * Returned by getItemViewType for position 0 while a header exists; viewTypeSong's value 1 is
     * returned for every other position.
     */
    private final int viewTypeHead = 0;
    private final int viewTypeSong = 1;
    private Fragment fragment;
    /**
     * Set after a play action; the next bind of the row for the current song runs animateIn, which
     * clears it again.
     */
    private boolean animateOnBind;
    /**
     * Delete confirmation for a single song, built on the first delete choice from the song menu
     * and reused afterwards.
     */
    private LogoutDialog confirmDialog;
    private SongMenuDialog2 songMenuDialog;
    /**
     * Every call on it is guarded by a null check, so nothing is notified while it is unset.
     */
    private OnSongActionListener actionListener;
    private final SongListSongsPresenter songListManager;
    /**
     * Batch download dialog, built on the first tap of the header's download button and reused
     * afterwards.
     */
    private BatchDownloadDialog selectedSongsDialog;

    /**
     * Callback raised before play-next and download actions from the multi-select dialog and the
     * song menu; onPlayNext is also raised when a play tap starts playback.
     */
    public interface OnSongActionListener {
        void onPlayNext();

        void onDownload();
    }

    /**
     * pathInfo and data go to the base adapter, whose inherited data field holds the song list
     * read throughout; the other arguments fix this adapter's behaviour for its whole life.
     */
    public DJDetailsListAdapter(Fragment fragment, Activity activity, ArrayList<Song> data,
                                DJSongList songList, boolean isEditable,
                                boolean hideUserName, SongListSongsPresenter songListManager,
                                String sourceTag, PathInfo pathInfo) {
        super(pathInfo, data);
        this.activity = activity;
        this.isEditable = isEditable;
        this.hideUserName = hideUserName;
        this.songListManager = songListManager;
        this.sourceTag = sourceTag;
        this.songList = songList;
        this.fragment = fragment;
        spanBuilder = new SpannableStringBuilder();
    }

    /**
     * Header rows inflate adapter_dj_details_top and song rows inflate mylist_song_adapter; the
     * adapter itself is passed as each holder's PathInfo argument.
     */
    @Override
    public TempletBaseVH2 onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == viewTypeHead) {
            return new HeadHolder(inflate3(parent, R.layout.adapter_dj_details_top, false), this);
        } else {
            return new ViewHolder(inflate3(parent, R.layout.mylist_song_adapter, false), this);
        }
    }

    @Override
    public void onBindViewHolder(android.support.v7.widget.RecyclerView.ViewHolder holder, int position) {
        // Header holders skip the base binding, so only song rows are bound through it; the header
        // gets its contents from initViews and setupListeners alone.
        if (!(holder instanceof HeadHolder)) {
            super.onBindViewHolder(holder, position);
        }
    }

    /**
     * Converts an adapter position to a data index by removing the header. With three songs,
     * position 1 maps to index 0 and position 3 to index 2. It expects a song position, not the
     * header's.
     */
    @Override
    public Song getItem(int pos) {
        return data.get(pos - getHeaderCount());
    }

    /**
     * Null data counts as zero songs, which also removes the header.
     */
    public int getSongCount() {
        return data == null ? 0 : data.size();
    }

    /**
     * An empty or null song list gets no header row.
     */
    public int getHeaderCount() {
        if (getSongCount() > 0)
            return 1;
        else
            return 0;
    }

    @Override
    public int getItemCount() {
        // Adds the header row, when there is one, to the base adapter's count.
        return super.getItemCount() + getHeaderCount();
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the header only while a header exists; every other position is a song row.
        if (getHeaderCount() > 0 && position == 0) return 0;
        else return 1;
    }

    /**
     * Grows the view vertically from 20% to full height over 300 ms at constant speed, but only
     * while animateOnBind is set.
     */
    private void animateIn(View view) {
        if (!animateOnBind) return;
        ObjectAnimator anim = ObjectAnimator.ofFloat(view, "scaleY", 0.2f, 1.0f);
        anim.setInterpolator(new LinearInterpolator());
        anim.setDuration(300L);
        anim.start();
        // Cleared right after starting, so of the rows bound after one play action, only the first
        // that reaches here animates.
        animateOnBind = false;
    }

    /**
     * Header row with the play-all text, cover image and the more, download, add-song and sort
     * buttons; it reads adapter fields directly and binds no per-position data.
     */
    public class HeadHolder extends TempletBaseVH2<Song> {

        private ImageView topImage;
        private TextView playAllText;
        private ImageView moreButton;
        private ImageView downloadButton;
        private ImageView addSongButton;
        private ImageView sortButton;

        public HeadHolder(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);

        }


        @Override
        protected void initViews(View v) {
            topImage = (ImageView) v.findViewById(R.id.top_iv);
            playAllText = (TextView) v.findViewById(R.id.playAllTv);
            moreButton = (ImageView) v.findViewById(R.id.more_iv);
            downloadButton = (ImageView) v.findViewById(R.id.download_iv);
            sortButton = (ImageView) v.findViewById(R.id.sort_iv);
            addSongButton = (ImageView) v.findViewById(R.id.addsong_iv);
            // Add and sort are offered only for an editable list; GONE removes them from the
            // layout instead of leaving blank space.
            if (isEditable) {
                addSongButton.setVisibility(View.VISIBLE);
                sortButton.setVisibility(View.VISIBLE);
            } else {
                addSongButton.setVisibility(View.GONE);
                sortButton.setVisibility(View.GONE);
            }
        }

        /**
         * Left empty because the header's contents don't depend on position.
         */
        @Override
        protected void bindView(int position) {
        }

        @Override
        protected void setupListeners() {
            // Sorting opens SonglistSortEditActivity with the whole song list and the list id. The
            // fragment starts it, so the result comes back to the fragment under request code 3.
            // With no songs, a toast says the list is still empty.
            sortButton.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    if (DJDetailsListAdapter.this.data != null && DJDetailsListAdapter.this.data.size() > 0) {
                        Intent intent = new Intent(getContext(), SonglistSortEditActivity.class);
                        intent.putExtra("edit_list", DJDetailsListAdapter.this.data);
                        intent.putExtra("songlist_id", songList.getId());
                        fragment.startActivityForResult(intent, 3);
                    } else {
                        ToastUtils.show(getContext(), "当前歌单还没有歌曲噢~");
                    }
                }
            });
            // Reports which list variant was tapped, then opens the multi-select dialog only if
            // the list has songs.
            moreButton.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    if (isEditable) {
                        DJStatistics.reportClick20056();
                    } else {
                        DJStatistics.reportClick20039();
                    }

                    if (DJDetailsListAdapter.this.data != null && DJDetailsListAdapter.this.data.size() > 0) {
                        if (sourceTag.equals("SonglistFragment")) {
                            DJStatisticsUtils.reportSongListMoreOperate();
                        } else if (sourceTag.equals("FarmFragment2")) {
                            DJStatisticsUtils.reportRecommendMoreOperate();
                        }
                        // The dialog and its listener are created once; whether the delete section
                        // shows is decided at creation from isEditable.
                        if (multiSelectDialog == null) {
                            multiSelectDialog = new MultiSelectSongListDialog(activity);
                            if (isEditable) {
                                multiSelectDialog.setDeleteLayoutVisibility(View.VISIBLE);
                            }
                            multiSelectDialog.setMultiSelectListener(new MultiSelectSongListDialog.MultiSelectListener() {
                                @Override
                                public void multiSelectDeleteBack(ArrayList<Song> list) {
                                    if (songList != null) {
                                        DJStatistics.reportClick20041("删除歌曲");
                                    }
                                    // A null or empty selection does nothing beyond the report;
                                    // the else branch's non-empty list guarantees there is a
                                    // trailing comma to remove.
                                    if (list == null || list.size() == 0) {
                                    } else {
                                        songListManager.setSongs(list);
                                        StringBuffer sb = new StringBuffer("");
                                        for (int i = 0; i < list.size(); i++) {
                                            sb.append(getSongKey(list.get(i)) + ",");
                                        }
                                        sb.deleteCharAt(sb.length() - 1);
                                        songListManager.deleteSong(songList.getId(), sb.toString());
                                    }
                                }

                                @Override
                                public void multiSelectDownloadBack(ArrayList<Song> list) {
                                    if (songList != null) {
                                        DJStatistics.reportClick20041("下载歌曲");
                                    }
                                    if (actionListener != null) {
                                        actionListener.onDownload();
                                    }
                                    if (sourceTag.equals("SonglistFragment")) {
                                        DJStatisticsUtils.reportSongListMultiSelectDownload();
                                    } else if (sourceTag.equals("FarmFragment2")) {
                                        DJStatisticsUtils.reportRecommendMultiSelectDownload();
                                    }
                                }

                                @Override
                                public void multiSelectAddDJSonglistBack(ArrayList<Song> list) {
                                    if (songList != null) {
                                        DJStatistics.reportClick20041("加入歌单");
                                    }

                                    if (sourceTag.equals("SonglistFragment")) {
                                        DJStatisticsUtils.reportSongListMultiSelectJoinSong();
                                    } else if (sourceTag.equals("FarmFragment2")) {
                                        DJStatisticsUtils.reportRecommendMultiSelectJoinSong();
                                    }
                                }

                                @Override
                                public void multiSelectNextPlaylistBack(
                                        ArrayList<Song> list) {
                                    if (songList != null) {
                                        DJStatistics.reportClick20041("下一曲播放");
                                    }

                                    if (actionListener != null) {
                                        actionListener.onPlayNext();
                                    }
                                    playSongs(songList, list, false);

                                }
                            });
                        }
                        // Reset on every open so the dialog reflects songs added, removed or
                        // reordered since it was built.
                        multiSelectDialog.setSongs(DJDetailsListAdapter.this.data);
                        multiSelectDialog.show();

                        if (songList != null) {
                            DJStatistics.reportExposure20040(songList.getId());
                        }
                    }
                }
            });
            // Reports the tap with the list id, then checks login. When the user isn't logged in
            // and LoginPanel.requireLogin returns true, nothing more happens.
            downloadButton.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    if (isEditable) {
                        DJStatistics.reportClick20053(songList.getId());
                    } else {
                        DJStatistics.reportClick20037(songList.getId());
                    }

                    if (!MyApplication.getInstance().isLogin && LoginPanel.requireLogin(getContext()))
                        return;

                    if (selectedSongsDialog == null) {
                        selectedSongsDialog = new BatchDownloadDialog(getContext());
                    }
                    // The batch dialog gets only playable songs and opens only if at least one
                    // remains.
                    ArrayList<Song> filtered = filterPlayable(DJDetailsListAdapter.this.data);
                    if (!filtered.isEmpty()) {
                        selectedSongsDialog.setSongs(filtered);
                        selectedSongsDialog.show();
                    }
                }
            });
            // Opens AddDJSongActivity with the list and its current songs; the fragment gets the
            // result under request code 2.
            addSongButton.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    DJStatistics.reportClick20054();
                    DJStatisticsUtils.reportAddSong();
                    Intent intent = new Intent(activity, AddDJSongActivity.class);
                    intent.putExtra("djsonglist_bundle_data", songList);
                    intent.putExtra("Songs", getData());
                    fragment.startActivityForResult(intent, 2);
                }
            });
            // Tapping the cover image acts exactly like tapping play-all, including its checks and
            // lockout.
            topImage.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    playAllText.performClick();
                }
            });
            // Plays the whole list from its first playable song.
            playAllText.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    // With no songs the tap is ignored before anything is reported.
                    if (DJDetailsListAdapter.this.data.size() <= 0)
                        return;
                    if (isEditable) {
                        DJStatistics.reportClick20052(songList.getId());
                    } else {
                        DJStatistics.reportClick20036(songList.getId());
                    }

                    if (clickEnabled) {
                        DjSongListCache.saveDjDetails(activity, songList);
                        // ignore further play clicks for one second
                        clickEnabled = false;
                        itemView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                clickEnabled = true;
                            }
                        }, 1000);
                        DJStatisticsUtils.reportPlayClick();
                        if (sourceTag.equals("SonglistFragment")) {
                            DJStatisticsUtils.reportSongListPlay();
                        } else if (sourceTag.equals("FarmFragment2")) {
                            DJStatisticsUtils.reportRecommendPlay();
                        }
                        // The list with id "recommend" additionally gets its own play report.
                        if (songList.getId().equals("recommend")) {
                            RecommendStatistics.reportGuessSongPlay();
                        }
                        // Unavailable songs are dropped before playback. If every song is
                        // unavailable, nothing plays and the steps below are skipped, although the
                        // lockout, cache save and reports above have already run.
                        ArrayList<Song> filtered = filterPlayable(DJDetailsListAdapter.this.data);
                        if (!filtered.isEmpty()) {
                            // Starts at index 0 of the filtered list, the first playable song;
                            // with songs [A unavailable, B, C], playback starts at B.
                            PlayerFacade.playList(filtered, 0, true);
                            MyApplication.getInstance().currentSongFrom = songList.getId();
                            if (actionListener != null) {
                                actionListener.onPlayNext();
                            }
                            songListManager.recordHit(songList.getId());
                            // The play cache gets the unfiltered data with isClick true, while the
                            // player was given the filtered list.
                            playSongs(songList, DJDetailsListAdapter.this.data, true);
                            animateOnBind = true;
                            // From the collection list fragment or MySongListFragment the player
                            // screen opens; from any other source the first playable song goes to
                            // toMusicDetailOrPlayer.
                            if (!TextUtils.isEmpty(sourceTag) && (sourceTag.equals(DJCollectionlistFragment.class.getName())
                                    || sourceTag.equals("MySongListFragment"))) {
                                ToolUtils.toPlayActivity(activity);
                            } else
                                ToolUtils.toMusicDetailOrPlayer(activity, filtered.get(0));
                        }
                    }
                }
            });
        }
    }

    /**
     * Song row showing the name, user, download state and a playing marker; it offers a per-song
     * menu and plays the list on tap. Its inherited data field holds the bound song.
     */
    public class ViewHolder extends TempletBaseVH2<Song> {


        View playIcon;
        ImageView playMoreButton;
        TextView recMentionText;

        TextView nameText;

        TextView userText;
        ImageView downloadStateIcon;
        /**
         * Song awaiting delete confirmation. It is set before the confirm dialog shows and read in
         * that dialog's handler, because the dialog and its listener are built once and reused.
         */
        private Song pendingSong = null;

        public ViewHolder(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);
            // The icon starts hidden; bindView decides its visibility for each song.
            downloadStateIcon.setVisibility(View.GONE);
        }

        @Override
        protected void initViews(View v) {
            playIcon = v.findViewById(R.id.play_icon);
            playMoreButton = (ImageView) v.findViewById(R.id.play_more);
            recMentionText = (TextView) v.findViewById(R.id.rec_mention);
            nameText = (TextView) v.findViewById(R.id.play_name);
            userText = (TextView) v.findViewById(R.id.play_user);
            downloadStateIcon = (ImageView) v.findViewById(R.id.downloadState);
        }

        @Override
        protected void bindView(int position) {
            final Song dataItem = data;
            // Hiding the user name stretches the name text to fill the row with a 4 dp top margin.
            // The user text becomes INVISIBLE, so it still takes up its space.
            if (hideUserName) {
                LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                params1.topMargin = ToolUtils.dip2px(activity, 4);
                nameText.setLayoutParams(params1);
                userText.setVisibility(View.INVISIBLE);
            } else {
                // When getUserName is non-empty, that string is shown. If neither source has a
                // name, the text is left as it was.
                if (!TextUtils.isEmpty(dataItem.getUserName())) {
                    userText.setText(dataItem.getUserName());
                } else if (dataItem.getUser() != null && !TextUtils.isEmpty(dataItem.getUser().getName())) {
                    userText.setText(dataItem.getUser().getName());
                }
            }

            // A state of -10 triggers a lookup by song key in the download database. The result is
            // stored on the song, so later binds repeat the lookup only while the stored state is
            // still -10.
            if (dataItem.getDownloadState() == -10) {
                int state = KGDBDownloadOperation.queryDownloadState(MyApplication.getContext(), dataItem.getKey());
                dataItem.setDownloadState(state);
            }

            // State 12 shows the download icon and keeps full opacity even for a song whose status
            // counts as unavailable. Other states hide the icon and dim both texts to 30% for
            // unavailable songs.
            if (dataItem.getDownloadState() == 12) {
                downloadStateIcon.setVisibility(View.VISIBLE);
                nameText.setAlpha(1.0f);
                userText.setAlpha(1.0f);
            } else {
                downloadStateIcon.setVisibility(View.GONE);
                if (!isUnavailable(dataItem)) {
                    nameText.setAlpha(1.0f);
                    userText.setAlpha(1.0f);
                } else {
                    nameText.setAlpha(0.3f);
                    userText.setAlpha(0.3f);
                }
            }

            nameText.setText(dataItem.getName());
            // The row whose key matches the current playing song gets colour c8 on both texts and
            // a visible play icon; other rows use t2 and t3 and an INVISIBLE icon. Both branches
            // set every colour and the icon's visibility because recycled holders keep what the
            // previous song set.
            if (MyApplication.getInstance().getCurrentPlaySong()!=null && MyApplication.getInstance().getCurrentPlaySong().getKey().equals(dataItem.getKey())) {
                nameText.setTextColor(activity.getResources().getColor(R.color.b_color_c8));
                userText.setTextColor(activity.getResources().getColor(R.color.b_color_c8));
                playIcon.setVisibility(View.VISIBLE);
                animateIn(playIcon);
            } else {
                nameText.setTextColor(activity.getResources().getColor(R.color.b_color_t2));
                userText.setTextColor(activity.getResources().getColor(R.color.b_color_t3));
                playIcon.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        protected void setupListeners() {

            // The menu button ignores a holder with no song, reports the tap, and refuses
            // unavailable songs with a toast.
            playMoreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Song song = data;
                    if (song == null) {
                        return;
                    }
                    if (isEditable) {
                        DJStatistics.reportClick20065(String.valueOf(data.getId()), data.getStrType());
                    } else {
                        DJStatistics.reportClick20043(String.valueOf(data.getId()), data.getStrType());
                    }
                    if (isUnavailable(song)) {
                        ToolUtils.showToast(MyApplication.getContext(), "歌曲不存在或状态不正常，无法播放");
                    } else {
                        if (sourceTag.equals("SonglistFragment")) {
                            DJStatisticsUtils.reportSongListSongMoreOperate();
                        } else if (sourceTag.equals("FarmFragment2")) {
                            DJStatisticsUtils.reportRecommendSongMoreOperate();
                        }
                        // One SongMenuDialog2 is shared by all rows. It is built for the first
                        // song tapped and retargeted with setSong on later taps, so its callback
                        // is attached only once.
                        if (songMenuDialog == null) {
                            songMenuDialog = new SongMenuDialog2(activity, song, "");
                            songMenuDialog.setCommentCallback(pathInfo);
                            songMenuDialog.setCallback(new SongMenuDialog2.Callback() {
                                @Override
                                public void onCallBack(Song song, int type) {
                                    switch (type) {
                                        case 1001:
                                            if (isEditable) {
                                                DJStatistics.reportClick20067(String.valueOf(song.getId()), song.getStrType(), "收藏到歌单");
                                            } else {
                                                DJStatistics.reportClick20045(String.valueOf(song.getId()), song.getStrType(), "收藏到歌单");
                                            }

                                            break;
                                        case 1002:
                                            if (actionListener != null) {
                                                actionListener.onDownload();
                                            }
                                            if (isEditable) {
                                                DJStatistics.reportClick20067(String.valueOf(song.getId()), song.getStrType(), "下载歌曲");
                                            } else {
                                                DJStatistics.reportClick20045(String.valueOf(song.getId()), song.getStrType(), "下载歌曲");
                                            }
                                            break;
                                        case 1003:
                                            if (isEditable) {
                                                DJStatistics.reportClick20067(String.valueOf(song.getId()), song.getStrType(), "歌曲评论");
                                            } else {
                                                DJStatistics.reportClick20045(String.valueOf(song.getId()), song.getStrType(), "歌曲评论");
                                            }

                                            break;
                                        case 1004:
                                            if (isEditable) {
                                                DJStatistics.reportClick20067(String.valueOf(song.getId()), song.getStrType(), "分享歌曲");
                                            } else {
                                                DJStatistics.reportClick20045(String.valueOf(song.getId()), song.getStrType(), "分享歌曲");
                                            }

                                            break;
                                        case 1006:
                                            if (isEditable) {
                                                DJStatistics.reportClick20067(String.valueOf(song.getId()), song.getStrType(), "个人主页");
                                            } else {
                                                DJStatistics.reportClick20045(String.valueOf(song.getId()), song.getStrType(), "个人主页");
                                            }
                                            break;
                                        case 1008:
                                            if (isEditable) {
                                                DJStatistics.reportClick20067(String.valueOf(song.getId()), song.getStrType(), "删除歌曲");
                                            } else {
                                                DJStatistics.reportClick20045(String.valueOf(song.getId()), song.getStrType(), "删除歌曲");
                                            }
                                            // Stored in a field because the confirm listener below
                                            // is created once and must read the song chosen at the
                                            // time of the click.
                                            pendingSong = song;
                                            if (confirmDialog == null) {
                                                confirmDialog = new LogoutDialog(activity);
                                                confirmDialog.setTitle("确定删除歌曲?").setConfirmListener(new LogoutDialog.ConfirmListener() {

                                                    @Override
                                                    public void rightClick() {
                                                        ArrayList<Song> list = new ArrayList<Song>();
                                                        list.add(pendingSong);
                                                        songListManager.setSongs(list);
                                                        StringBuffer sb = new StringBuffer("");
                                                        for (int i = 0; i < list.size(); i++) {
                                                            sb.append(getSongKey(list.get(i)) + ",");
                                                        }
                                                        sb.deleteCharAt(sb.length() - 1);
                                                        songListManager.deleteSong(songList.getId(), sb.toString());
                                                    }
                                                });
                                            }
                                            // Shown for every delete choice, whether the dialog
                                            // was just built or reused.
                                            confirmDialog.show();
                                            break;
                                        case 1009:
                                            if (actionListener != null) {
                                                actionListener.onPlayNext();
                                            }
                                            if (isEditable) {
                                                DJStatistics.reportClick20067(String.valueOf(song.getId()), song.getStrType(), "下一首播放");
                                            } else {
                                                DJStatistics.reportClick20045(String.valueOf(song.getId()), song.getStrType(), "下一首播放");
                                            }
                                            // Wraps the song in a one-item list and stores it with
                                            // isClick false, as the multi-select play-next does.
                                            ArrayList<Song> list = new ArrayList<>();
                                            list.add(song);
                                            playSongs(songList, list, false);
                                            break;
                                    }
                                }
                            });
                        } else {
                            songMenuDialog.setSong(song);
                        }
                        songMenuDialog.show();
                        // Exposure is reported after the dialog shows; the delete item is added
                        // only for editable lists.
                        if (isEditable) {
                            DJStatistics.reportExposure20066(String.valueOf(data.getId()), data.getStrType());
                        } else {
                            DJStatistics.reportExposure20044(String.valueOf(data.getId()), data.getStrType());
                        }
                        if (isEditable) {
                            songMenuDialog.addDeleteItem();
                        }
                    }
                }
            });
            // Tapping a row plays the whole list starting from that song, under the same lockout
            // as play-all.
            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (getItemCount() <= 0) {
                        return;
                    }
                    if (data != null) {
                        if (isEditable) {
                            DJStatistics.reportClick20064(String.valueOf(data.getId()), data.getStrType());
                        } else {
                            DJStatistics.reportClick20042(String.valueOf(data.getId()), data.getStrType());
                        }
                    }
                    // Unavailable songs get a toast instead of playback; isUnavailable treats a
                    // null song as playable.
                    if (isUnavailable(data)) {
                        ToolUtils.showToast(MyApplication.getContext(), "歌曲不存在或状态不正常，无法播放");
                    } else {
                        if (clickEnabled) {
                            DjSongListCache.saveDjDetails(activity, songList);
                            // ignore further play clicks for one second
                            clickEnabled = false;
                            itemView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    clickEnabled = true;
                                }
                            }, 1000);
                            DJStatisticsUtils.reportPlayClick();
                            if (sourceTag.equals("SonglistFragment")) {
                                DJStatisticsUtils.reportSongListPlay();
                            } else if (sourceTag.equals("FarmFragment2")) {
                                DJStatisticsUtils.reportRecommendPlay();
                            }
                            if (songList.getId().equals("recommend")) {
                                RecommendStatistics.reportGuessSongPlay();
                            }
                            // For example, with data [A unavailable, B, C] and a tap on C, the
                            // filtered list is [B, C] and playback starts at index 1.
                            ArrayList<Song> filtered = filterPlayable(DJDetailsListAdapter.this.data);
                            if (!filtered.isEmpty()) {
                                // The tapped song's index within the filtered list is used, since
                                // unavailable songs are left out of it.
                                PlayerFacade.playList(filtered, filtered.indexOf(data), true);
                                MyApplication.getInstance().currentSongFrom = songList.getId();
                                if (actionListener != null) {
                                    actionListener.onPlayNext();
                                }
                                songListManager.recordHit(songList.getId());
                                playSongs(songList, DJDetailsListAdapter.this.data, true);
                                animateOnBind = true;
                                // Navigation matches the header: the player screen for the two
                                // named sources, otherwise the tapped song goes to
                                // toMusicDetailOrPlayer.
                                if (!TextUtils.isEmpty(sourceTag) && (sourceTag.equals(DJCollectionlistFragment.class.getName())
                                        || sourceTag.equals("MySongListFragment"))) {
                                    ToolUtils.toPlayActivity(activity);
                                } else
                                    ToolUtils.toMusicDetailOrPlayer(activity, data);

                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Builds the key sent to deleteSong as the type, a dollar sign, then the id; type 1 and id 42
     * give "1$42".
     */
    public String getSongKey(Song song) {
        return song.getType() + "$" + song.getId();
    }

    /**
     * Returns a new list of the songs that isUnavailable does not flag, in their original order;
     * null or empty input gives an empty list rather than null. Null elements pass through because
     * isUnavailable returns false for null.
     */
    protected ArrayList<Song> filterPlayable(ArrayList<Song> songs) {
        ArrayList<Song> f = new ArrayList<>();
        if (songs != null && !songs.isEmpty()) {
            for (Song s : songs) {
                if (!isUnavailable(s)) {
                    f.add(s);
                }
            }
        }
        return f;
    }

    /**
     * Flags a song whose status is 0, -1, -2, -3 or -4; any other status, and a null song, counts
     * as playable.
     */
    public static boolean isUnavailable(Song dataItem) {
        if (dataItem==null)
            return  false;
        return dataItem.getStatus() == 0 ||
                dataItem.getStatus() == -1
                || dataItem.getStatus() == -2
                || dataItem.getStatus() == -3
                || dataItem.getStatus() == -4 ;
    }

    /**
     * Saves the list under djSongList in the play package's DjSongListCache singleton, a different
     * class from the database DjSongListCache imported above. Nothing is saved when either
     * argument is null or the list is empty. isClick is true from play taps and false from
     * play-next.
     */
    public void playSongs(DJSongList djSongList, ArrayList<Song> list, boolean isClick) {
        if (list != null && djSongList != null && list.size() > 0) {
            com.dalvotix.client.play.util.DjSongListCache.getInstance().saveSongs(djSongList, list, isClick);
        }
    }
}
