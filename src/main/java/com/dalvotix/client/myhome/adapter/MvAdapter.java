/*
 * Lists MVEntity items in item_mv_info rows, each showing a title, a formatted play count, how
 * long ago it was created, a cover image and a badge for type 1 items. Each holder remembers the
 * entity it last bound, and its click handler branches on that entity's type. Type 1 items notify
 * the optional listener with the label "合拍视频", report an event and open the video record player,
 * falling back to the MV detail screen if that fails. Other items notify with "MV", open MV detail
 * and report two home-page events.
 */
package com.dalvotix.client.myhome.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.framework.component.utils.DateUtil;
import com.dalvotix.client.R;
import com.dalvotix.client.mv.entity.MVEntity;
import com.dalvotix.client.myhome.visitor.MyHomeReportUtils;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.videorecord.stats.ReportEvents;
import com.dalvotix.client.widget.FrescoDraweeView;

import java.util.ArrayList;

public class MvAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<MVEntity> mvList = new ArrayList<MVEntity>();

    private OnMvItemClickListener listener;

    /**
     * The adapter reads size and items straight from this caller-owned list, so later changes to
     * it are shown only after a RecyclerView notify call.
     */
    public MvAdapter(ArrayList<MVEntity> mvList) {
        this.mvList = mvList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MvItemHolder holder = new MvItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mv_info, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((MvItemHolder) holder).bindData(mvList.get(position));
    }

    @Override
    public int getItemCount() {
        return mvList.size();
    }

    public void setListener(OnMvItemClickListener listener) {
        this.listener = listener;
    }

    private class MvItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private FrescoDraweeView coverView;
        private TextView titleView;
        private TextView timeView;
        private TextView playNumView;
        private TextView recordBadge;
        private Context context;

        /**
         * Last bound entity, read by onClick so a recycled row opens the item it currently shows,
         * and null until the first bind or after a null entity.
         */
        private MVEntity mv;

        public MvItemHolder(View itemView) {
            super(itemView);
            context = itemView.getContext();
            titleView = (TextView) itemView.findViewById(R.id.title_tv);
            timeView = (TextView) itemView.findViewById(R.id.time_user_tv);
            recordBadge = (TextView) itemView.findViewById(R.id.record_view);
            playNumView = (TextView) itemView.findViewById(R.id.mv_play_num_tv);
            coverView = (FrescoDraweeView) itemView.findViewById(R.id.mv_img);
            // The holder itself is the click listener, registered once per created view rather
            // than on every bind.
            itemView.setOnClickListener(this);
        }

        public void bindData(MVEntity entity) {
            // With a null entity the views keep the previous row's content, but mv still becomes
            // null so clicks on the row are ignored.
            if (entity != null) {
                titleView.setText(entity.getTitle());
                if (!TextUtils.isEmpty(entity.getPlay())) {
                    // The play count arrives as a numeric string, for example "12345", which is
                    // parsed to a long before formatting.
                    playNumView.setText(ToolUtils.getFormatNumber(Long.parseLong(entity.getPlay())));
                } else {
                    playNumView.setText("");
                }
                if (!TextUtils.isEmpty(entity.getCreate_time())) {
                    // create_time is in seconds and is scaled to milliseconds below, so "90"
                    // becomes 90000; a value that fails to parse stays 0.
                    long millis = 0;
                    try {
                        millis = Long.parseLong(entity.getCreate_time());
                    } catch (Exception ignored) {
                    }
                    timeView.setText(DateUtil.twoDateDistance(context, millis * 1000, System.currentTimeMillis()));
                } else {
                    timeView.setText("");
                }

                // An empty cover URL clears whatever image the reused holder already shows.
                if (!TextUtils.isEmpty(entity.getCover_url())) {
                    coverView.setCustomImgUrl(ToolUtils.getPhoto(entity.getCover_url(), 0, 0));
                } else {
                    coverView.setCustomImgUrl("");
                }
                // Visibility is set in both branches because a recycled holder would otherwise
                // keep the previous row's badge state.
                if (entity.getType() == 1) {
                    recordBadge.setVisibility(View.VISIBLE);
                } else {
                    recordBadge.setVisibility(View.GONE);
                }
            }
            mv = entity;
        }

        @Override
        public void onClick(View v) {
            if (mv == null) {
                return;
            }
            if (mv.getType() == 1) {
                if (listener != null) {
                    listener.onMvItemClick("合拍视频", mv.getId());
                }
                com.dalvotix.client.videorecord.report.UmsEventReporter.reportWholeVideoDetail(5);
                // The player needs an int id; if parsing or opening fails, the stack trace is
                // printed and the same id string opens MV detail instead.
                try {
                    ActivityUtils.toVideoRecordPlayerActivity(context, Integer.parseInt(mv.getId()), mv.getCover_url());
                } catch (Exception e) {
                    e.printStackTrace();
                    ActivityUtils.toMvDetail(context, mv.getId());
                }
            } else {
                if (listener != null) {
                    listener.onMvItemClick("MV", mv.getId());
                }
                ActivityUtils.toMvDetail(context, mv.getId());
                MyHomeReportUtils.reportMyHomeMvTabPlay();
                MyHomeReportUtils.reportOtherHomepageTabListClick("mv");
            }
        }
    }

    /**
     * Receives a type label and the item id, called before the adapter navigates away.
     */
    public interface OnMvItemClickListener {
        void onMvItemClick(String type, String id);
    }


}
