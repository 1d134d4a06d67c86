/*
 * Backs a RecyclerView in which adapter position 0 is a fixed-height header with play-all and
 * multi-select controls, and each later position p shows the song at index p - 1 with rank number
 * p. Rows compare each song's key with the application's current play song to tint the row, show
 * the playing icon and enlarge the rank. Clicks in either holder start playback through
 * PlayerFacade and set playAnimPending. The next bind of the playing row then runs one scale
 * animation and clears the flag. The song-menu dialog and the multi-select dialog are each built
 * on first use and then reused.
 */
package com.dalvotix.client.rank.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.BasePathAdapter;
import com.jalratia.wsing.template.common.adapter.BasePathVH;
import com.nineoldandroids.animation.ObjectAnimator;
import com.zaltatro.android.player.PlayerFacade;
import com.zaltatro.framework.download.provider.news.KGDBDownloadOperation;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.dialog.MultiSelectSongListDialog;
import com.dalvotix.client.dialog.SongMenuDialog2;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.rank.RankStatistics;
import com.dalvotix.client.util.ToolUtils;

import java.util.ArrayList;

/**
 * 增币榜宝贝歌曲列表Adapter
 */
public class SupportRankSongAdapter extends BasePathAdapter<RecyclerView.ViewHolder> {
    /**
     * Shared with the holders' click handlers, which index it with the layout position minus one;
     * the constructor guarantees it is not null.
     */
    private ArrayList<Song> songs;
    /**
     * Built on the first "more" click; later clicks swap in the clicked song with setSong instead
     * of building a new dialog.
     */
    private SongMenuDialog2 moreDialog;
    /**
     * Cast to Activity when the song menu dialog is built, so the adapter must be given an
     * Activity context.
     */
    private Context context;
    //是否启动播放动画
    private boolean playAnimPending;
    private final int titleBarHeight;
    private final int playAllBarHeight;
    /**
     * Added to the header height so the header also covers the status bar area.
     */
    private final int statusBarHeight;
    /**
     * Built once on the first multi-select click; its song list is refreshed before every show.
     */
    private MultiSelectSongListDialog multiSelectDialog;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Delegates so that the choice of layout for each view type lives in buildViewHolder.
        return buildViewHolder(parent, viewType);
    }

    public SupportRankSongAdapter(Context context, ArrayList<Song> songs, PathInfo mPathInfo) {
        super(mPathInfo);
        this.context = context;
        // A null list is replaced by an empty one, so size() calls in getItemCount and the click
        // handlers need no null checks.
        this.songs = songs == null ? new ArrayList<Song>() : songs;
        titleBarHeight = (int) context.getResources().getDimension(R.dimen.b_size_title_bar);
        playAllBarHeight = (int) context.getResources().getDimension(R.dimen.b_size_play_all_bar);
        statusBarHeight = (int) context.getResources().getDimension(R.dimen.status_bar_height);
    }

    public BasePathVH buildViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            // The header height is 63% of the width plus the status bar height, truncated. For
            // example, a width of 1080 and a status bar of 72 gives (int) (680.4 + 72) = 752.
            int headHeight = (int) (ToolUtils.getWidth(context) * 0.63f + statusBarHeight);
            // It is inflated without a parent, so the next line sets the layout params directly;
            // -1 is MATCH_PARENT.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.daily_recomment_song_null_head_view, null, false);
            view.setLayoutParams(new ViewGroup.LayoutParams(-1, headHeight));
            return new NullViewHolder(view, this);
        } else {
            // Inflated against the parent with attachToRoot false, so the row gets the parent's
            // layout params and RecyclerView attaches it itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mylist_song_rank_adapter, parent, false);
            return new ViewHolder(view, this);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only the first position is the header, so every song row has type 1.
        return position == 0 ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        // Adds one for the header, so an empty song list still shows the header row.
        return songs == null ? 0 : songs.size() + 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int i) {
        if (holder instanceof ViewHolder) {
            // The header shifts songs by one, so the song at index 0 is bound at position 1 and
            // shows rank "1".
            final Song song = songs.get(i - 1);
            final ViewHolder vh = (ViewHolder) holder;
            // The flat user name is tried first, then the nested user's name. Otherwise the text
            // is set to "" so a recycled row does not keep the previous song's user.
            if (!TextUtils.isEmpty(song.getUserName())) {
                vh.userText.setText(song.getUserName());
            } else {
                if (song.getUser() != null && !TextUtils.isEmpty(song.getUser().getName())) {
                    vh.userText.setText(song.getUser().getName());
                } else {
                    vh.userText.setText("");
                }
            }
            vh.nameText.setText(song.getName());
            // Only the row whose key equals the current play song's key gets the playing style.
            // That style uses color c8 for the name, user and rank, a visible icon and a 15sp
            // rank.
            if (MyApplication.getInstance().getCurrentPlaySong() != null && MyApplication.getInstance().getCurrentPlaySong().getKey().equals(song.getKey())) {//如果正在播放
                vh.nameText.setTextColor(context.getResources().getColor(R.color.b_color_c8));
                vh.userText.setTextColor(context.getResources().getColor(R.color.b_color_c8));
                vh.iconView.setVisibility(View.VISIBLE);
                // This call animates only when a play action has set playAnimPending since the
                // last animation.
                playScaleAnimation(vh.iconView);
                SpannableString spannableString = new SpannableString(String.valueOf(i));
                vh.rankText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ToolUtils.sp2px(context, 15f));
                vh.rankText.setTextColor(context.getResources().getColor(R.color.b_color_c8));
                // Ranks 1 to 3 are bold italic. Other ranks get an explicit NORMAL span so their
                // style is set on every bind.
                if (i == 1 || i == 2 || i == 3) {
                    StyleSpan bss = new StyleSpan(Typeface.BOLD_ITALIC);//设置粗斜体
                    spannableString.setSpan(bss, 0, spannableString.length(),
                            Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                } else {
                    StyleSpan bss = new StyleSpan(Typeface.NORMAL);//设置取消粗体
                    spannableString.setSpan(bss, 0, spannableString.length(),
                            Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                }
                vh.rankText.setText(spannableString);
            } else {
                // In the non-playing style, INVISIBLE keeps the icon's space so text does not
                // shift between the two styles. The rank is 13sp, rank_num_color for the top three
                // and gray2 otherwise.
                vh.nameText.setTextColor(context.getResources().getColor(R.color.b_color_t2));
                vh.userText.setTextColor(context.getResources().getColor(R.color.b_color_t3));
                vh.iconView.setVisibility(View.INVISIBLE);
                SpannableString spannableString = new SpannableString(String.valueOf(i));
                vh.rankText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ToolUtils.sp2px(context, 13f));
                if (i == 1 || i == 2 || i == 3) {
                    StyleSpan bss = new StyleSpan(Typeface.BOLD_ITALIC);//设置粗斜体
                    spannableString.setSpan(bss, 0, spannableString.length(),
                            Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    vh.rankText.setTextColor(context.getResources().getColor(R.color.rank_num_color));
                } else {
                    vh.rankText.setTextColor(context.getResources().getColor(R.color.gray2));
                    StyleSpan bss = new StyleSpan(Typeface.NORMAL);//设置取消粗体
                    spannableString.setSpan(bss, 0, spannableString.length(),
                            Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                }
                vh.rankText.setText(spannableString);
            }
            //下载状态
            if (song.getDownloadState() == -10) {
                // A state of -10 causes a lookup of the state by song key, and the result is
                // stored on the Song. Later binds of the same object therefore skip the query.
                song.setDownloadState(KGDBDownloadOperation.queryDownloadState(MyApplication.getContext(), song.getKey()));
            }
            // This view is looked up by id and may be null if the layout lacks it, so all
            // download-state handling is skipped then.
            if (vh.downloadStateView != null) {
                // State 12 shows the indicator and keeps full opacity even offline. Any other
                // state hides it and dims the name and user to 0.6 while
                // MyApplication.isConnectivity is false.
                if (song.getDownloadState() == 12) {
                    vh.downloadStateView.setVisibility(View.VISIBLE);
                    vh.nameText.setAlpha(1f);
                    vh.userText.setAlpha(1f);
                } else {
                    vh.downloadStateView.setVisibility(View.GONE);
                    if (!MyApplication.isConnectivity) {
                        //无网络时置灰
                        vh.nameText.setAlpha(0.6f);
                        vh.userText.setAlpha(0.6f);
                    } else {
                        vh.nameText.setAlpha(1f);
                        vh.userText.setAlpha(1f);
                    }

                }
            }
        } else if (holder instanceof NullViewHolder) {
            // The header binds no data; its listeners are attached once in its constructor.
            NullViewHolder vh = (NullViewHolder) holder;
        }
    }


    /**
     * Runs a 300 ms linear scaleY animation from 0.2 to 1 at most once per play action. Clearing
     * the flag afterward stops later binds of the playing row during scrolling from replaying it.
     */
    private void playScaleAnimation(View view) {
        if (!playAnimPending)
            return;
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "scaleY", 0.2f, 1);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(300L);
        animator.start();
        playAnimPending = false;
    }


    /**
     * Song row holder. Its listeners are set once at creation and read getLayoutPosition() at
     * click time, so they act on whatever song the recycled row currently shows.
     */
    public class ViewHolder extends BasePathVH {
        TextView rankText;
        View iconView;
        TextView nameText;
        TextView userText;
        ImageView moreButton;
        private final View itemRoot;
        /**
         * 下载状态indicator
         */
        public ImageView downloadStateView;

        public ViewHolder(View itemRoot, PathInfo mPathInfo) {
            super(itemRoot, mPathInfo);
            this.itemRoot = itemRoot;
            findViews(itemRoot);
            setClickListeners();

        }

        private void setClickListeners() {
            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The minus one skips the header, as in onBindViewHolder.
                    final Song song = songs.get(getLayoutPosition() - 1);
                    if (song == null) return;
                    RankStatistics.clickMore();
                    // The song passed here is used only for the first dialog; afterward the same
                    // dialog just receives the new song.
                    if (moreDialog == null) {
                        moreDialog = new SongMenuDialog2((Activity) context, song, "");
                        moreDialog.setCommentCallback(ViewHolder.this);
                    } else {
                        moreDialog.setSong(song);
                    }
                    moreDialog.show();
                }
            });
            itemRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RankStatistics.playPopular();
                    // Plays the whole list starting at the clicked song. It then sets the flag so
                    // the playing row animates on its next bind, and opens the detail or player
                    // screen for that song.
                    PlayerFacade.playList(songs, getLayoutPosition() - 1, true);
                    playAnimPending = true;
                    ToolUtils.toMusicDetailOrPlayer(context, songs.get(getLayoutPosition() - 1));
                }
            });
        }

        private void findViews(View itemRoot) {
            iconView = itemRoot.findViewById(R.id.play_icon);
            moreButton = (ImageView) itemRoot.findViewById(R.id.play_more);
            nameText = (TextView) itemRoot.findViewById(R.id.play_name);
            userText = (TextView) itemRoot.findViewById(R.id.play_user);
            rankText = (TextView) itemRoot.findViewById(R.id.rank_num);
            // The indicator starts hidden; onBindViewHolder decides its visibility on each bind.
            downloadStateView = (ImageView) itemView.findViewById(R.id.downloadState);
            if (downloadStateView != null) {
                downloadStateView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Header holder whose controls act on the whole song list rather than one row.
     */
    public class NullViewHolder extends BasePathVH {
        ImageView selectButton;
        TextView nameText; // 播放全部
        ImageView playButton;

        public NullViewHolder(View view, PathInfo pathParams) {
            super(view, pathParams);
            findViews(itemView);
            setClickListeners();
        }

        private void setClickListeners() {
            selectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no songs, the click does nothing and records no statistic.
                    if (songs == null || songs.size() <= 0) {
                        return;
                    }
                    RankStatistics.clickMultiSelect();
                    if (multiSelectDialog == null) {
                        multiSelectDialog = new MultiSelectSongListDialog(context);
                        // Delete and next-playlist results are ignored here; download and
                        // add-to-DJ results only record a statistic.
                        multiSelectDialog.setMultiSelectListener(new MultiSelectSongListDialog.MultiSelectListener() {
                            @Override
                            public void multiSelectDeleteBack(ArrayList<Song> songs) {

                            }

                            @Override
                            public void multiSelectDownloadBack(ArrayList<Song> songs) {
                                RankStatistics.multiSelectDownloadStat();
                            }

                            @Override
                            public void multiSelectNextPlaylistBack(ArrayList<Song> songs) {

                            }

                            @Override
                            public void multiSelectAddDJSonglistBack(ArrayList<Song> songs) {
                                RankStatistics.multiSelectAddDjStat();
                            }
                        });
                    }
                    // The current list is set before every show, so the reused dialog reflects any
                    // change to songs.
                    multiSelectDialog.setSongs(songs);
                    multiSelectDialog.show();
                }
            });

            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Playing from the header always starts at index 0; the name text below does
                    // exactly the same.
                    if (songs.size() <= 0) {
                        return;
                    }
                    RankStatistics.playPopular();
                    PlayerFacade.playList(songs, 0, true);
                    playAnimPending = true;
                    openPlayActivity();
                }
            });

            nameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (songs.size() <= 0) {
                        return;
                    }
                    RankStatistics.playPopular();
                    PlayerFacade.playList(songs, 0, true);
                    playAnimPending = true;
                    openPlayActivity();
                }
            });
        }

        private void findViews(View itemView) {
            selectButton = (ImageView) itemView.findViewById(R.id.play_select);
            playButton = (ImageView) itemView.findViewById(R.id.play_icon);
            nameText = (TextView) itemView.findViewById(R.id.play_name);
        }
    }

    /**
     * Shared by both header play actions.
     */
    private void openPlayActivity() {
        ToolUtils.toPlayActivity(context);
    }
}
