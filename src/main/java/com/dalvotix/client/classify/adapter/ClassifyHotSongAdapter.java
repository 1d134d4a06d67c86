/*
 * Feeds a RecyclerView with one header row followed by one row per song: position 0 is a
 * banner-and-sort header (BannerVH) and position n shows songs[n-1] (VH). The adapter holds the
 * song list, the banner list, the current sort type and one shared song menu dialog, and both
 * holder types read these fields directly as inner classes. Banner views are tracked through weak
 * references, so the host can pause and resume them with stopBanners and startBanners without
 * keeping dead views alive. A row tap queues the whole song list in the player and opens the
 * tapped song, while the header's play controls start from the first song.
 */
package com.dalvotix.client.classify.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.BasePathAdapter;
import com.jalratia.wsing.template.common.adapter.BasePathVH;
import com.zaltatro.common.player.PlayerController;
import com.zaltatro.common.skin.SkinManager;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.StatisticsReporter;
import com.dalvotix.client.classify.ClassifyActivity;
import com.dalvotix.client.classify.ClassifySortPopup;
import com.dalvotix.client.classify.ClassifyStatistics;
import com.dalvotix.client.classify.model.Type;
import com.dalvotix.client.dialog.SongMenuDialog2;
import com.dalvotix.client.farm.model.Banner;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.util.JavaObjectFileUtil;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.FrescoDraweeView;
import com.dalvotix.client.widget.LoopBannerView;
import com.dalvotix.client.widget.TipsDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ClassifyHotSongAdapter extends BasePathAdapter {
    private WeakReference<Context> contextRef;
    private LayoutInflater inflater;

    /**
     * Never null after construction, because setSongs turns null into an empty list, so
     * getItemCount and the holders call size and get without checks.
     */
    private ArrayList<Song> songs;
    private ArrayList<Banner> banners;

    private OnSongActionListener listener;
    /**
     * Gets one entry per created header holder; cleared references are pruned lazily by
     * stopBanners and startBanners.
     */
    private ArrayList<WeakReference<LoopBannerView>> bannerViews;
    private ClassifySortPopup sortPopup;
    private Type classifyType;
    /**
     * Indexed by sortType in BannerVH.bindData, so sortType must stay within 0 to 2.
     */
    private String[] sortNames = new String[]{"综合排序", "播放最多", "评论最多"};

    /**
     * Created on the first menu tap and then reused for every row.
     */
    private SongMenuDialog2 songMoreDialog;

    private boolean headerShown = false;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder this adapter creates is a BaseVH, so the cast holds; each holder reads its
        // index from its own adapter position rather than from the position argument.
        bindViewHolder((BaseVH) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public ClassifyHotSongAdapter(Context context, ArrayList<Song> songs, ClassifySortPopup sortPopup, Type
            classifyType,PathInfo pathInfo) {
        super(pathInfo);
        // The list is kept by reference, not copied, so later changes to it appear after the next
        // notify call.
        setSongs(songs);
        this.contextRef = new WeakReference<>(context);
        inflater = LayoutInflater.from(context);
        bannerViews = new ArrayList<>();
        this.sortPopup = sortPopup;
        this.classifyType = classifyType;
    }

    /**
     * 排序方式
     */
    private int sortType;

    public void setSortType(int sortType) {
        this.sortType = sortType;
    }

    public void setListener(OnSongActionListener listener) {
        this.listener = listener;
    }

    public BaseVH createHolder(ViewGroup parent, int viewType) {
        // View type 1 gives the header; 0 and any other value fall through the default label to a
        // song row.
        switch (viewType) {
            default:
            case 0:
                View view = inflater.inflate(R.layout.item_classify_song_item_plus, parent, false);
                return new VH(view,this);
            case 1:
                View headerView = inflater.inflate(R.layout.item_classify_banner, parent, false);
                return new BannerVH(headerView,this);
        }

    }

    public void setSongs(ArrayList<Song> songs) {
        if (songs == null) {
            this.songs = new ArrayList<>();
        } else {
            this.songs = songs;
        }
    }

    public void bindViewHolder(BaseVH holder, int position) {
        holder.bindData();
    }

    @Override
    public int getItemCount() {
        // The extra slot is the header at position 0, so 5 songs give a count of 6. With no songs
        // the count is 0, which hides the header (banner and sort bar) as well.
        return songs.isEmpty() ? 0 : songs.size() + 1;
    }

    public boolean hasBanners() {
        return banners != null && banners.size() > 0;
    }

    /**
     * Pauses every live banner view, but only once banners have been set and at least one header
     * holder exists.
     */
    public void stopBanners() {
        if (banners == null || banners.size() <= 0 || bannerViews.size() <= 0)
            return;
        for (int i = 0; i < bannerViews.size(); i++) {
            WeakReference<LoopBannerView> ref = bannerViews.get(i);
            if (ref != null && ref.get() != null) {
                ref.get().stopPlay();
            } else {
                // Dead references are removed in place, and decrementing i makes the loop revisit
                // the index the next entry shifted into. With [dead, live], the removal at i=0 is
                // followed by handling the live view at i=0.
                bannerViews.remove(i);
                i--;
            }
        }
    }

    public void startBanners() {
        // Unlike stopBanners, this does not check whether banners were set; it calls b on each
        // live banner view and prunes dead references the same way.
        if (bannerViews.size() <= 0) return;
        for (int i = 0; i < bannerViews.size(); i++) {
            WeakReference<LoopBannerView> ref = bannerViews.get(i);
            if (ref != null && ref.get() != null) {
                ref.get().b();
            } else {
                bannerViews.remove(i);
                i--;
            }
        }
    }

    /**
     * Set whenever new banners arrive and cleared by the first header bind that loads them, so
     * later rebinds during scrolling do not reload the banner view.
     */
    private boolean bannerLoadPending = true;

    public void setBanners(ArrayList<Banner> banners) {
        // A null update never wipes a non-empty banner list. A null on an empty or unset list
        // becomes an empty list, which makes the header hide the banner view.
        if (this.banners != null && this.banners.size() > 0) {
            if (banners == null) {
                return;//不需要更新
            }
        }
        if (banners == null) {
            this.banners = new ArrayList<>();
        } else {
            this.banners = banners;
        }
        bannerLoadPending = true;
        // Rebinding is what delivers the new banners to the header holder.
        notifyDataSetChanged();
    }

    /**
     * Common base so the adapter can bind both row types through one bindData call.
     */
    public abstract class BaseVH extends BasePathVH<Object> {

        public BaseVH(View itemView,PathInfo pathInfo) {
            super(itemView,pathInfo);
        }

        public abstract void bindData();
    }

    public class VH extends BaseVH {

        private FrescoDraweeView pic;
        private TextView songName;
        private TextView originTag;
        private TextView singer;
        private TextView listeners;
        private ImageView playMore;

        private Song song;

        public VH(View v,PathInfo pathInfo) {
            super(v,pathInfo);
            initViews(v);
            v.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ClassifyStatistics.hotMusicPlay(classifyType.getStyle());

                    // When isBzType holds, the song id is also reported against this row's source
                    // path.
                    if (classifyType.isBzType()) {
                        StatisticsReporter.reportSpecialSong(getSourcePath(), String.valueOf(song.getId()));
                    }

                    VH.this.markPlayPages(songs);
                    // Subtracting 1 maps layout position to a songs index past the header, so the
                    // row at position 3 plays songs[2], with the full list queued from that index.
                    PlayerController.playSongList(songs, getLayoutPosition() - 1, true);
                    ToolUtils.toMusicDetailOrPlayer(contextRef.get(), songs.get(getLayoutPosition() - 1));

                    MyApplication.getInstance().addClassifyLog(classifyType);
                }
            });
            showMoreDialog();
        }

        private void showMoreDialog() {
            playMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // song is set only in bindData, so a tap before the first bind does nothing.
                    if (song == null) {
                        return;
                    }

                    if (songMoreDialog == null) {
                        // Needs the context to be an Activity. The comment callback is attached
                        // only here, so it stays bound to the row that first opened the menu;
                        // later taps only swap the song.
                        songMoreDialog = new SongMenuDialog2(((Activity) contextRef.get()), song, "");
                        songMoreDialog.setCommentCallback(VH.this);
                    } else {
                        songMoreDialog.setSong(song);
                    }

                    songMoreDialog.show();

                    MyApplication.getMyApplication().addClassifyLog(classifyType);
                }
            });
        }

        private void initViews(View v) {
            pic = (FrescoDraweeView) v.findViewById(R.id.pic);
            songName = (TextView) v.findViewById(R.id.songname);
            originTag = (TextView) v.findViewById(R.id.origin_tag);
            singer = (TextView) v.findViewById(R.id.singer);
            listeners = (TextView) v.findViewById(R.id.listeners);
            playMore = (ImageView) v.findViewById(R.id.play_more);
            listeners.setVisibility(View.VISIBLE);
        }

        @Override
        public void bindData() {
            // Same header offset as in the click handler: adapter position 1 binds songs[0].
            song = songs.get(getAdapterPosition() - 1);
            songName.setText(song.getName());
            // Only songs of type "yc" get the origin tag; the else branch resets the tag on
            // recycled rows.
            if ("yc".equals(song.getType())) {
                originTag.setVisibility(View.VISIBLE);
            } else {
                originTag.setVisibility(View.GONE);
            }
            if (null != song.getUser()) {
                pic.setImageURI(song.getUser().getPhoto());
                singer.setText(song.getUser().getName());
            } else {
                // Cleared explicitly so a recycled row does not keep the previous singer's photo
                // and name.
                pic.setImageURI((Uri) null);
                singer.setText("");
            }

            // The row of the currently playing song, matched by key, gets the highlight colour and
            // all other rows get the normal colours. This runs only on bind, so the highlight
            // moves only when the list is rebound.
            if (MyApplication.getInstance().getCurrentPlaySong() != null && MyApplication.getInstance()
                    .getCurrentPlaySong().getKey().equals(song.getKey())) {
                songName.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_c8));
                singer.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_c8));
                listeners.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_c8));
            } else {
                songName.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_t1));
                singer.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_t3));
                listeners.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_t3));
            }

            // Sort types 0 and 1 both show the play count and 2 shows the comment count; any other
            // value leaves the previous text in place.
            switch (sortType) {
                case 0:
                    listeners.setText("播放 " + ToolUtils.getFormatNumber(song.getPlayCount()));
                    break;
                case 1:
                    listeners.setText("播放 " + ToolUtils.getFormatNumber(song.getPlayCount()));
                    break;
                case 2:
                    listeners.setText("评论 " + ToolUtils.getFormatNumber(song.getComments()));
                    break;
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the header (type 1).
        if (position == 0) {
            return 1;
        }
        return 0;
    }

    public class BannerVH extends BaseVH {

        private LoopBannerView bannerView;
        private TextView tvSort;
        private View layoutSort;
        private ImageView ivHelp;
        private ImageView playIcon;
        private TextView playName;

        private TipsDialog tipsDialog;

        public BannerVH(View v,PathInfo pathInfo) {
            super(v,pathInfo);
            tvSort = (TextView) v.findViewById(R.id.tv_sort);
            layoutSort = v.findViewById(R.id.layout_sort);
            ivHelp = (ImageView) v.findViewById(R.id.iv_help);
            playIcon = (ImageView) v.findViewById(R.id.play_icon);
            playName = (TextView) v.findViewById(R.id.play_name);

            // One tips dialog per header holder, set up once with no buttons or message, a fixed
            // exit label and a left-aligned title that carries the text.
            tipsDialog = new TipsDialog(contextRef.get());
            tipsDialog.hideButtons(true).setExitText("我知道了").hideMessage().setTitleGravity(Gravity.LEFT);

            tvSort.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The sort label and dismiss handling are set up before the popup is shown
                    // under the sort bar with the current sortType.
                    ClassifyActivity.initTvSortUp(tvSort);
                    ClassifyActivity.initPopWindowDismiss(sortPopup, tvSort);
                    sortPopup.show(layoutSort, sortType);
                }
            });

            ivHelp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isBzType types show a fixed explanation. Other types show the first string
                    // cached in the "classify_rule" object file, and nothing appears when that
                    // file has no entries.
                    if (classifyType != null && classifyType.isBzType()) {
                        tipsDialog.setTitle("根据歌曲的热度排序，歌曲热度通过播放、收藏、下载等多个行为综合计算");
                        tipsDialog.show();
                    } else {
                        JavaObjectFileUtil<ArrayList<String>> fileUtil = new JavaObjectFileUtil<>(MyApplication
                                .getContext(), "classify_rule");
                        ArrayList<String> data = fileUtil.getObject();
                        if (data != null && data.size() >= 1) {
                            tipsDialog.setTitle(data.get(0));
                            tipsDialog.show();
                        }
                    }
                }
            });
            playName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 播放第一首
                    playFirstSong();
                }
            });
            playIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 播放第一首
                    playFirstSong();
                }
            });

            initBanner(v);
        }

        private void playFirstSong() {
            if (songs == null || songs.isEmpty()) {
                return;
            }
            ClassifyStatistics.hotMusicPlay(classifyType.getStyle());
            // Here the player screen opens before playback starts from index 0, the reverse of the
            // order used by a row tap.
            ToolUtils.toMusicDetailOrPlayer(contextRef.get(), songs.get(0));

            PlayerController.playSongList(songs, 0, true);
        }

        //banner设置
        private void initBanner(View v) {
            bannerView = (LoopBannerView) v.findViewById(R.id.bannerView);

            // Registered so stopBanners and startBanners can reach this view.
            bannerViews.add(new WeakReference<>(bannerView));

            ViewGroup.LayoutParams lp = bannerView.getLayoutParams();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            // The height is the screen width minus 16dp on each side, divided by 2.35, plus 20dp.
            // Where 16dp is 48px and 20dp is 60px on a 1080px screen: (1080 - 96) / 2.35 = 418.7,
            // plus 60 gives 478.7, truncated to 478.
            lp.height = (int) ((double) (ToolUtils.getWidth(contextRef.get()) - DisplayUtil.dip2px(contextRef.get(), 16) * 2) / 2.35
                    + DisplayUtil.dip2px(contextRef.get(), 20));
            bannerView.setLayoutParams(lp);
            bannerView.setiHasSourcePath(this);

            bannerView.setOnBannerClickListener(new com.youth.banner.a.b_2() {
                @Override
                public void a(int pos) {
                    // pos indexes the adapter's current banners list, so it must match the list
                    // last passed to setBanner.
                    ClassifyStatistics.bannerClick(classifyType.getStyle(), banners.get(pos).getTitle());
                }
            });

        }

        @Override
        public void bindData() {
            // With no banners the banner view is hidden, but the sort bar below it still shows.
            if (banners == null || banners.size() <= 0) {
                bannerView.setVisibility(View.GONE);
            } else {
                // bannerLoadPending belongs to the adapter, so after setBanners only the first
                // header bind loads the list and calls b; later binds leave the banner view as it
                // is.
                if (bannerLoadPending) {
                    bannerView.setVisibility(View.VISIBLE);
                    bannerView.setBanner(banners);
                    bannerView.b();
                    bannerLoadPending = false;
                }
            }
            // Refreshed on every bind, so the label follows setSortType once the adapter is
            // notified.
            tvSort.setText(sortNames[sortType]);
        }
    }

    public interface OnSongActionListener {

    }
}
