/*
 * Shows at most five related MV rows and marks the row whose id matches the stored playing id with
 * a playing layout and an animated indicator. Each bind fills in the title, author, play count and
 * cover. It also installs a click listener that reports the click and posts an MvItem carrying the
 * tapped entity on the default EventBus. setPlayingId only stores the id, so rows change on their
 * next bind and a caller must trigger a rebind for the change to show.
 */
package com.dalvotix.client.mv.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvotix.client.R;
import com.dalvotix.client.mv.stats.MvStatistics;
import com.dalvotix.client.mv.entity.MVEntity;
import com.dalvotix.client.mv.event.MvItem;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.FrescoDraweeView;
import com.dalvotix.client.widget.RectAnimationParentView;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 其它mv列表视图，最多显示5条
 */
public class OtherMvAdapter extends RecyclerView.Adapter {
    /**
     * The initial empty list is replaced by the constructor argument, which may be null;
     * getItemCount guards that case.
     */
    private List<MVEntity> mvList = new ArrayList<>();
    private String playingId;

    public OtherMvAdapter(List<MVEntity> list){
        this.mvList = list;
    }

    public OtherMvHolder inflateHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mv_info_other, parent, false);
        return new OtherMvHolder(view);
    }

    public void bindHolder(OtherMvHolder holder, int position) {
        holder.bindEntity(mvList.get(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((OtherMvHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        // Caps the visible rows: a list of 8 shows 5, a list of 3 shows 3, and null shows none. As
        // a result, bindHolder only sees positions below five.
        if (mvList == null) {
            return 0;
        } else if(mvList.size() <= 5){
            return mvList.size();
        } else {
            return 5;
        }
    }

    class OtherMvHolder extends RecyclerView.ViewHolder {
        private TextView titleTv, authorTv, playNumTv;
        private FrescoDraweeView coverView;
        private RectAnimationParentView toolbarImage;
        private RelativeLayout playingLayout;
        private LinearLayout playInfoLayout;

        OtherMvHolder(View itemView) {
            super(itemView);
            titleTv = itemView.findViewById(R.id.mv_title_tv);
            authorTv = itemView.findViewById(R.id.mv_author_tv);
            playNumTv = itemView.findViewById(R.id.mv_play_num_tv);
            coverView = itemView.findViewById(R.id.mv_img);
            playingLayout = itemView.findViewById(R.id.mv_playing_layout);
            playInfoLayout = itemView.findViewById(R.id.play_info_layout);
            toolbarImage = itemView.findViewById(R.id.toolbar_positive_image);
        }

        void bindEntity(MVEntity entity) {
            if (entity != null) {
                titleTv.setText(entity.getTitle());
                if (entity.getUser() != null) {
                    authorTv.setText(entity.getUser().getName());
                } else {
                    authorTv.setText("");
                }
                // Any failure to parse, such as a null or non-numeric value, falls back to showing
                // the raw play string. For example, "12345" is formatted, while "abc" is shown
                // unchanged.
                try {
                    playNumTv.setText(ToolUtils.getFormatNumber(Long.parseLong(entity.getPlay())));
                } catch (Exception e) {
                    e.printStackTrace();
                    playNumTv.setText(entity.getPlay());
                }
                // TextUtils.equals treats two nulls as equal, so a null playing id matches an
                // entity whose id is also null.
                if (TextUtils.equals(playingId, entity.getId())){
                    // INVISIBLE rather than GONE keeps each layout's space, so switching between
                    // the playing and info states does not shift the row.
                    playInfoLayout.setVisibility(View.INVISIBLE);
                    playingLayout.setVisibility(View.VISIBLE);
                    setPlaying(true);
                } else {
                    playInfoLayout.setVisibility(View.VISIBLE);
                    playingLayout.setVisibility(View.INVISIBLE);
                    setPlaying(false);
                }
                coverView.setImageURI(entity.getCover_url());
                // A new listener is set on every bind and captures this entity, so a recycled row
                // always posts the entry it currently shows.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MvStatistics.reportOtherMvItemClick();
                        MvItem mvItem = new MvItem();
                        // Every tap posts these same fixed values, whichever row was tapped; only
                        // the entity differs.
                        mvItem.setPosition(6);
                        mvItem.setSelected(true);
                        mvItem.setEntity(entity);
                        EventBus.getDefault().post(mvItem);
                    }
                });
            }
        }

        public void setPlaying(boolean isPlaying) {
            // The indicator view may be absent from the inflated layout; in that case the playing
            // state shows only through the two layouts switched in bindEntity.
            if (toolbarImage != null) {
                this.toolbarImage.setIsMusicPlayPage(true);
                if (isPlaying) {
                    this.toolbarImage.setShowanimation(true);
                } else {
                    this.toolbarImage.setShowanimation(false);
                }
            }
        }
    }

    public void setPlayingId(String playingId) {
        // Does not notify the adapter, so existing rows keep their old playing state until they
        // are rebound.
        this.playingId = playingId;
    }
}
