/*
 * Shows a ranked song list below a header row. Position 0 is a header with play-all and
 * multi-select controls, and each later position p shows songs[p-1] with rank p. A row is
 * highlighted when its song's key matches the song currently playing, ranks 1–3 show label images
 * instead of digits, and a download icon and text alpha reflect each song's download state and
 * connectivity. tabType picks which RankStatistics events each click records. Play clicks start
 * PlayerFacade on the list and set scaleAnimPending, which the next bind of the playing row
 * consumes to animate its play icon once.
 */
package com.dalvotix.client.musicbox.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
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
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.framework.download.provider.news.KGDBDownloadOperation;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.dialog.MultiSelectSongListDialog;
import com.dalvotix.client.dialog.SongMenuDialog2;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.rank.RankStatistics;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.util.ToolUtils;

import java.util.ArrayList;

/**
 * 我的音乐盒音乐排行列表
 */

public class RankSongAdapter extends BasePathAdapter<RecyclerView.ViewHolder> {
    /**
     * Non-null after the constructor. The caller's list is stored as passed, not copied, and every
     * click handler reads it at click time.
     */
    private ArrayList<Song> songs;
    private Context context;
    /**
     * Created on the first more-button click and reused for every later song.
     */
    private SongMenuDialog2 songOptionDialog;
    /**
     * Only "yc", "fc" and "list23" record statistics; any other value records none. It must be
     * non-null, since each click calls equals on it.
     */
    private final String tabType;
    /**
     * Built on the first select click, with its listener attached once.
     */
    private MultiSelectSongListDialog multiSelectDialog;
    /**
     * Set by play clicks and cleared by animateScale, so only the first bind of the playing row
     * after a click animates its icon.
     */
    private boolean scaleAnimPending;

    //歌曲列表的scaleY动画效果
    private void animateScale(View v) {
        // Returns at once unless a play click armed the flag. It stretches the icon's height from
        // 20% to full over 300 ms at a constant rate.
        if (!scaleAnimPending)
            return;
        ObjectAnimator playIconAnimY = ObjectAnimator.ofFloat(v, "scaleY", 0.2f, 1f);
        playIconAnimY.setInterpolator(new LinearInterpolator());
        playIconAnimY.setDuration(300L);
        playIconAnimY.start();
        scaleAnimPending = false;
    }

    /**
     * A null list becomes an empty one, which leaves only the header row.
     */
    public RankSongAdapter(Context context, ArrayList<Song> songs, String type, PathInfo pathInfo) {
        super(pathInfo);
        this.context = context;
        if (songs == null) {
            songs = new ArrayList<>();
        }
        this.songs = songs;
        this.tabType = type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 is the header, as set by getItemViewType for position 0.
        if (viewType == 0) {
            int dp50 = DisplayUtil.dip2px(context, 50);
            // The dp50 terms cancel, so the height is width*36/57 in integer math. A 1080 px wide
            // screen gives 38880/57 = 682 px.
            int height = ToolUtils.getWidth(context) * 36 / 57 - dp50 + dp50;
            // Inflated without a parent, so the width (-1, MATCH_PARENT) and the computed height
            // are set here by hand.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.daily_recomment_song_null_head_view, null, false);
            view.setLayoutParams(new ViewGroup.LayoutParams(-1, height));
            NullViewHolder viewHolder = new NullViewHolder(view, this);
            return viewHolder;
        }
        View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.mylist_song_rank_adapter, parent, false);
        ViewHolder viewHolder = new ViewHolder(layout, this);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof ViewHolder) {
            // Position 0 is the header, so row p shows songs[p-1].
            Song song = songs.get(position - 1);
            ViewHolder viewHolder = (ViewHolder) holder;

            // Falls back from the song's user name to its user's name, then to empty text, so a
            // recycled row never keeps a previous song's name.
            if (!TextUtils.isEmpty(song.getUserName())) {
                viewHolder.playUserTv.setText(song.getUserName());
            } else if (song.getUser() != null && !TextUtils.isEmpty(song.getUser().getName())) {
                viewHolder.playUserTv.setText(song.getUser().getName());
            } else {
                viewHolder.playUserTv.setText("");
            }

            viewHolder.playNameTv.setText(song.getName());

            // Highlights the row when the current song's key equals this song's key. Both branches
            // set the icon visibility, colors and rank display, since a recycled row may have been
            // showing the playing song.
            if (MyApplication.getInstance().getCurrentPlaySong() != null &&
                    MyApplication.getInstance().getCurrentPlaySong().getKey().equals(song.getKey())) {
                viewHolder.playNameTv.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_c8));//设置音乐名
                viewHolder.playUserTv.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_c8));//设置音乐用户名

                viewHolder.playIcon.setVisibility(View.VISIBLE);
                // Animates only when scaleAnimPending is set, then clears the flag.
                animateScale(viewHolder.playIcon);//歌曲列表的scaleY动画效果

                // The displayed rank is the adapter position itself, so the first song shows 1.
                SpannableString sp = new SpannableString(String.valueOf(position));
                // The playing row uses 15 sp converted to px; other rows use 13 dp converted to
                // px.
                viewHolder.rankNumTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, ToolUtils.sp2px(context, 15));
                viewHolder.rankNumTv.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_c8));
                // Ranks 1 to 3 hide the digits and show the matching label image; for example,
                // position 2 picks head_label_second.
                if (position == 1 || position == 2 || position == 3) {
                    viewHolder.rankNumTv.setVisibility(View.INVISIBLE);
                    viewHolder.rankNumIv.setVisibility(View.VISIBLE);
                    viewHolder.rankNumIv.setImageDrawable(SkinManager.getInstance().getDrawable(position == 1 ? R.drawable.head_label_first : position == 2 ? R.drawable.head_label_second : R.drawable.head_label_third));
                } else {
                    viewHolder.rankNumTv.setVisibility(View.VISIBLE);
                    viewHolder.rankNumIv.setVisibility(View.INVISIBLE);
                    sp.setSpan(new StyleSpan(Typeface.NORMAL), 0, sp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                viewHolder.rankNumTv.setText(sp);

            } else {
                viewHolder.playNameTv.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_t1));//设置音乐名
                viewHolder.playUserTv.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_t3));//设置音乐用户名

                viewHolder.playIcon.setVisibility(View.INVISIBLE);

                SpannableString sp = new SpannableString(String.valueOf(position));
                viewHolder.rankNumTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, ToolUtils.dip2px(context, 13));
                if (position == 1 || position == 2 || position == 3) {
                    viewHolder.rankNumTv.setVisibility(View.INVISIBLE);
                    viewHolder.rankNumIv.setVisibility(View.VISIBLE);
                    viewHolder.rankNumIv.setImageDrawable(SkinManager.getInstance().getDrawable(position == 1 ? R.drawable.head_label_first : position == 2 ? R.drawable.head_label_second : R.drawable.head_label_third));
                } else {
                    viewHolder.rankNumTv.setVisibility(View.VISIBLE);
                    viewHolder.rankNumIv.setVisibility(View.INVISIBLE);
                    sp.setSpan(new StyleSpan(Typeface.NORMAL), 0, sp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // Ranks above 3 get color t2. For ranks 1–3 the digits stay hidden, so their
                    // color is not set.
                    viewHolder.rankNumTv.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_t2));
                }
                viewHolder.rankNumTv.setText(sp);
            }

            // A state of -10 triggers a database lookup by the song's key. Storing the result on
            // the Song lets later binds skip the query unless the lookup also returned -10.
            if (song.getDownloadState() == -10) {
                song.setDownloadState(KGDBDownloadOperation.queryDownloadState(MyApplication.getContext(), song.getKey()));
            }
            // Layouts without a downloadState view skip this block, and the text alpha is then
            // left unchanged.
            if (viewHolder.downloadStateIv != null) {
                // State 12 shows the icon with full opacity. Any other state hides it and dims the
                // text to 0.6 only while isConnectivity is false.
                if (song.getDownloadState() == 12) {
                    viewHolder.downloadStateIv.setVisibility(View.VISIBLE);
                    viewHolder.playNameTv.setAlpha(1f);
                    viewHolder.playUserTv.setAlpha(1f);
                } else {
                    viewHolder.downloadStateIv.setVisibility(View.GONE);
                    if (!MyApplication.getInstance().isConnectivity) {
                        viewHolder.playNameTv.setAlpha(0.6f);
                        viewHolder.playUserTv.setAlpha(0.6f);
                    } else {
                        viewHolder.playNameTv.setAlpha(1f);
                        viewHolder.playUserTv.setAlpha(1f);
                    }
                }
            }
        } else if (holder instanceof NullViewHolder) {
            // The header needs nothing per bind, because its click handlers read songs directly.
            NullViewHolder nullViewHolder = (NullViewHolder) holder;


        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the header; every other position is a song row.
        if (position == 0)
            return 0;
        else return 1;
    }

    /**
     * Song row holder. Its clicks map getLayoutPosition back to a song index by subtracting the
     * header row.
     */
    public class ViewHolder extends BasePathVH {
        private final View itemRoot;
        View playIcon;
        ImageView playMoreIv;
        TextView playNameTv;
        TextView playUserTv;
        TextView rankNumTv;
        ImageView rankNumIv;
        public ImageView downloadStateIv;


        public ViewHolder(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);
            itemRoot = itemView;
            findViews(itemView);
            bindClicks();
        }

        private void bindClicks() {
            playMoreIv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Records a more-button statistic for the current tab before the menu opens.
                    if (tabType.equals("yc")) {
                        RankStatistics.clickOriginal();
                    } else if (tabType.equals("fc")) {
                        RankStatistics.clickCover();
                    } else if (tabType.equals("list23")) {
                        RankStatistics.clickNew();
                    }
                    // getLayoutPosition minus the header row gives the index into songs.
                    Song song = songs.get(getLayoutPosition() - 1);
                    if (song == null)
                        return;
                    // context must be an Activity for this cast. The dialog is built once, and
                    // later clicks only swap its song, so its comment callback remains the holder
                    // that first opened it.
                    if (songOptionDialog == null) {
                        songOptionDialog = new SongMenuDialog2((Activity) context, song, "");
                        songOptionDialog.setCommentCallback(ViewHolder.this);
                    } else {
                        songOptionDialog.setSong(song);
                    }
                    songOptionDialog.show();

                }
            });
            itemRoot.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (tabType.equals("yc")) {
                        RankStatistics.playOriginal();
                    } else if (tabType.equals("fc")) {
                        RankStatistics.playCover();
                    } else if (tabType.equals("list23")) {
                        RankStatistics.playNew();
                    }
                    // Plays the whole list starting at this song, arms the icon animation for the
                    // next bind of the playing row, then navigates.
                    PlayerFacade.playList(songs, getLayoutPosition() - 1, true);
                    scaleAnimPending = true;
                    ToolUtils.toMusicDetailOrPlayer(context, songs.get(getLayoutPosition() - 1));
                }
            });
        }

        private void findViews(View itemView) {
            playIcon = itemView.findViewById(R.id.play_icon);
            playMoreIv = (ImageView) itemView.findViewById(R.id.play_more);
            playNameTv = (TextView) itemView.findViewById(R.id.play_name);
            playUserTv = (TextView) itemView.findViewById(R.id.play_user);
            rankNumTv = (TextView) itemView.findViewById(R.id.rank_num);
            rankNumIv = (ImageView) itemView.findViewById(R.id.rank_num2);
            downloadStateIv = (ImageView) itemView.findViewById(R.id.downloadState);
            // The layout may lack a download icon. When present, the icon starts hidden until
            // onBindViewHolder reads the song's state.
            if (downloadStateIv != null) {
                downloadStateIv.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the header. Since songs is never null after the constructor, this is
        // always size+1, so even an empty list shows the header.
        return songs == null ? 0 : songs.size() + 1;
    }

    /**
     * Header row: the select button opens multi-select over all songs, and the play icon and title
     * both play the list from its first song.
     */
    public class NullViewHolder extends BasePathVH {
        ImageView playSelectIv;
        ImageView playIconIv;
        TextView playNameTv;

        public NullViewHolder(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);
            findViews(itemView);
            bindClicks();
        }

        private void bindClicks() {
            playSelectIv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Does nothing on an empty list.
                    if (!(songs == null || songs.size() <= 0)) {
                        if (tabType.equals("yc")) {
                            RankStatistics.reservedEventC();
                        } else if (tabType.equals("fc")) {
                            RankStatistics.reservedEventD();
                        } else if (tabType.equals("list23")) {
                            RankStatistics.reservedEventE();
                        }

                        // The dialog and its listener are created once, but setSongs runs on every
                        // open, so the dialog sees the list's current contents.
                        if (multiSelectDialog == null) {
                            multiSelectDialog = new MultiSelectSongListDialog(context);
                            multiSelectDialog.setMultiSelectListener(new MultiSelectSongListDialog.MultiSelectListener() {

                                // Of the four callbacks, only download and add-to-DJ-songlist
                                // record statistics here; the other two do nothing.
                                @Override
                                public void multiSelectNextPlaylistBack(ArrayList<Song> selectedSong) {

                                }

                                @Override
                                public void multiSelectDownloadBack(ArrayList<Song> selectedSong) {
                                    if (tabType.equals("yc")) {
                                        RankStatistics.reservedEventI();
                                    } else if (tabType.equals("fc")) {
                                        RankStatistics.reservedEventJ();
                                    } else if (tabType.equals("list23")) {
                                        RankStatistics.reservedEventK();
                                    }
                                }

                                @Override
                                public void multiSelectAddDJSonglistBack(ArrayList<Song> selectedSong) {
                                    if (tabType.equals("yc")) {
                                        RankStatistics.reservedEventO();
                                    } else if (tabType.equals("fc")) {
                                        RankStatistics.reservedEventP();
                                    } else if (tabType.equals("list23")) {
                                        RankStatistics.reservedEventQ();
                                    }

                                }

                                @Override
                                public void multiSelectDeleteBack(ArrayList<Song> selectedSong) {

                                }
                            });
                        }
                        multiSelectDialog.setSongs(songs);
                        multiSelectDialog.show();
                    }
                }
            });
            playIconIv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Guard for an empty list, since playback starts at index 0.
                    if (songs.size() <= 0)
                        return;
                    if (tabType.equals("yc")) {
                        RankStatistics.playOriginal();
                    } else if (tabType.equals("fc")) {
                        RankStatistics.playCover();
                    } else if (tabType.equals("list23")) {
                        RankStatistics.playNew();
                    }

                    // Index 0 of songs is the rank-1 row at adapter position 1.
                    PlayerFacade.playList(songs, 0, true);
                    scaleAnimPending = true;
                    openPlayActivity();
                }
            });
            playNameTv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (songs.size() <= 0)
                        return;

                    if (tabType.equals("yc")) {
                        RankStatistics.playOriginal();
                    } else if (tabType.equals("fc")) {
                        RankStatistics.playCover();
                    } else if (tabType.equals("list23")) {
                        RankStatistics.playNew();
                    }
                    PlayerFacade.playList(songs, 0, true);
                    scaleAnimPending = true;
                    openPlayActivity();
                }
            });
        }

        private void findViews(View view) {
            playSelectIv = ((ImageView) view.findViewById(R.id.play_select));
            playIconIv = ((ImageView) view.findViewById(R.id.play_icon));
            playNameTv = ((TextView) view.findViewById(R.id.play_name));
        }
    }

    /**
     * Shared by the two play-all clicks in the header.
     */
    private void openPlayActivity() {
        ToolUtils.toPlayActivity(context);
    }
}
