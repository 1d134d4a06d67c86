/*
 * Shows a channel's songs in a RecyclerView with one header row at position 0 followed by one row
 * per ChannalSong, so every song row maps to songList index position minus 1. The header shows the
 * channel's song count and follower count from the ChannalInfo, which setChannal swaps in and
 * redraws. Each song row's holder wires clicks that play the whole list from that row, toggle
 * collection after a short scale animation, open a song screen, or open the uploader's visitor
 * page. The adapter-level playlist is a Song copy of songList, built on demand and handed to the
 * player, so it shares indices with songList.
 */
package com.dalvotix.client.channal.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.player.PlayerFacade;
import com.zaltatro.common.player.PlayerController;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.channal.ChannalStats;
import com.dalvotix.client.channal.model.ChannalInfo;
import com.dalvotix.client.channal.model.ChannalSong;
import com.dalvotix.client.login.LoginActivity;
import com.dalvotix.client.login.LoginPanel;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.myhome.visitor.VisitorActivity;
import com.dalvotix.client.play.SongCollectionManager;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.FrescoDraweeView;
import com.dalvotix.client.widget.LogoutDialog;

import java.util.ArrayList;
import java.util.List;

public class ChannalDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Song data for rows 1..n; never null after the constructor, which substitutes an empty list.
     */
    private List<ChannalSong> songList;
    private Context context;
    /**
     * Source for the header text; it must be non-null by the time row 0 binds, since
     * onBindViewHolder calls its getters directly.
     */
    private ChannalInfo channal;
    /**
     * Song versions of songList in the same order, passed to PlayerFacade.playList; it starts
     * empty and is filled by syncSongs on the first row click.
     */
    private ArrayList<Song> playlist;

    public ChannalDetailAdapter(Context context, List<ChannalSong> songList, ChannalInfo channal) {
        this.context = context;
        this.channal = channal;
        // A null list becomes an empty one so getItemCount still reports the header row.
        this.songList = songList == null ? new ArrayList<>() : songList;
        playlist = new ArrayList<>();
    }

    public void setChannal(ChannalInfo channal) {
        this.channal = channal;
        // Only the header at position 0 shows channel data, so only that row is rebound.
        notifyItemChanged(0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            int width = ToolUtils.getWidth(context);
            // The two 50dp terms cancel, leaving the header at width*36/57 in integer math; for a
            // 1080 px wide screen that is 38880/57 = 682 px.
            int headHeight = width * 36 / 57 - DisplayUtil.dip2px(context, 50) + DisplayUtil.dip2px(context, 50);
            // Inflated without a parent, so the layout root's own layout_ attributes are dropped;
            // the explicit LayoutParams on the next line set full width and the computed height
            // instead.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.channal_detail_null_head_view, null, false);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headHeight));
            return new HeaderViewHolder(view);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_channalsong, parent, false);
        return new SongViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SongViewHolder) {
            // Row 0 is the header, so row n shows songList element n-1; for example row 1 shows
            // the first song.
            ChannalSong song = songList.get(position - 1);
            SongViewHolder songWrapDown = (SongViewHolder) holder;
            songWrapDown.cover.setImageURI(song.getSongImage());
            songWrapDown.songName.setText(song.getSongName());
            songWrapDown.singer.setText("歌手: " + song.getUserName());
            if (TextUtils.isEmpty(song.getSongRate())) {
                songWrapDown.referrer.setVisibility(View.GONE);
            } else {
                songWrapDown.referrer.setVisibility(View.VISIBLE);
                songWrapDown.referrer.setText("推荐人: " + song.getSongRate());
            }
            // The collect button's selected state is whatever boolean
            // SongCollectionManager.addSongFromMedia returns for this song's Song form; the click
            // handler below reads that state to choose between remove and add.
            songWrapDown.collectButton.setSelected(SongCollectionManager.getInstance().addSongFromMedia(song.toSong(), context));
            // Reset on every bind because a recycled holder may still carry the send_commend text
            // set further down for songs with no comments.
            songWrapDown.moreCommend.setText(context.getString(R.string.more_commend));
            // Rows whose song key matches the currently playing song get the b_color_c8 text
            // color; all others are set back to text1 so recycled views lose an old highlight.
            if (MyApplication.getMyApplication().getCurrentPlaySong() != null && MyApplication.getMyApplication().getCurrentPlaySong().getKey().equals(song.toSong().getKey())){
                songWrapDown.songName.setTextColor(context.getResources().getColor(R.color.b_color_c8));
                songWrapDown.singer.setTextColor(context.getResources().getColor(R.color.b_color_c8));
            } else {
                songWrapDown.songName.setTextColor(context.getResources().getColor(R.color.text1));
                songWrapDown.singer.setTextColor(context.getResources().getColor(R.color.text1));
            }
            // Both flags are parsed as integers, so a non-numeric or null value throws here. The
            // cover flag is checked first: when both are 1, only the be_top icon shows.
            if (Integer.parseInt(song.getSongCover()) == 1) {
                songWrapDown.tabIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.be_top));
                songWrapDown.tabIcon.setVisibility(View.VISIBLE);
            } else if (Integer.parseInt(song.getSongIcon()) == 1) {
                songWrapDown.tabIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.be_1st_in));
                songWrapDown.tabIcon.setVisibility(View.VISIBLE);
            } else {
                songWrapDown.tabIcon.setVisibility(View.GONE);
            }
            // A non-empty source text switches the row into offer mode: the offer line plus at
            // most the first comment, with the second comment always hidden.
            if (!TextUtils.isEmpty(song.getSongSource())) {
                songWrapDown.offerWords.setText(song.getSongSource());
                songWrapDown.offerLayout.setVisibility(View.VISIBLE);

                if (!TextUtils.isEmpty(song.getPlaylistOne())) {
                    songWrapDown.commend1.setText(song.getPlaylistOne());
                    songWrapDown.commendLayout1.setVisibility(View.VISIBLE);
                } else {
                    songWrapDown.commendLayout1.setVisibility(View.GONE);
                }
                songWrapDown.commendLayout2.setVisibility(View.GONE);
            } else {//点评
                // With no source text, up to two comment lines show independently; when both are
                // empty the more-comments label becomes send_commend instead of more_commend.
                songWrapDown.offerLayout.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(song.getPlaylistOne())) {
                    songWrapDown.commend1.setText(song.getPlaylistOne());
                    songWrapDown.commendLayout1.setVisibility(View.VISIBLE);

                    if (!TextUtils.isEmpty(song.getPlaylistTwo())) {
                        songWrapDown.commend2.setText(song.getPlaylistTwo());
                        songWrapDown.commendLayout2.setVisibility(View.VISIBLE);
                    } else {
                        songWrapDown.commendLayout2.setVisibility(View.GONE);
                    }
                } else if (!TextUtils.isEmpty(song.getPlaylistTwo())) {
                    songWrapDown.commendLayout1.setVisibility(View.GONE);
                    songWrapDown.commend2.setText(song.getPlaylistTwo());
                    songWrapDown.commendLayout2.setVisibility(View.VISIBLE);
                } else {
                    songWrapDown.commendLayout1.setVisibility(View.GONE);
                    songWrapDown.commendLayout2.setVisibility(View.GONE);
                    songWrapDown.moreCommend.setText(context.getString(R.string.send_commend));
                }
            }
        } else if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
            // Both counts must be non-empty for either to be written; otherwise the header keeps
            // whatever text its views already had.
            if (!TextUtils.isEmpty(channal.getNumber()) && !TextUtils.isEmpty(channal.getFollowerCount())) {
                headerViewHolder.songNumView.setText("共 " + channal.getNumber() + " 首");
                headerViewHolder.fanNumView.setText("关注人数: " + channal.getFollowerCount());
            }
        }
    }

    @Override
    public int getItemCount() {
        // One more than the song count to make room for the header, so an empty songList still
        // shows the header alone.
        return songList == null ? 0 : songList.size() + 1;
    }

    // 0: header, 1: song item
    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 0 : 1;
    }

    /**
     * Holds the header's song-count and follower-count text views, looked up once when the header
     * is created.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {

        private final TextView songNumView;
        private final TextView fanNumView;

        public HeaderViewHolder(View view) {
            super(view);
            songNumView = (TextView) view.findViewById(R.id.s_num);
            fanNumView = (TextView) view.findViewById(R.id.f_num);

        }
    }

    /**
     * Inner (non-static) holder, so its listeners read the adapter's current songList, playlist
     * and context at click time and map the clicked row through getLayoutPosition() - 1.
     */
    public class SongViewHolder extends RecyclerView.ViewHolder {
        private final View itemView;

        private FrescoDraweeView cover;
        private TextView songName;
        private TextView singer;
        private TextView referrer;
        private ImageButton collectButton;
        private ImageView tabIcon;
        private LinearLayout offerLayout;
        private TextView offerWords;
        private LinearLayout commendLayout1;
        private TextView commend1;
        private LinearLayout commendLayout2;
        private TextView commend2;
        private LinearLayout moreCommendLayout;
        private TextView moreCommend;
        private LinearLayout layoutTop;
        private LinearLayout layoutBottom;

        public SongViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            bindViews(itemView);
            bindListeners();
        }

        /**
         * Returns at once when LoginPanel.requireLogin reports true; otherwise shows a two-button
         * dialog whose cancel does nothing and whose confirm starts LoginActivity.
         */
        public void showLoginDialog(){
            if (LoginPanel.requireLogin(context)) {
                return;
            }
            new LogoutDialog(context)
                    .setCancelText("取消").setExitText("登录")
                    .setTitle("该操作要登录才能使用哦!")
                    .setCancelListener(new LogoutDialog.CancelListener() {
                        @Override
                        public void leftClick() {
                        }
                    }).setConfirmListener(new LogoutDialog.ConfirmListener() {
                @Override
                public void rightClick() {
                    Intent intent =new Intent(context, LoginActivity.class);
                    context.startActivity(intent);
                }
            }).show();
        }

        private void bindListeners() {
            layoutTop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ChannalStats.onSongPlayClick();
                    // playlist starts empty, so the first click fills it; after that it is rebuilt
                    // only when its size differs from songList.
                    if (songList.size() != playlist.size()) {
                        syncSongs();
                    }
                    // The row position minus the header gives the playlist index: tapping row 3
                    // starts playback at index 2, the third song, with the whole list queued.
                    PlayerFacade.playList(playlist, getLayoutPosition() - 1, true);
                    ToolUtils.toMusicDetailOrPlayer(context, playlist.get(getLayoutPosition() - 1));
                }
            });
            collectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Logged-out users get the login prompt and no animation or collection change.
                    if (!MyApplication.getInstance().isLogin) {
                        showLoginDialog();
                        return;
                    }
                    // The Song is taken at click time and captured by the listener, so the work
                    // done when the animation ends uses this row's song.
                    final Song song = songList.get(getLayoutPosition() - 1).toSong();
                    // Collection changes are deferred to onAnimationEnd, about 300 ms after the
                    // click.
                    playScaleAnimation(collectButton, new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // The button's current selected state picks the action: selected means
                            // remove, unselected means add. Afterwards the state is set from the
                            // result, so a failed remove stays selected and a failed add stays
                            // unselected.
                            if (collectButton.isSelected()) {
                                boolean isRemoveSuccess = SongCollectionManager.getInstance().removeSong(song, context);
                                collectButton.setSelected(!isRemoveSuccess);
                                ToastUtils.show(context, isRemoveSuccess ? "取消收藏成功" : "取消收藏失败", 1);
                                if (isRemoveSuccess) {
                                    // After a successful remove or add,
                                    // PlayerFacade.playSongWithOptions gets the song with false or
                                    // true, respectively, as its second argument.
                                    PlayerFacade.playSongWithOptions(song, false, false);
                                }
                            } else {
                                ChannalStats.onCollectClick();
                                boolean successed = SongCollectionManager.getInstance().addSong(song, context);
                                collectButton.setSelected(successed);
                                ToastUtils.show(context, successed ? "收藏成功" : "收藏失败", 1);
                                if (successed) {
                                    PlayerFacade.playSongWithOptions(song, true, false);
                                }
                            }
                            // Runs after either branch, whether or not the collection call
                            // succeeded.
                            PlayerController.setCurrentSong(song);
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
            layoutBottom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ChannalStats.onSongBottomClick();
                    // Converted to Song before being handed to ToolUtils.playToActivity.
                    Song song = songList.get(getLayoutPosition() - 1).toSong();

                    ToolUtils.playToActivity(context, song);
                }
            });
            cover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ChannalSong song = songList.get(getLayoutPosition() - 1);

                    Intent intent = new Intent();
                    intent.setClass(context, VisitorActivity.class);
                    // The user id is parsed to int for the extra, so a non-numeric id throws
                    // NumberFormatException before the activity starts.
                    intent.putExtra("com.dalvotix.client.userId", Integer.parseInt(song.getUserId()));
                    context.startActivity(intent);
                }
            });
        }

        /**
         * Shrinks the view to 80% and back on both axes together over 300 ms; the listener is
         * attached to the set, so its end callback fires once after both animators finish.
         */
        private void playScaleAnimation(View view, Animator.AnimatorListener listener) {
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());

            ObjectAnimator animator1 = ObjectAnimator.ofFloat(view, "scaleX", 1f, 0.8f, 1f);
            ObjectAnimator animator2 = ObjectAnimator.ofFloat(view, "scaleY", 1f, 0.8f, 1f);
            animator1.setDuration(300);
            animator2.setDuration(300);
            animatorSet.playTogether(animator1, animator2);
            animatorSet.addListener(listener);

            animatorSet.start();
        }



        /**
         * Looks up each child view once per holder; layoutTop, layoutBottom, cover and
         * collectButton must be found here before bindListeners attaches clicks to them.
         */
        private void bindViews(View view) {
            layoutTop = (LinearLayout) view.findViewById(R.id.layout_top);
            layoutBottom = (LinearLayout) view.findViewById(R.id.layout_bottom);
            cover = (FrescoDraweeView) view.findViewById(R.id.pic);
            songName = (TextView) view.findViewById(R.id.songname);
            singer = (TextView) view.findViewById(R.id.singer);
            referrer = (TextView) view.findViewById(R.id.refferrer);
            collectButton = (ImageButton) view.findViewById(R.id.collect_song);
            tabIcon = (ImageView) view.findViewById(R.id.iv_tab);
            offerLayout = (LinearLayout) view.findViewById(R.id.offer_layout);
            offerWords = (TextView) view.findViewById(R.id.offer_words);
            commendLayout1 = (LinearLayout) view.findViewById(R.id.commend_layout1);
            commend1 = (TextView) view.findViewById(R.id.commend1);
            commendLayout2 = (LinearLayout) view.findViewById(R.id.commend_layout2);
            commend2 = (TextView) view.findViewById(R.id.commend2);
            moreCommendLayout = (LinearLayout) view.findViewById(R.id.more_commend_layout);
            moreCommend = (TextView) view.findViewById(R.id.more_commend);
        }

        /**
         * Rebuilds playlist from scratch in songList order, converting each ChannalSong with
         * toSong, so after this call playlist index i matches row i + 1.
         */
        protected void syncSongs() {
            playlist.clear();
            for (int i = 0; i < songList.size(); i++) {
                playlist.add(songList.get(i).toSong());
            }
        }
    }
}
