/*
 * Shows a list of MV entries, each row with a title, uploader name, formatted play count, duration
 * and cover image. Tapping a row opens the MV detail screen and then reports two click statistics.
 * The constructor and setMvList share one rule: the backing list is never null, so getItemCount
 * and binding can index it freely. onCreateViewHolder and onBindViewHolder hand off to
 * createItemHolder and bindItemHolder, and each holder reads mvList directly when it is clicked.
 */
package com.dalvotix.client.mv.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.BasePathAdapter;
import com.jalratia.wsing.template.common.adapter.BasePathVH;
import com.dalvotix.client.R;
import com.dalvotix.client.farm.RecommendStatistics;
import com.dalvotix.client.mv.entity.MVEntity;
import com.dalvotix.client.ums.events.PageEvents;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.FrescoDraweeView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class HomeMvListAdapter extends BasePathAdapter {

    private final WeakReference<Context> contextRef;
    private List<MVEntity> mvList;

    public HomeMvListAdapter(Context context, List<MVEntity> mvList, PathInfo pathInfo) {
        super(pathInfo);
        contextRef = new WeakReference<>(context);
        setMvList(mvList);
    }

    public void setMvList(List<MVEntity> mvList) {
        // List.equals compares element by element, so an equal list skips the refresh. Passing the
        // same instance again after changing it in place also counts as equal, so no
        // notifyDataSetChanged is sent in that case.
        if (this.mvList != null && this.mvList.equals(mvList)) {
            return;
        }
        if (mvList == null) {
            this.mvList = new ArrayList<>();
        } else {
            // The caller's list is kept as is, not copied, so later changes to it show up in
            // getItemCount.
            this.mvList = mvList;
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemHolder((ItemViewHolder) holder, position);
    }

    public ItemViewHolder createItemHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.item_home_mv_list, parent, false);
        // The adapter itself is passed as the holder's PathInfo, which works because
        // BasePathAdapter is accepted as a PathInfo by the super constructor.
        return new ItemViewHolder(v, this);
    }

    public void bindItemHolder(ItemViewHolder holder, int position) {
        holder.bind(mvList.get(position));
    }

    @Override
    public int getItemCount() {
        return mvList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    public class ItemViewHolder extends BasePathVH {

        private TextView titleView, timeUserView, playNumView, durationView;
        private FrescoDraweeView coverView;

        ItemViewHolder(View v, PathInfo pathInfo) {
            super(v, pathInfo);
            titleView = (TextView) v.findViewById(R.id.title_tv);
            timeUserView = (TextView) v.findViewById(R.id.time_user_tv);
            playNumView = (TextView) v.findViewById(R.id.mv_play_num_tv);
            durationView = (TextView) v.findViewById(R.id.duration);
            coverView = (FrescoDraweeView) v.findViewById(R.id.mv_img);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while a layout is
                    // pending; the range check below drops such taps.
                    int position = getAdapterPosition();
                    if (mvList != null && position < mvList.size() && position >= 0) {
                        MVEntity entity = mvList.get(position);
                        if (entity == null) {
                            return;
                        }
                        // Navigation happens first; the recommend and page click reports follow
                        // with the same entity id.
                        ActivityUtils.toMvDetail(ItemViewHolder.this, entity.getId());
                        RecommendStatistics.reportRecommendMvClick();
                        PageEvents.reportClick1030(entity.getId());
                    }
                }
            });
        }

        /**
         * A null entity leaves the row untouched. Play count, user name and duration are cleared
         * when missing, so a recycled holder keeps no earlier text.
         */
        public void bind(MVEntity entity) {
            if (entity != null) {
                titleView.setText(entity.getTitle());
                if (!TextUtils.isEmpty(entity.getPlay())) {
                    // The play count arrives as a string and is parsed to a long before
                    // formatting.
                    playNumView.setText(ToolUtils.getFormatNumber(Long.parseLong(entity.getPlay())));
                } else {
                    playNumView.setText(null);
                }
                if (entity.getUser() != null) {
                    timeUserView.setText(entity.getUser().getName());
                } else {
                    timeUserView.setText(null);
                }
                coverView.setImageURI(entity.getCover_url());
                if (!TextUtils.isEmpty(entity.getDuration())) {
                    // Duration is also a numeric string, parsed to a long and passed to
                    // stringForTime for display.
                    durationView.setText(ToolUtils.stringForTime(Long.parseLong(entity.getDuration())));
                } else {
                    durationView.setText(null);
                }
            }
        }
    }
}
