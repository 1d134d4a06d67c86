/*
 * Displays one DJ song list in a RecyclerView. Position 0 is a header card with the cover, the
 * creator, counters, play-all, multi-select, download, collect, share and comment controls, and
 * each later position shows the song at index position minus one in the songs list. Both holder
 * types are inner classes that read and write the adapter's shared state: the song list, the
 * songs, the collected and animation flags, the one-second click lock and the lazily built
 * dialogs. A play action starts PlayerFacade, reports statistics, notifies SongActionCallback,
 * records a hit through SongListSongsPresenter and caches the list in DjSongListCache through
 * playSongs. Deletes, collects and hits go to the presenter, and the owner feeds results back
 * through setSongList, setCollected and a rebind.
 */
package com.dalvotix.client.dj.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.BasePathAdapter;
import com.jalratia.wsing.template.common.adapter.BasePathVH;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.zaltatro.android.player.PlayerFacade;
import com.zaltatro.common.share.ShareDialog;
import com.zaltatro.common.share3.ShareListener;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.framework.download.provider.news.KGDBDownloadOperation;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.UmengEventReporter;
import com.dalvotix.client.album.AlbumMemoActivity;
import com.dalvotix.client.dialog.BatchDownloadDialog;
import com.dalvotix.client.dialog.MultiSelectSongListDialog;
import com.dalvotix.client.dialog.SongMenuDialog2;
import com.dalvotix.client.dj.AddDJSongActivity;
import com.dalvotix.client.dj.DJCollectionlistFragment;
import com.dalvotix.client.dj.DJStatisticsUtils;
import com.dalvotix.client.dj.DjCompleteActivity;
import com.dalvotix.client.dj.entity.DJSongList;
import com.dalvotix.client.dj.request.SongListSongsPresenter;
import com.dalvotix.client.farm.RecommendStatistics;
import com.dalvotix.client.live.util.HonorPicLoader;
import com.dalvotix.client.login.LoginActivity;
import com.dalvotix.client.login.LoginPanel;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.musicbox.DJCommentActivity;
import com.dalvotix.client.myhome.message.notify.MessageStatistics;
import com.dalvotix.client.myhome.visitor.VisitorActivity;
import com.dalvotix.client.play.util.DjSongListCache;
import com.dalvotix.client.util.AnimaUtils;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.util.UmengDataReportUtil;
import com.dalvotix.client.widget.FlowLayout;
import com.dalvotix.client.widget.FrescoDraweeView;
import com.dalvotix.client.widget.LogoutDialog;
import com.dalvotix.client.widget.OverTextView;

import java.util.ArrayList;

/**
 * 歌单歌曲列表适配器
 *
 * 该适配器负责管理歌单歌曲列表的显示，包含头部信息卡片和已填入的歌曲列表项。
 * 支持播放、收藏、分享、评论、下载等功能，同时处理多选状态和各种歌曲操作回调。
 */
public class SonglistSongAdapter extends BasePathAdapter {
    /** 当前歌曲列表对象 */
    private DJSongList songList;
    /** 上下文 Activity */
    private Activity activity;
    /** 歌曲列表数据源 */
    private ArrayList<Song> songs;
    /** 是否是自己的页面 */
    private final boolean isSelf;
    /** 是否隐藏歌手名与收藏按钮 */
    private boolean isHeaderHidden;
    /** 是否已收藏 */
    private boolean collected;
    /** 是否需要播放动画 */
    private boolean shouldAnimate;
    /** 歌曲管理器 */
    private final SongListSongsPresenter songManager;
    /** 点击事件防抖标志 */
    private boolean clickEnabled = true;
    /** 多选对话框 */
    private MultiSelectSongListDialog multiSelectDialog;
    /** 歌曲更多操作对话框 */
    private SongMenuDialog2 songMenuDialog;
    /** 登录对话框 */
    protected LogoutDialog loginDialog;
    /** 批量下载对话框 */
    private BatchDownloadDialog batchDownloadDialog;
    /** 删除确认对话框 */
    private LogoutDialog deleteConfirmDialog;
    /** 所在 Fragment 名称 */
    private final String fragmentName;
    /** 全部播放文本（含歌曲数） */
    private SpannableStringBuilder countText;
    /** 分享菜单监听器 */
    protected ShareListener menuListener;
    /** 歌曲操作回调 */
    private SongActionCallback actionCallback;

    /** 设置歌曲列表 */
    public void setSongList(DJSongList songList) {
        // Only the field is replaced, so the header shows the new data after the caller triggers a
        // rebind; bindHolder and every header click handler read this field at the moment they
        // run.
        this.songList = songList;
    }
    /** 设置是否已收藏 */
    public void setCollected(boolean collected) {
        // bindHolder reads this flag for the heart icon, and the collect click reads it to choose
        // between collect and cancel. Nothing in the adapter changes it after a request, so the
        // owner must set it here once the result is known and then rebind.
        this.collected = collected;
    }
    /** 设置分享监听器 */
    public void setMenuListener(ShareListener menuListener) {
        // Every ShareDialog built by the header's share button receives this listener; whatever
        // value is current at click time, null included, is passed straight to setShareListener.
        this.menuListener = menuListener;
    }

    /** 设置歌曲操作回调 */
    public void setActionCallback(SongActionCallback callback) {
        // This may stay null, because every call site checks for null before notifying.
        this.actionCallback = callback;
    }

    /**
     * 构造方法
     *
     * @param activity 上下文 Activity
     * @param songs 歌曲列表
     * @param songList 歌曲列表对象
     * @param isSelf 是否是自己的页面
     * @param isHeaderHidden 是否隐藏歌手名与收藏按钮
     * @param songManager 歌曲管理器
     * @param fragmentName 所在 Fragment 名称
     * @param pathInfo 路径信息
     */
    public SonglistSongAdapter(Activity activity, ArrayList<Song> songs, DJSongList songList, boolean isSelf, boolean isHeaderHidden, SongListSongsPresenter songManager, String fragmentName, PathInfo pathInfo) {
        // BasePathAdapter receives the PathInfo, and createHolder then passes the adapter itself
        // as the PathInfo of each holder.
        super(pathInfo);
        this.activity = activity;
        this.songList = songList;
        // The list is held by reference, so rows and click handlers always see the owner's current
        // contents, and the owner must notify the adapter after changing it.
        this.songs = songs;
        this.isSelf = isSelf;
        this.isHeaderHidden = isHeaderHidden;
        this.songManager = songManager;
        this.fragmentName = fragmentName;
        // One builder is reused for every header bind and cleared before each use, so the play-all
        // text never accumulates old counts.
        countText = new SpannableStringBuilder();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder only ever returns a NullViewHolder or a ViewHolder,
        // and both extend BasePathVH.
        bindHolder((BasePathVH) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * 创建 ViewHolder
     * 根据 viewType 创建空歌单头部或正常歌曲项
     *
     * @param parent RecyclerView
     * @param viewType 视图类型：0-头部，1-列表项
     * @return ViewHolder
     */
    public BasePathVH createHolder(ViewGroup parent, int viewType) {
        BasePathVH holder = null;
        // getItemViewType returns 0 only for position 0, so exactly one header holder is needed,
        // and every other type inflates the song row layout.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.songlist_detail_null_head_view, parent, false);
            // Passing this as the PathInfo works because the adapter extends BasePathAdapter.
            holder = new NullViewHolder(view, this);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mylist_song_adapter, parent, false);
            holder = new ViewHolder(view, this);
        }
        return holder;
    }

    /**
     * 绑定 ViewHolder 数据
     *
     * @param holder ViewHolder
     * @param position 位置
     */
    public void bindHolder(BasePathVH holder, int position) {
        if (holder instanceof ViewHolder) {
            // The header occupies position 0, so song rows are shifted by one: position 3 reads
            // songs.get(2), and the last position, songs.size(), reads the last song.
            final Song song = songs.get(position - 1);
            ViewHolder viewHolder = (ViewHolder) holder;

            // isHeaderHidden is set only in the constructor, so every row takes the same branch.
            // The name then fills the row with a 4dp top margin, and the user line becomes
            // INVISIBLE, which keeps its space.
            if (isHeaderHidden) {
                LinearLayout.LayoutParams playNameTextLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                playNameTextLayoutParams.topMargin = ToolUtils.dip2px(activity, 4);
                viewHolder.playNameText.setLayoutParams(playNameTextLayoutParams);
                viewHolder.playUserText.setVisibility(View.INVISIBLE);
            } else {
                // The name falls back in order: the song's own user name, then the name of the
                // attached user, then an empty string. The empty string stops a recycled row from
                // keeping the previous song's name.
                if (!TextUtils.isEmpty(song.getUserName())) {
                    viewHolder.playUserText.setText(song.getUserName());
                } else if (song.getUser() != null && !TextUtils.isEmpty(song.getUser().getName())) {
                    viewHolder.playUserText.setText(song.getUser().getName());
                } else {
                    viewHolder.playUserText.setText("");
                }
            }

            // A state of -10 makes the row query the download database once, and the result is
            // stored on the Song. Later binds of the same object skip the query unless the state
            // is -10 again.
            if (song.getDownloadState() == -10) {
                song.setDownloadState(KGDBDownloadOperation.queryDownloadState(MyApplication.getContext(), song.getKey()));
            }
            // Only state 12 shows the download icon, and those rows stay at full opacity even
            // offline. Every other row dims its name and user text to 0.6 when the application
            // reports no connectivity.
            if (song.getDownloadState() == 12) {
                viewHolder.downloadStateIcon.setVisibility(View.VISIBLE);
                viewHolder.playNameText.setAlpha(1f);
                viewHolder.playUserText.setAlpha(1f);
            } else {
                viewHolder.downloadStateIcon.setVisibility(View.GONE);
                if (!MyApplication.getInstance().isConnectivity) {
                    viewHolder.playNameText.setAlpha(0.6f);
                    viewHolder.playUserText.setAlpha(0.6f);
                } else {
                    viewHolder.playNameText.setAlpha(1f);
                    viewHolder.playUserText.setAlpha(1f);
                }
            }
            viewHolder.playNameText.setText(song.getName());

            // A row counts as playing when its key equals the key of the application's current
            // song. The current song's getKey must be non-null for this comparison.
            if (MyApplication.getInstance().getCurrentPlaySong() != null && MyApplication.getInstance().getCurrentPlaySong().getKey().equals(song.getKey())) {
                viewHolder.playNameText.setTextColor(activity.getResources().getColor(R.color.b_color_c8));
                viewHolder.playUserText.setTextColor(activity.getResources().getColor(R.color.b_color_c8));
                viewHolder.playIcon.setVisibility(View.VISIBLE);
                // The scale animation runs only when a play click has set shouldAnimate, and
                // animateClick clears the flag after the first run.
                animateClick(viewHolder.playIcon);
            } else {
                // Holders are recycled, so this branch must restore the normal colours and hide
                // the icon. Otherwise a row that once showed the playing song would keep the
                // accent colours.
                viewHolder.playNameText.setTextColor(activity.getResources().getColor(R.color.b_color_t2));
                viewHolder.playUserText.setTextColor(activity.getResources().getColor(R.color.b_color_t3));
                viewHolder.playIcon.setVisibility(View.INVISIBLE);
            }


        } else if (holder instanceof NullViewHolder) {
            NullViewHolder nullViewHolder = (NullViewHolder) holder;
            // Creator views are bound only when a creator exists; when it is null, they keep
            // whatever the holder showed before.
            if (songList.getCreator() != null) {
                nullViewHolder.userAvatar.setImageURI(songList.getCreator().getPhoto());
                nullViewHolder.userNameText.setText(songList.getCreator().getName());
                // HonorPicLoader receives the creator's getBigv value together with the verify
                // ImageView to load into.
                HonorPicLoader.loadHonorPic(songList.getCreator().getBigv(), nullViewHolder.userVerifyIcon);
                if (songList.getCreator().isTao()) {
                    nullViewHolder.gradeIcon.setVisibility(View.VISIBLE);
                } else {
                    nullViewHolder.gradeIcon.setVisibility(View.GONE);
                }
            }
            if (!TextUtils.isEmpty(songList.getDescribe())) {
                // A non-empty description gets the "简介: " prefix. An empty or null one falls back
                // to an add-description prompt for the owner or a placeholder note for visitors.
                nullViewHolder.describeText.setText("简介: " + songList.getDescribe());
            } else {
                nullViewHolder.describeText.setText(isSelf ? "点击此处添加描述于标签" : "他有点懒，还没添加描述。");
            }
            nullViewHolder.coverImage.setImageURI(songList.getPhotoUrl());
            // getId must be non-null here. The list whose id is "recommend" hides every collect,
            // comment, share and listen icon and counter, and other lists show them; both branches
            // set every view, so a recycled header is always correct.
            if (songList.getId().equals("recommend")) {
                nullViewHolder.collectIcon.setVisibility(View.GONE);
                nullViewHolder.commentIcon.setVisibility(View.GONE);
                nullViewHolder.shareIcon.setVisibility(View.GONE);
                nullViewHolder.listenLayout.setVisibility(View.GONE);
                nullViewHolder.collectCountText.setVisibility(View.GONE);
                nullViewHolder.commentCountText.setVisibility(View.GONE);
                nullViewHolder.shareCountText.setVisibility(View.GONE);
                nullViewHolder.listenCountText.setVisibility(View.GONE);
            } else {
                nullViewHolder.collectIcon.setVisibility(View.VISIBLE);
                nullViewHolder.commentIcon.setVisibility(View.VISIBLE);
                nullViewHolder.listenLayout.setVisibility(View.VISIBLE);
                nullViewHolder.shareIcon.setVisibility(View.VISIBLE);
                nullViewHolder.collectCountText.setVisibility(View.VISIBLE);
                nullViewHolder.commentCountText.setVisibility(View.VISIBLE);
                nullViewHolder.shareCountText.setVisibility(View.VISIBLE);
                nullViewHolder.listenCountText.setVisibility(View.VISIBLE);
            }
            // Each counter shows its number when it is above zero and its label otherwise: 0
            // collects shows "收藏", and 8 shows "8".
            nullViewHolder.collectCountText.setText(songList.getCollects() > 0 ? songList.getCollects() + "" : "收藏");
            nullViewHolder.shareCountText.setText(songList.getShares() > 0 ? songList.getShares() + "" : "分享");
            nullViewHolder.titleText.setText(songList.getName());
            nullViewHolder.commentCountText.setText(songList.getComments() > 0 ? songList.getComments() + "" : "评论");
            // The listener count is always shown in the format that ToolUtils.getFormatNumber
            // produces, even when it is zero.
            nullViewHolder.listenCountText.setText(ToolUtils.getFormatNumber(songList.getListenersCount()));

            // Only the owner sees the add-song entry; visitors also get a different arrow drawable
            // beside the description.
            if (isSelf) {
                nullViewHolder.addSongLayout.setVisibility(View.VISIBLE);
            } else {
                nullViewHolder.describeMoreIcon.setImageResource(R.drawable.rightmore_a0a0a0_icon);
                nullViewHolder.addSongLayout.setVisibility(View.GONE);
            }
            // The label FlowLayout is forced to full width and 0dp height on every bind, so it
            // takes no vertical space, although its click listener is still attached.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) nullViewHolder.labelLayout.getLayoutParams();
            layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
            layoutParams.height = ToolUtils.dip2px(activity, 0);
            nullViewHolder.labelLayout.setLayoutParams(layoutParams);

            // The count comes from the song list's own song count, not from the songs list, so the
            // header can show a number that differs from the rows loaded.
            int fileSize = songList.getSongCount();
            if (fileSize <= 0) {
                nullViewHolder.playAllText.setText("全部播放");
            } else {
                countText.clear();
                // For 12 songs the text is "(共12首)", which is 6 characters, and the builder holds
                // "全部播放 (共12首)". The prefix "全部播放 " is 5 characters, so both spans run from index
                // 5 to 11 and cover exactly the bracketed part.
                String text = String.format("(共%s首)", fileSize);
                countText.append("全部播放 " + text);
                ForegroundColorSpan fcs = new ForegroundColorSpan(MyApplication.getContext().getResources().getColor(R.color.b_color_t3));
                AbsoluteSizeSpan ss = new AbsoluteSizeSpan(ToolUtils.dip2px(activity, 13));
                // The colour span and the 13dp size span style only the count, so it shows in the
                // t3 colour and at a smaller size than the label.
                countText.setSpan(fcs, 5, 5 + text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                countText.setSpan(ss, 5, 5 + text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                nullViewHolder.playAllText.setText(countText);
            }

            // With isHeaderHidden the whole collect button is removed. Otherwise SkinManager
            // supplies the filled or the plain heart drawable according to collected.
            if (isHeaderHidden) {
                nullViewHolder.collectLayout.setVisibility(View.GONE);
            } else {
                if (collected) {
                    nullViewHolder.collectIcon.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.like_fb7272_icon));
                } else {
                    nullViewHolder.collectIcon.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.like_ffffff_icon));
                }
            }
        }
    }

    /**
     * 获取列表项总数
     * 包括头部和歌曲列表
     *
     * @return 数量
     */
    @Override
    public int getItemCount() {
        // A null list yields zero items, so not even the header is shown. Otherwise the header
        // always counts, and an empty list shows only the header (size 0 gives 1 item).
        return songs==null?0:songs.size()+1;
    }

    /** 播放图标的纵向缩放动画，只在播放操作后执行一次 */
    private void animateClick(View v) {
        // shouldAnimate is a one-shot flag: a play click sets it, and the first bind of the
        // playing row consumes it. Later binds do not animate until the next play.
        if (!shouldAnimate) {
            return;
        }
        // The icon scales vertically from 0.2 to full height over 300 ms at a constant rate, using
        // the nineoldandroids ObjectAnimator.
        ObjectAnimator oa = ObjectAnimator.ofFloat(v, "scaleY", 0.2f, 1f);
        oa.setInterpolator(new LinearInterpolator());
        oa.setDuration(300L);
        oa.start();
        shouldAnimate=false;
    }

    public String getSongKey(Song song) {
        // Builds the id used in delete requests as type, a dollar sign, then id. The delete
        // handlers join these keys with commas.
        return song.getType() + "$" + song.getId();
    }

    private void openPlayActivity() {
        ToolUtils.toPlayActivity(activity);
    }

    /**
     * 缓存歌曲列表数据
     *
     * @param songList 歌曲列表对象
     * @param songs 歌曲列表
     * @param autoPlaySonglist 是否自动播放
     */
    public void playSongs(DJSongList songList, ArrayList<Song> songs, boolean autoPlaySonglist) {
        // Nothing is cached when either argument is null or the songs list is empty. Otherwise the
        // song list, the songs and the auto-play flag go to DjSongListCache together.
        if (songs != null && songList != null && songs.size()>0) {
            DjSongListCache.getInstance().saveSongs(songList, songs, autoPlaySonglist);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the header, and every other position is a song row; this matches the
        // minus-one index offset in bindHolder.
        return position == 0 ? 0 : 1;
    }

    /**
     * 歌曲操作回调接口
     *
     * 用于处理歌曲操作、播放列表变化等事件的回调
     */
    public interface SongActionCallback {
        /** 歌曲下载等操作后回调 */
        void onSongsChanged();
        /** 播放列表发生变化 */
        void onPlaylistChanged();
    }

    /**
     * 空歌单头部 ViewHolder
     *
     * 显示歌单封面、标题、创建者、收藏数、分享数等信息，
     * 并包含播放控制按钮
     */
    public class NullViewHolder extends BasePathVH {
        /** 封面图片 */
        FrescoDraweeView coverImage;
        /** 用户头像 */
        FrescoDraweeView userAvatar;
        /** 用户大V图标 */
        ImageView userVerifyIcon;
        /** 用户名 */
        TextView userNameText;
        /** 收藏图标 */
        ImageView collectIcon;
        /** 评论图标 */
        ImageView commentIcon;
        /** 分享图标 */
        ImageView shareIcon;
        /** 收藏按钮布局 */
        LinearLayout collectLayout;
        /** 听众数布局 */
        LinearLayout listenLayout;
        /** 分享按钮布局 */
        LinearLayout shareLayout;
        /** 下载布局 */
        LinearLayout downloadLayout;
        /** 评论按钮布局 */
        LinearLayout commentLayout;
        /** 收藏数文本 */
        TextView collectCountText;
        /** 评论数文本 */
        TextView commentCountText;
        /** 分享数文本 */
        TextView shareCountText;
        /** 听众数文本 */
        TextView listenCountText;
        /** 标题文本 */
        TextView titleText;
        /** 等级标识 */
        TextView gradeIcon;
        /** 简介文本 */
        OverTextView describeText;
        /** 完成按钮布局 */
        LinearLayout completeLayout;
        /** 更多图标 */
        ImageView describeMoreIcon;
        /** 标签布局 */
        FlowLayout labelLayout;
        /** 添加歌曲布局 */
        RelativeLayout addSongLayout;
        /** 多选图标 */
        ImageView playSelectIcon;
        /** 播放图标 */
        ImageView playIcon;
        /** 全部播放文本 */
        TextView playAllText;

        /**
         * bindViews must run before setupClickListeners, because the listeners attach to the views
         * it looks up.
         */
        public NullViewHolder(View root, PathInfo pathInfo) {
            super(root, pathInfo);
            bindViews(root);
            setupClickListeners();
        }

        private void setupClickListeners() {
            downloadLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When the user is not logged in, LoginPanel.requireLogin gets the first
                    // chance, and a true result ends the click. If it returns false, or the
                    // activity is null, the shared login dialog is shown instead.
                    if (!MyApplication.getInstance().isLogin) {
                        if (activity != null && LoginPanel.requireLogin(activity))
                            return;
                        // The loginDialog field is shared by the download and collect buttons.
                        // Whichever runs first builds it, and both build the same configuration,
                        // so later clicks reuse the one instance.
                        if (loginDialog == null) {
                            loginDialog = new LogoutDialog(activity).setCancelText("取消")
                                    .setExitText("登录")
                                    .setTitle("该操作要登录才能使用哦!")
                                    .setCancelListener(new LogoutDialog.CancelListener() {
                                        @Override
                                        public void leftClick() {
                                            loginDialog.cancel();
                                        }
                                    })
                                    .setConfirmListener(new LogoutDialog.ConfirmListener() {
                                        @Override
                                        public void rightClick() {
                                            // Confirming opens LoginActivity and closes the
                                            // dialog; the download that triggered it is not
                                            // retried after login.
                                            Intent intent = new Intent(activity, LoginActivity.class);
                                            activity.startActivity(intent);
                                            loginDialog.cancel();
                                        }
                                    });

                        }
                        loginDialog.show();
                        return;
                    }
                    // With a null or empty list, the click only shows a toast and reports nothing.
                    if (songs != null && !songs.isEmpty()) {
                        UmengDataReportUtil.onEvent(activity, "v657_whole_music_download","批量下载："+activity.getClass().getSimpleName());

                        // The batch dialog is built once per adapter, and its listener only closes
                        // it. setSongs runs on every click, so the dialog always receives the
                        // current list.
                        if (batchDownloadDialog == null) {
                            batchDownloadDialog = new BatchDownloadDialog(activity);
                            batchDownloadDialog.setOnDownloadListener(new BatchDownloadDialog.OnDownloadListener() {
                                @Override
                                public void onDownload() {
                                    batchDownloadDialog.cancel();
                                }
                            });
                        }
                        batchDownloadDialog.setSongs(songs);
                        batchDownloadDialog.show();
                    } else {
                        ToolUtils.showToast(activity, "亲，当前歌单没有歌曲可以下载哦!");
                    }
                }
            });
            playSelectIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Multi-select does nothing for a null or empty list.
                    if (songs != null && songs.size()>0) {
                        // fragmentName must be non-null, because equals is called on it. Only
                        // these two names report statistics, and any other name skips reporting.
                        if (fragmentName.equals("SonglistFragment")) {
                            DJStatisticsUtils.reportSongListMultiSelect();
                        }else if (fragmentName.equals("FarmFragment2")) {
                            DJStatisticsUtils.reportRecommendMultiSelect();
                        }
                        // The dialog is built once. For the owner, its delete row is made visible
                        // at creation time, and isSelf is final, so that setting never goes stale.
                        if (multiSelectDialog == null) {
                            multiSelectDialog = new MultiSelectSongListDialog(activity);
                            if (isSelf)
                                multiSelectDialog.setDeleteLayoutVisibility(View.VISIBLE);
                            multiSelectDialog.setMultiSelectListener(new MultiSelectSongListDialog.MultiSelectListener() {
                                @Override
                                public void multiSelectDeleteBack(ArrayList<Song> deletSongs) {
                                    // Null or empty selections are ignored. The presenter receives
                                    // the songs before the delete request, and two songs give
                                    // "k1,k2" once deleteCharAt drops the trailing comma; the
                                    // buffer is never empty here because the list is not.
                                    if (deletSongs != null && deletSongs.size() != 0) {
                                        songManager.setSongs(deletSongs);
                                        StringBuffer summnids = new StringBuffer();
                                        for (int i = 0; i < deletSongs.size(); i++) {
                                            summnids.append(getSongKey(deletSongs.get(i))+",");
                                        }
                                        summnids = summnids.deleteCharAt(summnids.length() - 1);
                                        songManager.deleteSong(songList.getId(),summnids.toString());
                                    }
                                }
                                @Override
                                public void multiSelectDownloadBack(ArrayList<Song> multselSongs) {
                                    // After a multi-select download, the owner is told to refresh
                                    // before statistics are reported.
                                    if (actionCallback != null) {
                                        actionCallback.onSongsChanged();
                                    }
                                    if (fragmentName.equals("SonglistFragment")) {
                                        DJStatisticsUtils.reportSongListMultiSelectDownload();
                                    }else if (fragmentName.equals("FarmFragment2")){
                                        DJStatisticsUtils.reportRecommendMultiSelectDownload();
                                    }
                                }

                                @Override
                                public void multiSelectAddDJSonglistBack(ArrayList<Song> multselSongs) {
                                    // Adding the selection to a DJ list only reports statistics
                                    // here; the dialog handles the adding itself.
                                    if (fragmentName.equals("SonglistFragment")) {
                                        DJStatisticsUtils.reportSongListMultiSelectJoinSong();
                                    }else if (fragmentName.equals("FarmFragment2")){
                                        DJStatisticsUtils.reportRecommendMultiSelectJoinSong();
                                    }
                                }

                                @Override
                                public void multiSelectNextPlaylistBack(ArrayList<Song> multselSongs) {
                                    // The owner is notified of the playlist change, and then the
                                    // selected songs are cached without auto-play.
                                    if (actionCallback != null) {
                                        actionCallback.onPlaylistChanged();
                                    }
                                    playSongs(songList, multselSongs, false);
                                }
                            });
                        }
                        // Each opening passes the current list, because the dialog instance
                        // outlives list changes.
                        multiSelectDialog.setSongs(songs);
                        multiSelectDialog.show();
                    }
                }
            });
            playIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty list ends the click before the lock or any statistics are touched.
                    if (songs.size() <= 0) {
                        return;
                    }
                    // The clickEnabled lock is shared by both header play buttons and every song
                    // row. A click clears it, and postDelayed sets it again after 1000 ms, so any
                    // second play tap in that window anywhere in the list is ignored.
                    if (clickEnabled) {
                        clickEnabled = false;
                        playIcon.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                clickEnabled = true;
                            }
                        }, 1000);
                        DJStatisticsUtils.reportPlayClick();
                        if (fragmentName.equals("SonglistFragment")) {
                            DJStatisticsUtils.reportSongListPlay();
                        }else if (fragmentName.equals("FarmFragment2")){
                            DJStatisticsUtils.reportRecommendPlayAll();
                        }
                        // The song list's id must be non-null; only the list whose id is
                        // "recommend" also reports the guess-play statistic.
                        if (songList.getId().equals("recommend")) {
                            RecommendStatistics.reportGuessSongPlay();
                        }
                        DJStatisticsUtils.reportPlayAll();
                        // Playback covers the whole list and starts at index 0.
                        PlayerFacade.playList(songs, 0, true);
                        if (actionCallback != null) {
                            actionCallback.onPlaylistChanged();
                        }
                        // Setting the flag makes the next bind of the playing row animate its icon
                        // once.
                        shouldAnimate = true;
                        songManager.recordHit(songList.getId());
                        openPlayActivity();
                        // The list is cached with auto-play set to true after playback has started
                        // and the player screen has been opened.
                        playSongs(songList, songs, true);
                    }
                }
            });
            // Runs the same steps as the play icon. Both buttons share clickEnabled and post the
            // unlock on playIcon, so tapping one and then the other within a second is ignored.
            playAllText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (songs.size() <= 0) {
                        return;
                    }
                    if (clickEnabled) {
                        clickEnabled = false;
                        playIcon.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                clickEnabled = true;
                            }
                        }, 1000);
                        DJStatisticsUtils.reportPlayClick();
                        if (fragmentName.equals("SonglistFragment")) {
                            DJStatisticsUtils.reportSongListPlay();
                        }else if (fragmentName.equals("FarmFragment2")){
                            DJStatisticsUtils.reportRecommendPlayAll();
                        }
                        if (songList.getId().equals("recommend")) {
                            RecommendStatistics.reportGuessSongPlay();
                        }
                        DJStatisticsUtils.reportPlayAll();
                        PlayerFacade.playList(songs, 0, true);
                        if (actionCallback != null) {
                            actionCallback.onPlaylistChanged();
                        }
                        shouldAnimate = true;
                        songManager.recordHit(songList.getId());
                        openPlayActivity();
                        playSongs(songList, songs, true);
                    }
                }
            });
            // The owner opens AlbumMemoActivity for a result with request code 1, so the host can
            // refresh; visitors open it without a result. The cover image does the same.
            completeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, AlbumMemoActivity.class);
                    intent.putExtra("complete", songList);
                    intent.putExtra("isSelf", isSelf);
                    if (isSelf) {
                        activity.startActivityForResult(intent, 1);
                    } else {
                        activity.startActivity(intent);
                    }
                }
            });
            // Only the owner reacts, and request code 1 matches the memo screen, so the host
            // handles both screens under one code.
            labelLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isSelf) {
                        Intent intent = new Intent(activity, DjCompleteActivity.class);
                        intent.putExtra("complete", songList);
                        activity.startActivityForResult(intent, 1);
                    }
                }
            });
            // Request code 2 carries both the song list and the current songs to
            // AddDJSongActivity.
            addSongLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DJStatisticsUtils.reportAddSong();
                    Intent intent = new Intent(activity, AddDJSongActivity.class);
                    intent.putExtra("djsonglist_bundle_data", songList);
                    intent.putExtra("Songs", songs);
                    activity.startActivityForResult(intent, 2);
                }
            });
            // The context comes from the clicked view rather than the adapter's activity, and the
            // song list travels as a Serializable in a Bundle.
            commentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MessageStatistics.reportSongsheetComment();
                    Intent intent1 = new Intent(v.getContext(), DJCommentActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("songList",songList);
                    intent1.putExtras(bundle);
                    v.getContext().startActivity(intent1);
                }
            });
            shareLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a network, the click shows a toast. A missing creator or creator
                    // name ends it silently, before any statistics are reported.
                    if (!ToolUtils.checkNetwork(activity)) {
                        ToolUtils.showToast(activity, R.string.err_no_net);
                        return;
                    }
                    if (songList.getCreator() == null || songList.getCreator().getName() == null)
                        return;

                    if (fragmentName.equals("SonglistFragment")) {
                        DJStatisticsUtils.reportSongListShare(fragmentName);
                    }else if (fragmentName.equals("FarmFragment2")){
                        DJStatisticsUtils.reportRecommendShare();
                    }
                    UmengEventReporter.reportMusicSheetShareV650();
                    DJStatisticsUtils.reportShare();
                    // The dialog is built anew on each click, so it always shares the current song
                    // list with the current menuListener.
                    ShareDialog shareDialog = new ShareDialog(activity, songList, -1);
                    shareDialog.setShareListener(menuListener);
                    shareDialog.show();
                }
            });
            collectLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This uses the same login gate and shared dialog as the download button.
                    if (!MyApplication.getInstance().isLogin) {
                        if (activity != null && LoginPanel.requireLogin(activity))
                            return;
                        if (loginDialog == null) {
                            loginDialog = new LogoutDialog(activity).setCancelText("取消")
                                    .setExitText("登录")
                                    .setTitle("该操作要登录才能使用哦!")
                                    .setCancelListener(new LogoutDialog.CancelListener() {
                                        @Override
                                        public void leftClick() {
                                            loginDialog.cancel();
                                        }
                                    })
                                    .setConfirmListener(new LogoutDialog.ConfirmListener() {
                                        @Override
                                        public void rightClick() {
                                            Intent intent = new Intent(activity, LoginActivity.class);
                                            activity.startActivity(intent);
                                            loginDialog.cancel();
                                        }
                                    });
                        }
                        loginDialog.show();
                        return;
                    }
                    if (fragmentName.equals("SonglistFragment")) {
                        DJStatisticsUtils.reportSongListCollect();
                    }else if (fragmentName.equals("FarmFragment2")){
                        DJStatisticsUtils.reportRecommendCollect();
                    }
                    DJStatisticsUtils.reportCollect();
                    UmengEventReporter.reportMusicSheetCollect();
                    // The collect or cancel request is sent only after the click animation ends,
                    // and collected is read at that moment, not at tap time.
                    AnimaUtils.showClickAnimation(collectIcon, new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            if (collected) {
                                songManager.cancelCollect(songList.getId());
                            } else {
                                songManager.collect(songList.getId());
                            }
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });

                }
            });
            coverImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, AlbumMemoActivity.class);
                    intent.putExtra("complete", songList);
                    intent.putExtra("isSelf", isSelf);
                    if (isSelf) {
                        activity.startActivityForResult(intent, 1);
                    } else {
                        activity.startActivity(intent);
                    }
                }
            });
            userAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openCreatorProfile();
                }
            });
            userNameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openCreatorProfile();
                }
            });
        }

        /**
         * The creator must exist with an id above 0; otherwise the tap does nothing. The id is
         * passed to VisitorActivity as the userId extra.
         */
        private void openCreatorProfile() {
            if (songList.getCreator() == null || songList.getCreator().getId() <= 0)
                return;

            Intent intent = new Intent();
            intent.setClass(activity, VisitorActivity.class);
            intent.putExtra("com.dalvotix.client.userId", songList.getCreator().getId());
            activity.startActivity(intent);
        }

        /**
         * These ids belong to the header layout inflated in createHolder.
         */
        private void bindViews(View root) {
            coverImage = root.findViewById(R.id.iv_dj_icon);
            userAvatar = root.findViewById(R.id.iv_dj_detail_user_icon);
            userVerifyIcon = root.findViewById(R.id.user_v);
            userNameText = root.findViewById(R.id.tv_djdetail_user_name);
            collectIcon = root.findViewById(R.id.iv_dj_collect);
            commentIcon = root.findViewById(R.id.iv_dj_comment);
            shareIcon = root.findViewById(R.id.iv_dj_share);
            collectLayout = root.findViewById(R.id.iv_dj_collect_layout);
            listenLayout = root.findViewById(R.id.iv_dj_listen_layout);
            shareLayout = root.findViewById(R.id.layout_djsonglist_detail_share);
            downloadLayout = root.findViewById(R.id.iv_dj_download_layout);
            commentLayout = root.findViewById(R.id.iv_dj_comment_layout);
            collectCountText = root.findViewById(R.id.tv_di_collect_num);
            commentCountText = root.findViewById(R.id.tv_di_comment_num);
            shareCountText = root.findViewById(R.id.tv_di_share_num);
            listenCountText = root.findViewById(R.id.tv_dj_listen_count);
            describeText = root.findViewById(R.id.tv_djdetail_describe);
            completeLayout = root.findViewById(R.id.ll_dj_complete);
            describeMoreIcon = root.findViewById(R.id.iv_djdetail_describe_more);
            labelLayout = root.findViewById(R.id.rl_label);
            addSongLayout = root.findViewById(R.id.rl_dj_add_song);
            playSelectIcon = root.findViewById(R.id.play_select);
            playIcon = root.findViewById(R.id.play_icon);
            playAllText = root.findViewById(R.id.play_name);
            titleText = root.findViewById(R.id.songlis_name_tv);
            gradeIcon = root.findViewById(R.id.gradeIv);
        }
    }

    /**
     * Row holder for one song, with a more-actions menu and tap-to-play. Its handlers read the
     * song from songs at getLayoutPosition() minus one at click time, so they follow the row's
     * current position rather than the one it had when bound.
     */
    public class ViewHolder extends BasePathVH {
        /** 播放图标 */
        View playIcon;
        /** 歌曲名称文本 */
        TextView playNameText;
        /** 歌手名称文本 */
        TextView playUserText;
        /** 下载状态图标 */
        ImageView downloadStateIcon;
        /** 更多操作图标 */
        ImageView moreIcon;
        /** 当前操作的歌曲 */
        private Song currentSong = null;
        /** 根视图 */
        private final View rootView;
        /** 推荐文本 */
        TextView recMentionText;

        /**
         * 构造方法
         *
         * @param root 根视图
         * @param pathInfo 路径信息
         */
        public ViewHolder(View root, PathInfo pathInfo) {
            super(root, pathInfo);
            // The root view is kept so the whole row serves as the play target.
            rootView = root;
            bindViews(root);
            setupClickListeners();
            // The icon stays hidden until bindHolder sees download state 12.
            downloadStateIcon.setVisibility(View.GONE);
        }

        private void setupClickListeners() {
            moreIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The song is looked up at click time, so a row that has moved still opens the
                    // menu for the song it now shows.
                    Song song = songs.get(getLayoutPosition() - 1);
                    if (song == null) return;
                    if (fragmentName.equals("SonglistFragment")) {
                        DJStatisticsUtils.reportSongListMoreOperate();
                    }else if (fragmentName.equals("FarmFragment2")){
                        DJStatisticsUtils.reportRecommendMoreOperate();
                    }
                    // There is one SongMenuDialog2 per adapter: the first more-click builds it
                    // with that song and the callback, and later clicks only call setSong. The
                    // callback receives the song as an argument and uses that.
                    if (songMenuDialog == null) {
                        songMenuDialog = new SongMenuDialog2(activity, song,"");
                        songMenuDialog.setCommentCallback(ViewHolder.this);
                        songMenuDialog.setCallback(new SongMenuDialog2.Callback() {
                            @Override
                            public void onCallBack(Song song, int action) {
                                // 1002 notifies onSongsChanged, 1008 asks for confirmation and
                                // then deletes, and 1009 notifies a playlist change and caches
                                // that single song without auto-play. Other codes are ignored.
                                switch (action) {
                                    case 1002:
                                        if (actionCallback != null) {
                                            actionCallback.onSongsChanged();
                                        }
                                        break;
                                    case 1008:
                                        // The callback and the confirm listener are both built
                                        // once in the same holder, so writing currentSong here and
                                        // reading it in rightClick aims the delete at the song
                                        // from the latest request.
                                        currentSong = song;
                                        if (deleteConfirmDialog == null) {
                                            deleteConfirmDialog = new LogoutDialog(activity);
                                            deleteConfirmDialog.setTitle("确定删除歌曲?").setConfirmListener(new LogoutDialog.ConfirmListener() {
                                                @Override
                                                public void rightClick() {
                                                    ArrayList<Song> list = new ArrayList<Song>();
                                                    list.add(currentSong);
                                                    songManager.setSongs(list);
                                                    // With a single song, the joined string is one key,
                                                    // and deleteCharAt removes its trailing comma.
                                                    StringBuffer summnids = new StringBuffer();
                                                    for (int i = 0; i < list.size(); i++) {
                                                        summnids.append(getSongKey(list.get(i)) + ",");
                                                    }
                                                    summnids = summnids.deleteCharAt(summnids.length() - 1);
                                                    songManager.deleteSong(songList.getId(),summnids.toString());
                                                }
                                            });
                                        }
                                        deleteConfirmDialog.show();
                                        break;
                                    case 1009:
                                        if (actionCallback != null) {
                                            actionCallback.onPlaylistChanged();
                                        }
                                        ArrayList<Song> list = new ArrayList<Song>();
                                        list.add(song);
                                        playSongs(songList, list, false);
                                        break;
                                }

                            }
                        });
                    } else {
                        songMenuDialog.setSong(song);
                    }
                    // The delete item is added after show on every opening, and only for the
                    // owner.
                    songMenuDialog.show();
                    if (isSelf)
                        songMenuDialog.addDeleteItem();
                }
            });
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (songs.size() <= 0) {
                        return;
                    }
                    // This is the same adapter-wide one-second lock as the header play buttons,
                    // posted on the row view.
                    if (clickEnabled) {
                        clickEnabled = false;
                        rootView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                clickEnabled = true;
                            }
                        }, 1000);
                        DJStatisticsUtils.reportPlayClick();
                        if (fragmentName.equals("SonglistFragment")) {
                            DJStatisticsUtils.reportSongListPlay();
                        }else if (fragmentName.equals("FarmFragment2")){
                            DJStatisticsUtils.reportRecommendPlay();
                        }
                        if (songList.getId().equals("recommend")) {
                            RecommendStatistics.reportGuessSongPlay();
                        }
                        // The whole list plays, starting at the tapped song: tapping position 4
                        // starts at songs index 3.
                        PlayerFacade.playList(songs, getLayoutPosition() - 1, true);
                        if (actionCallback != null) {
                            actionCallback.onPlaylistChanged();
                        }
                        songManager.recordHit(songList.getId());
                        playSongs(songList, songs, true);
                        shouldAnimate = true;
                        // After playback starts, the collection and own-list hosts go to the
                        // player, while other hosts go to the song's detail or player screen.
                        if (!TextUtils.isEmpty(fragmentName) && (fragmentName.equals(DJCollectionlistFragment.class.getName()) || (fragmentName.equals("MySongListFragment")))) {
                            ToolUtils.toPlayActivity(activity);
                        } else {
                            ToolUtils.toMusicDetailOrPlayer(activity, songs.get(getLayoutPosition() - 1));
                        }
                    }
                }
            });
        }

        /**
         * These ids belong to the song row layout inflated in createHolder.
         */
        private void bindViews(View root) {
            playIcon = root.findViewById(R.id.play_icon);
            moreIcon = root.findViewById(R.id.play_more);
            recMentionText = root.findViewById(R.id.rec_mention);
            playNameText = root.findViewById(R.id.play_name);
            playUserText = root.findViewById(R.id.play_user);
            downloadStateIcon = root.findViewById(R.id.downloadState);
        }
    }
}
