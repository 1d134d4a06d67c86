/*
 * Feeds a list of MVEntity items into rows that show cover, title, uploader name, formatted play
 * count and duration, and that open a player or detail screen when tapped. onCreateViewHolder
 * ignores the view type, so every row uses the same layout and MvViewHolder. The click listener
 * reads whichever item is bound to the holder at the moment of the click.
 */
package com.dalvotix.client.myhome.visitor.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.TempletBaseVH2;
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter3;
import com.dalvotix.client.R;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.mv.entity.MVEntity;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.BoldTextView;
import com.dalvotix.client.widget.FrescoDraweeView;

import java.util.ArrayList;

public class WorkSongVisitorMvItemAdapter extends TempletRecyclerViewAdapter3 {
    public WorkSongVisitorMvItemAdapter(PathInfo pathInfo, ArrayList data) {
        super(pathInfo, data);
    }

    public TempletBaseVH2 createItemViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflate3(parent, R.layout.adapter_visitor_work_item_mv, false);
        // The adapter itself is passed as the holder's PathInfo.
        return new MvViewHolder(itemView, this);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    private class MvViewHolder extends TempletBaseVH2<MVEntity> {
        private FrescoDraweeView cover;
        private ImageView icon;
        private TextView playCount;
        private TextView duration;
        private BoldTextView title;
        private TextView user;

        public MvViewHolder(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);
        }

        @Override
        protected void initViews(View v) {
            cover = v.findViewById(R.id.mv_img);
            icon = v.findViewById(R.id.mv_icon);
            playCount = v.findViewById(R.id.mv_play_num_tv);
            duration = v.findViewById(R.id.mv_duration);
            title = v.findViewById(R.id.mv_title);
            user = v.findViewById(R.id.mv_user);
        }

        @Override
        protected void setupListeners() {
            itemView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    // Type 1 items open the video record player, which needs a numeric id. If
                    // parsing or the launch throws (for example, an id of "abc"), the item falls
                    // back to the MV detail screen, which every other type opens directly.
                    if (data.getType() == 1) {
                        try {
                            ActivityUtils.toVideoRecordPlayerActivity(getContext(), Integer.parseInt(data.getId()), data.getCover_url());
                        } catch (Exception e) {
                            e.printStackTrace();
                            ActivityUtils.toMvDetail(getContext(), data.getId());
                        }
                    } else {
                        ActivityUtils.toMvDetail(getContext(), data.getId());
                    }
                }
            });
        }

        @Override
        protected void bindView(int position) {
            cover.setImageURI(data.getCover_url());
            title.setText(data.getTitle());
            // Every item needs a non-null user.
            user.setText(data.getUser().getName());
            // Play count and duration arrive as strings. A null or empty value shows blank text;
            // any other value must parse as a long, because Long.parseLong throws otherwise and
            // nothing here catches it.
            if (!TextUtils.isEmpty(data.getPlay())) {
                playCount.setText(ToolUtils.getFormatNumber(Long.parseLong(data.getPlay())));
            } else {
                playCount.setText("");
            }
            if (!TextUtils.isEmpty(data.getDuration())) {
                // ToolUtils.stringForTime turns the duration number into display text.
                duration.setText(ToolUtils.stringForTime(Long.parseLong(data.getDuration())));
            } else {
                duration.setText("");
            }
        }
    }
}
