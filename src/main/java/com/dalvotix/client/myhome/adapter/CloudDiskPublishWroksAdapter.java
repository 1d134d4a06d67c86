/*
 * Shows a user's published works in a RecyclerView, one row per NearlestWorks.Publish.Works item,
 * with the row layout and holder chosen by the item's numeric type. Types 1 to 3 share the song
 * row, 4 is vlog, 5 video and 6 album, and any other code gets a fallback row with no click
 * action. Every holder extends BaseWorkVH, which fills in the cover, name and review-status tag,
 * then adds its own counter and a click that opens the matching screen and logs a click event. The
 * song row also reads the current song and state from PlayerController, both to draw its play or
 * pause icon and to decide what a tap does.
 */
package com.dalvotix.client.myhome.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.TempletBaseVH2;
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter3;
import com.zaltatro.common.player.PlayerController;
import com.zaltatro.common.skin.SkinManager;
import com.dalvotix.client.R;
import com.dalvotix.client.StatisticsReporter;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.model.User;
import com.dalvotix.client.myhome.analytics.UmsEventLogger;
import com.dalvotix.client.myhome.object.NearlestWorks;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.FrescoDraweeView;

import java.util.ArrayList;

public class CloudDiskPublishWroksAdapter extends TempletRecyclerViewAdapter3{
    /**
     * Owner of the listed works; its photo stands in as the cover when a work has no image. It
     * stays null until setUser is called, and then empty-image works get an empty URI.
     */
    private User user;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Delegates to createItemViewHolder, so the type switch there decides the holder for every
        // view type.
        return createItemViewHolder(parent, viewType);
    }

    public CloudDiskPublishWroksAdapter(PathInfo pathInfo, ArrayList mlist) {
        super(pathInfo, mlist);
    }

    @Override
    public Object getItem(int position) {
        return super.getItem(position);
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the work's own type code, so every element of data must be a
        // NearlestWorks.Publish.Works or this cast throws ClassCastException. The same code is
        // read again by SongVH for its tag and by the song click for its report label.
        return ((NearlestWorks.Publish.Works) data.get(position)).getType();
    }

    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    public TempletBaseVH2 createItemViewHolder(ViewGroup parent, int viewType) {
        TempletBaseVH2 holder = null;
        // Maps the type code to a holder. For example, type 2 gives a SongVH with the song layout,
        // type 6 gives an AlbumVH, and 0 or 7 fall through to UnknowVH. Each holder gets this
        // adapter as its PathInfo argument.
        switch (viewType) {
            case 1:
            case 2:
            case 3:
                holder = new SongVH(inflate2(R.layout.item_cloud_desk_nearlest_work_song, parent, false), this);
                break;
            case 4:
                holder = new VlogVH(inflate2(R.layout.item_cloud_desk_nearlest_work_vlog, parent, false), this);
                break;
            case 5:
                holder = new VideoVH(inflate2(R.layout.item_cloud_desk_nearlest_work_video, parent, false), this);
                break;
            case 6:
                holder = new AlbumVH(inflate2(R.layout.item_cloud_desk_nearlest_work_album, parent, false), this);
                break;
            default:
                holder = new UnknowVH(inflate2(R.layout.item_cloud_desk_nearlest_unknow, parent, false), this);
                break;
        }
        return holder;
    }

    /**
     * Binding shared by all rows. Subclasses call super.initViews and super.bindView before their
     * own work, so the common views exist and are filled first.
     */
    abstract class BaseWorkVH extends TempletBaseVH2<NearlestWorks.Publish.Works> {

        private FrescoDraweeView cover;//封面
        private TextView nameText;//作品名
        private TextView statusText;//审核状态标签

        public BaseWorkVH(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);
        }

        @Override
        protected void initViews(View view) {
            cover = view.findViewById(R.id.icon);
            nameText = view.findViewById(R.id.name);
            statusText = view.findViewById(R.id.status);
        }

        @Override
        protected void bindView(int position) {
            // The cover falls back in order: the work's image, then the user's photo, then an
            // empty string. For example, a work with an empty img and no user set gets "".
            cover.setImageURI(!TextUtils.isEmpty(data.getImg())? data.getImg(): user != null? user.getPhoto(): "");
            nameText.setText(data.getName());
            // The status view may be absent from a layout, so the tag is only styled when
            // findViewById found it.
            if (statusText != null) {
                // -1 shows the not-passed tag and 0 shows the waiting tag, each with its own color
                // and background. 1 hides the tag with INVISIBLE, so the row keeps the tag's
                // space. Status values other than these three change nothing on the tag.
                switch (data.getStatus()) {
                    case -1: //未通过
                        statusText.setVisibility(View.VISIBLE);
                        statusText.setText("未通过");
                        statusText.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_c3));
                        statusText.setBackgroundResource(R.drawable.shape_cloud_disk_nearlest_work_state_tag_unpass);
                        break;
                    case 0: //待审核
                        statusText.setVisibility(View.VISIBLE);
                        statusText.setText("待审核");
                        statusText.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_c8));
                        statusText.setBackgroundResource(R.drawable.shape_cloud_disk_nearlest_work_state_tag_waiting);
                        break;
                    case 1: //审核通过
                        statusText.setVisibility(View.INVISIBLE);
                        break;
                }
            }
        }
    }

    /**
     * Row for song types 1 to 3. It adds a play/pause icon, a type tag and a listen count to the
     * shared fields.
     */
    class SongVH extends BaseWorkVH {

        private ImageView playIcon;//播放按钮（或状态图标）
        private ProgressBar loadingView;//加载中
        private TextView tagText;
        private TextView listensText;

        public SongVH(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);
        }

        @Override
        protected void initViews(View view) {
            super.initViews(view);
            playIcon = view.findViewById(R.id.play);
            loadingView = view.findViewById(R.id.loading_song);
            tagText = view.findViewById(R.id.tag);
            listensText = view.findViewById(R.id.listens);
        }

        @Override
        protected void setupListeners() {
            itemView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    // Both the item and its Song conversion may be null. Either one stops the
                    // click before any page mark, playback or report.
                    if (data == null) {
                        return;
                    }

                    final Song song = data.toSong();
                    if (song == null) {
                        return;
                    }

                    markPlayPage(song);

                    playSong(song);

                    // Reports the click with the work's type code turned into a label by
                    // StatisticsReporter, plus the work id.
                    UmsEventLogger.reportClick20179("歌曲", StatisticsReporter.getTypeLabel(String.valueOf(data.getType())), data.getW_id());
                }
            });
        }

        /**
         * A tap on the song that is already current (by Song.equals), and not flagged unlock,
         * controls the existing playback. In player state 3 it only opens the player; if the song
         * is playing it pauses; otherwise it opens the player and resumes the current song. Any
         * other song, or an unlock one, is inserted as the next song and the player screen is
         * opened.
         */
        private void playSong(Song s) {
            Song currentSong = PlayerController.fetchCurrentSong();
            if (currentSong != null && currentSong.equals(s)
                    && !s.unlock) {
                if (PlayerController.getPlayerState() == 3) {
                    ActivityUtils.toPlayerActivity(SongVH.this);
                } else {
                    if (PlayerController.isPlaying()) {
                        PlayerController.pause();
                    } else {
                        ActivityUtils.toPlayerActivity(SongVH.this);
                        PlayerController.playCurrent();
                    }
                }
            } else {
                PlayerController.insertNextSong(s);
                ActivityUtils.toPlayerActivity(SongVH.this);
            }
        }

        @Override
        protected void bindView(int position) {
            super.bindView(position);
            // updatePlayState returns early when toSong yields null, and then leaves the icon
            // untouched.
            updatePlayState(data.toSong());
            listensText.setText(ToolUtils.getFormatNumber(data.getPlay_num()));
            // The type picks the tag's text, color and background. Holders built by
            // createItemViewHolder only reach SongVH with types 1 to 3.
            switch (data.getType()) {
                case 1: //原创
                    tagText.setText("原创");
                    tagText.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_d1));
                    tagText.setBackgroundResource(R.drawable.shape_cloud_disk_nearlest_work_song_tag_yc);
                    break;
                case 2: //翻唱
                    tagText.setText("翻唱");
                    tagText.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_d7));
                    tagText.setBackgroundResource(R.drawable.shape_cloud_disk_nearlest_work_song_tag_fc);
                    break;
                case 3: //伴奏
                    tagText.setText("伴奏");
                    tagText.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_d11));
                    tagText.setBackgroundResource(R.drawable.shape_cloud_disk_nearlest_work_song_tag_bz);
                    break;
            }
        }

        /**
         * 根据播放器的播放状态从新设置图标
         */
        private void updatePlayState(Song s) {
            if (s == null) {
                return;
            }

            Song currentSong = PlayerController.fetchCurrentSong();
            if (currentSong != null
                    && currentSong.equals(s)) {
                switch (PlayerController.getPlayerState()) {
                    case 3:
                    case 5: {
                        showPauseIcon();
                    }
                    break;
                    default: {
                        showPlayIcon();
                    }
                    break;
                }
            } else {
                showPlayIcon();
            }
        }

        private void showPlayIcon() {
            loadingView.setVisibility(View.INVISIBLE);
            playIcon.setVisibility(View.VISIBLE);
            playIcon.setImageResource(R.drawable.play_dynamic_44_6999);
        }

        private void showPauseIcon() {
            loadingView.setVisibility(View.INVISIBLE);
            playIcon.setVisibility(View.VISIBLE);
            playIcon.setImageResource(R.drawable.pause_dynamic_44_6999);
        }
    }

    class VlogVH extends BaseWorkVH {

        private TextView likeText;

        public VlogVH(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);
            // likeText is looked up here in the constructor, after the base constructor has run,
            // and is only read in bindView.
            likeText = itemView.findViewById(R.id.like);
        }

        @Override
        protected void initViews(View view) {
            super.initViews(view);
        }

        @Override
        protected void setupListeners() {
            itemView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    try{
                        // The work id is parsed as an int. A non-numeric id is caught and printed,
                        // so no screen opens, but the click is still reported below.
                        int vlogId = Integer.parseInt(data.getW_id());
                        ActivityUtils.toVlogPlayActivity(VlogVH.this, vlogId);
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                    UmsEventLogger.reportClick20179("Vlog", "", data.getW_id());
                }
            });
        }

        @Override
        protected void bindView(int position) {
            super.bindView(position);
            likeText.setText(ToolUtils.getFormatNumber(data.getLike_num()));
        }
    }

    class VideoVH extends BaseWorkVH {

        private TextView playCountText;

        public VideoVH(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);
        }

        @Override
        protected void initViews(View view) {
            super.initViews(view);
            playCountText = view.findViewById(R.id.look);
        }

        @Override
        protected void setupListeners() {
            itemView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    try{
                        // An is_multi_video value of 1 opens the video record player with the id
                        // parsed as an int. Any other value opens the MV detail with the id
                        // string. A parse failure is caught, and the report below still runs.
                        if(data.getIs_multi_video() == 1) {
                            ActivityUtils.toVideoRecordPlayerActivity(getContext(), Integer.parseInt(data.getW_id()), "");
                        }else{
                            ActivityUtils.toMvDetail(VideoVH.this, data.getW_id());
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    UmsEventLogger.reportClick20179("视频", "", data.getW_id());
                }
            });
        }

        @Override
        protected void bindView(int position) {
            super.bindView(position);
            playCountText.setText(ToolUtils.getFormatNumber(data.getPlay_num()));
        }
    }

    class AlbumVH extends BaseWorkVH {

        private TextView songCountText;

        public AlbumVH(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);
        }

        @Override
        protected void initViews(View view) {
            super.initViews(view);
            songCountText = view.findViewById(R.id.count);
        }

        @Override
        protected void setupListeners() {
            itemView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    ActivityUtils
                            .toAlbumDetailActivity(AlbumVH.this, data.getW_id());
                    UmsEventLogger.reportClick20179("专辑", "", data.getW_id());
                }
            });
        }

        @Override
        protected void bindView(int position) {
            super.bindView(position);
            // Shows the song count followed by 首; for example, 12 becomes "12首".
            songCountText.setText(String.format("%s首", data.getSong_num()));
        }
    }

    /**
     * Fallback for unmapped type codes. It shows the cover, name and status, but sets no click
     * action.
     */
    class UnknowVH extends BaseWorkVH {

        public UnknowVH(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);
        }

        @Override
        protected void initViews(View view) {
            super.initViews(view);
        }

        @Override
        protected void setupListeners() {
        }

        @Override
        protected void bindView(int position) {
            super.bindView(position);
        }
    }

    /**
     * bindView reads user at bind time, so rows bound before this call keep their old cover until
     * they are bound again.
     */
    public void setUser(User user) {
        this.user = user;
    }
}
