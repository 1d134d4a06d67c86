/*
 * Lists the songs of one ranking category under an empty header row that leaves room for the
 * screen's header area. The header row carries play-all, multi-select and help controls. Row p (p
 * ≥ 1) shows songs[p - 1] with rank number p; the first three ranks are styled bold italic. The
 * song that is playing now is highlighted. A play started from a header control or a song row sets
 * shouldAnimate, so the next highlighted bind scales the play icon once. setClassifyType must be
 * called before any play click, since each one reads classifyType for statistics.
 */
package com.dalvotix.client.classify.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalratia.wsing.template.common.adapter.BasePathAdapter;
import com.jalratia.wsing.template.common.adapter.BasePathVH;
import com.jalratia.wsing.base.contract.PathInfo;
import com.nineoldandroids.animation.ObjectAnimator;
import com.zaltatro.common.player.PlayerController;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.download.provider.news.KGDBDownloadOperation;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.classify.ClassifyStatistics;
import com.dalvotix.client.classify.model.Type;
import com.dalvotix.client.dialog.MultiSelectSongListDialog;
import com.dalvotix.client.dialog.SongMenuDialog2;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.util.JavaObjectFileUtil;
import com.dalvotix.client.util.StatusBarHelper;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.TipsDialog;

import java.util.ArrayList;

public class TypeRankSongAdapter extends BasePathAdapter<RecyclerView.ViewHolder> {
    private ArrayList<Song> songs;

    private Context context;
    //下次绑定时是否播放图标动画
    private boolean shouldAnimate;
    /**
     * Read once in the constructor and used only to size the header row.
     */
    private final int titleBarHeight;
    private final int playAllBarHeight;
    private final int statusBarHeight;
    private SongMenuDialog2 songMenuDialog;

    private TipsDialog rulesDialog;
    /**
     * File-backed list of rule strings under the name "classify_rule"; the help icon reads its
     * fourth entry.
     */
    private JavaObjectFileUtil<ArrayList<String>> ruleCache;
    private MultiSelectSongListDialog multiSelectDialog;

    private Type classifyType;

    public void setClassifyType(Type classifyType) {
        this.classifyType = classifyType;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }


    public TypeRankSongAdapter(Context context, ArrayList<Song> songs, PathInfo pathInfo) {
        super(pathInfo);
        this.context = context;
        // songs is never left null, so getItemCount always counts at least the header row.
        this.songs = songs == null ? new ArrayList<Song>() : songs;

        // The rules dialog shows its text as a left-aligned title with no message and no buttons,
        // only the exit text.
        rulesDialog = new TipsDialog(context);
        rulesDialog.hideButtons(true).setExitText("我知道了").hideMessage().setTitleGravity(Gravity.LEFT);
        ruleCache = new JavaObjectFileUtil<>(MyApplication.getContext(), "classify_rule");
        titleBarHeight = context.getResources().getDimensionPixelSize(R.dimen.b_size_title_bar);
        playAllBarHeight = context.getResources().getDimensionPixelSize(R.dimen.b_size_play_all_bar);
        // When StatusBarHelper.isStatusBar() is false, the status bar is left out of the header
        // height.
        if (StatusBarHelper.isStatusBar()) {
            statusBarHeight = ToolUtils.getStatusBarHeight(context);
        } else {
            statusBarHeight = 0;
        }
    }


    public BasePathVH createHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            // Header height = width × 0.63 + playAllBarHeight − titleBarHeight − statusBarHeight.
            // For a width of 1080, playAll 120, title 144 and status 72, that is 680.4 + 120 − 144
            // − 72 = 584.4, which truncates to 584 px.
            int height = (int) (ToolUtils.getWidth(context) * 0.63f + playAllBarHeight - titleBarHeight - statusBarHeight);
            // The view is inflated without a parent, so it carries no layout params until the
            // explicit size is set on the next line.
            View nullHeadView = LayoutInflater.from(parent.getContext()).inflate(R.layout.daily_recomment_song_null_head_view, null, false);
            nullHeadView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            NullViewHolder nullViewHolder = new NullViewHolder(nullHeadView, this);
            return nullViewHolder;
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mylist_song_rank_adapter, parent, false);
            ViewHolder viewHolder = new ViewHolder(view, this);
            return viewHolder;
        }

    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TypeRankSongAdapter.ViewHolder) {
            // Position 0 is the header, so row p shows songs[p - 1].
            Song song = songs.get(position - 1);
            ViewHolder viewHolder = (ViewHolder) holder;
            // The artist text comes from the song's own user name, then from its user object's
            // name, and is otherwise cleared so a recycled row shows no stale name.
            if (!TextUtils.isEmpty(song.getUserName())) {
                viewHolder.playUserView.setText(song.getUserName());
            } else if (song.getUser() != null && !TextUtils.isEmpty(song.getUser().getName())) {
                viewHolder.playUserView.setText(song.getUser().getName());
            } else {
                viewHolder.playUserView.setText("");
            }
            viewHolder.playNameView.setText(song.getName());
            // Debug logging only; it does not affect what is drawn.
            if (MyApplication.getInstance().getCurrentPlaySong() != null && !TextUtils.isEmpty(MyApplication.getInstance().getCurrentPlaySong().getName())) {
                KGLog.d("FarmDailyRecommentSongActivity2", MyApplication.getInstance().getCurrentPlaySong().getName());
            }
            // A row is highlighted when its key equals the current play song's key. Both branches
            // reset colour, icon visibility and rank styling, so recycled rows never keep the
            // other state.
            if (MyApplication.getInstance().getCurrentPlaySong() != null && MyApplication.getInstance().getCurrentPlaySong().getKey().equals(song.getKey())) {
                viewHolder.playNameView.setTextColor(context.getResources().getColor(R.color.b_color_c8));
                viewHolder.playUserView.setTextColor(context.getResources().getColor(R.color.b_color_c8));
                //显示播放icon
                viewHolder.playIcon.setVisibility(View.VISIBLE);
                // Scales only if a play click set shouldAnimate since the last animation.
                animateScale(viewHolder.playIcon);
                //改变字体颜色
                SpannableString spanText = new SpannableString(String.valueOf(position));
                viewHolder.rankNumView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ToolUtils.sp2px(context, 15.0f));
                viewHolder.rankNumView.setTextColor(context.getResources().getColor(R.color.b_color_c8));
                // Ranks 1–3 get a bold italic span and later ranks get a normal span; in this
                // branch all ranks share the highlight colour.
                if (position == 1 || position == 2 || position == 3) {
                    spanText.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), 0, spanText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    spanText.setSpan(new StyleSpan(Typeface.NORMAL), 0, spanText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                viewHolder.rankNumView.setText(spanText);
            } else {
                viewHolder.playNameView.setTextColor(context.getResources().getColor(R.color.b_color_t2));
                viewHolder.playUserView.setTextColor(context.getResources().getColor(R.color.b_color_t3));
                viewHolder.playIcon.setVisibility(View.INVISIBLE);
                SpannableString spanText = new SpannableString(String.valueOf(position));
                // Unhighlighted rank numbers are 13dp; highlighted ones are 15sp. Top three take
                // rank_num_color and the rest gray2.
                viewHolder.rankNumView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ToolUtils.dip2px(context, 13.0f));
                if (position == 1 || position == 2 || position == 3) {
                    spanText.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), 0, spanText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    viewHolder.rankNumView.setTextColor(context.getResources().getColor(R.color.rank_num_color));
                } else {
                    viewHolder.rankNumView.setTextColor(context.getResources().getColor(R.color.gray2));
                    spanText.setSpan(new StyleSpan(Typeface.NORMAL), 0, spanText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                viewHolder.rankNumView.setText(spanText);
            }
            // A stored state of -10 is replaced by the state queried from the download database by
            // song key, and the result is kept on the song, so later binds skip the query.
            if (song.getDownloadState() == -10) {
                song.setDownloadState(KGDBDownloadOperation.queryDownloadState(MyApplication.getContext(), song.getKey()));
            }
            if (viewHolder.downloadStateView != null) {
                // Only state 12 shows the download icon, and it keeps full opacity regardless of
                // connectivity.
                if (song.getDownloadState() == 12) {
                    viewHolder.downloadStateView.setVisibility(View.VISIBLE);
                    viewHolder.playNameView.setAlpha(1.0f);
                    viewHolder.playUserView.setAlpha(1.0f);
                } else {
                    viewHolder.downloadStateView.setVisibility(View.GONE);
                    // Rows without state 12 dim to 0.6 alpha when MyApplication reports no
                    // connectivity.
                    if (MyApplication.getInstance().isConnectivity) {
                        viewHolder.playNameView.setAlpha(1.0f);
                        viewHolder.playUserView.setAlpha(1.0f);
                    } else {
                        viewHolder.playNameView.setAlpha(0.6f);
                        viewHolder.playUserView.setAlpha(0.6f);
                    }

                }
            }
        } else if (holder instanceof TypeRankSongAdapter.NullViewHolder) {
            // The header has no per-position data; its controls are wired once when the holder is
            // created.
            NullViewHolder headViewHolder = (NullViewHolder) holder;
        }
    }

    @Override
    public int getItemCount() {
        // Header plus one row per song; an empty list still yields 1.
        return songs == null ? 0 : songs.size() + 1;
    }

    private void animateScale(View playIcon) {
        if (!shouldAnimate) return;
        // Grows the icon vertically from 20% to full height over 300 ms at a constant rate.
        final ObjectAnimator animator = ObjectAnimator.ofFloat(playIcon, "scaleY", new float[]{0.2f, 1f});
        Interpolator interpolator = new LinearInterpolator();
        animator.setInterpolator(interpolator);
        animator.setDuration(300L);
        animator.start();
        // Clearing the flag means only the first highlighted bind after a play click animates, not
        // every later scroll or rebind.
        shouldAnimate = false;
    }


    //打开播放界面
    private void openPlayer() {
        ToolUtils.toPlayActivity(context);
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the header; every other position is a song row.
        if (position == 0) return 0;
        return 1;
    }

    public class NullViewHolder extends BasePathVH {
        ImageView playSelectView;
        ImageView playIconView;
        TextView playNameView;

        private View helpView;


        public NullViewHolder(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);
            findViews(itemView);
            bindListeners();

        }

        /**
         * 绑定监听
         */
        private void bindListeners() {

            playSelectView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no songs there is nothing to select, so no dialog is created.
                    if (songs == null || songs.size() <= 0) return;
                    // The dialog and its empty listener are created once and reused; later taps
                    // only hand it the current songs.
                    if (multiSelectDialog == null) {
                        multiSelectDialog = new MultiSelectSongListDialog(context);
                        multiSelectDialog.setMultiSelectListener(new MultiSelectSongListDialog.MultiSelectListener() {
                            @Override
                            public void multiSelectDownloadBack(ArrayList<Song> songs) {

                            }

                            @Override
                            public void multiSelectNextPlaylistBack(ArrayList<Song> songs) {

                            }

                            @Override
                            public void multiSelectAddDJSonglistBack(ArrayList<Song> songs) {

                            }

                            @Override
                            public void multiSelectDeleteBack(ArrayList<Song> songs) {

                            }
                        });
                    }
                    multiSelectDialog.setSongs(songs);
                    multiSelectDialog.show();
                }
            });


            /**音频图标**/
            playIconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Play icon and play name behave the same way: play the whole list from its
                    // first song, then open the player.
                    if (songs.size() <= 0) return;
                    // classifyType must already be set, since its style is sent to statistics
                    // before playback starts.
                    ClassifyStatistics.sortRankPlay(classifyType.getStyle());
                    PlayerController.playSongList(songs, 0, true);
                    shouldAnimate = true;
                    openPlayer();
                }
            });
            //歌名
            playNameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (songs.size() <= 0) return;
                    ClassifyStatistics.sortRankPlay(classifyType.getStyle());
                    PlayerController.playSongList(songs, 0, true);
                    shouldAnimate = true;
                    openPlayer();
                }
            });

            //帮助icon
            helpView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The rules need at least four cached entries; the fourth (index 3) becomes
                    // the dialog title. A missing or shorter cache makes the tap do nothing.
                    ArrayList<String> ruleDatas = ruleCache.getObject();
                    if (ruleDatas == null || ruleDatas.size() < 4) return;
                    rulesDialog.setTitle(ruleDatas.get(3));
                    rulesDialog.show();
                }
            });
        }

        /**
         * 封装findviews
         */
        private void findViews(View itemView) {
            playSelectView = (ImageView) itemView.findViewById(R.id.play_select);
            playIconView = (ImageView) itemView.findViewById(R.id.play_icon);
            playNameView = (TextView) itemView.findViewById(R.id.play_name);
            helpView = itemView.findViewById(R.id.help);
        }
    }

    public class ViewHolder extends BasePathVH {
        TextView playNameView;
        TextView playUserView;
        View playIcon;
        ImageView playMoreView;
        TextView rankNumView;
        private final View itemRoot;
        public ImageView downloadStateView;

        public ViewHolder(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);
            itemRoot = itemView;
            findViews(itemView);
            bindListeners();
        }

        /**
         * 绑定监听
         */
        private void bindListeners() {
            playMoreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getLayoutPosition() - 1 converts the row to a song index, matching
                    // onBindViewHolder.
                    Song song = songs.get(getLayoutPosition() - 1);
                    if (song == null) return;
                    // One menu dialog is shared by all rows and re-pointed with setSong on later
                    // taps. context must be an Activity for the cast on first creation.
                    if (songMenuDialog == null) {
                        songMenuDialog = new SongMenuDialog2((Activity) context, song, "");
                        songMenuDialog.setCommentCallback(ViewHolder.this);
                    } else {
                        songMenuDialog.setSong(song);
                    }
                    songMenuDialog.show();
                }
            });

            itemRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Plays the list starting at the tapped song, marks the next highlight for
                    // animation, records the statistic, then opens the detail or player screen for
                    // that song.
                    PlayerController.playSongList(songs, getLayoutPosition() - 1, true);
                    shouldAnimate = true;
                    ClassifyStatistics.sortRankPlay(classifyType.getStyle());
                    int position = getLayoutPosition();
                    ToolUtils.toMusicDetailOrPlayer(context, songs.get(position - 1));
                }
            });
        }

        /**
         * 封装findviews
         */
        private void findViews(View itemView) {
            playIcon = itemView.findViewById(R.id.play_icon);
            playMoreView = (ImageView) itemView.findViewById(R.id.play_more);
            playNameView = (TextView) itemView.findViewById(R.id.play_name);
            playUserView = (TextView) itemView.findViewById(R.id.play_user);
            rankNumView = (TextView) itemView.findViewById(R.id.rank_num);
            downloadStateView = (ImageView) itemView.findViewById(R.id.downloadState);
            // The layout may not contain a download icon; when it does, it starts hidden until
            // onBindViewHolder checks the song's state.
            if (downloadStateView != null) {
                downloadStateView.setVisibility(View.GONE);
            }
        }
    }
}
