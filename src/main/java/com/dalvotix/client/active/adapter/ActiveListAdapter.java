/*
 * Shows Active entries in a RecyclerView, one item_active row per entry. Each row has an icon,
 * title, description, join count and a status image chosen by comparing the entry's start and end
 * times with the clock. Each holder keeps the entry it last bound, and its click listeners read
 * that entry at tap time. A row tap reports a statistic and opens FarmTopicActivity with a Topic
 * built from the entry. The share button fills one HorizontalShareDialog that the adapter holds
 * for all rows, and the activity is reached through a weak reference every time.
 */
package com.dalvotix.client.active.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.common.share.HorizontalShareDialog;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.R;
import com.dalvotix.client.active.entity.Active;
import com.dalvotix.client.farm.FarmTopicActivity;
import com.dalvotix.client.farm.RecommendStatistics;
import com.dalvotix.client.farm.model.Topic;
import com.dalvotix.client.widget.FrescoDraweeView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;

public class ActiveListAdapter extends RecyclerView.Adapter {

    /**
     * Held weakly, so the adapter does not keep the activity alive; each click calls get() again
     * at the moment of the tap.
     */
    private WeakReference<Activity> activityRef;
    private LayoutInflater inflater;
    /**
     * Starts empty, so getItemCount returns 0 until entries are placed in it; bind reads it by
     * adapter position.
     */
    private ArrayList<Active> items = new ArrayList<>();
    /**
     * One dialog for the whole list: it is created on the first share tap and refilled with
     * setShareContent afterwards, so rows never open separate dialogs.
     */
    private HorizontalShareDialog shareDialog;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ActiveItemViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    public ActiveItemViewHolder createItemHolder(ViewGroup parent, int viewType) {
        return new ActiveItemViewHolder(inflater.inflate(R.layout.item_active, parent, false));
    }

    public void bindItem(ActiveItemViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ActiveItemViewHolder extends RecyclerView.ViewHolder {

        private FrescoDraweeView iconView;
        private TextView titleView, joinCountView, describeView, shareView;
        /**
         * Set by bind and read by the listeners at click time, so after recycling they act on the
         * newly bound entry.
         */
        private Active entity;
        private ImageView finishView;

        public ActiveItemViewHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RecommendStatistics.reportSubjectMore();
                    // A fresh Topic is built on every tap from the entry's title, url and icon,
                    // with the share image set separately, and handed over under the "topic"
                    // extra.
                    Topic<Topic> topic = new Topic<>("-1", entity.getTitle(), entity.getUrl(), entity.getIcon(), -1L, null);
                    topic.setShareImageUrl(entity.getShareIcon());
                    Intent intent = new Intent();
                    intent.setClass(activityRef.get(), FarmTopicActivity.class);
                    intent.putExtra("topic", topic);
                    activityRef.get().startActivity(intent);
                }
            });
            shareView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Topic<Topic> topic = new Topic<>("-1", entity.getTitle(), entity.getUrl(), entity.getIcon(), -1L, null);
                    topic.setShareImageUrl(entity.getShareIcon());
                    KGLog.d("active","share"+topic.toString());
                    if (shareDialog == null) {
                        shareDialog = new HorizontalShareDialog(activityRef.get(), topic);
                    } else {
                        shareDialog.setShareContent(topic);
                    }
                    shareDialog.show();
                }
            });
        }

        private void bindViews(View view) {
            iconView = ((FrescoDraweeView) view.findViewById(R.id.iv_icon));
            titleView = ((TextView) view.findViewById(R.id.tv_title));
            joinCountView = ((TextView) view.findViewById(R.id.tv_joincount));
            describeView = ((TextView) view.findViewById(R.id.tv_describe));
            shareView = ((TextView) view.findViewById(R.id.share));
            finishView = ((ImageView) view.findViewById(R.id.iv_finish));
        }

        public void bind(int position) {
            entity = items.get(position);
            iconView.setImageURI(entity.getIcon());
            titleView.setText(entity.getTitle());
            describeView.setText(entity.getDescribe());
            joinCountView.setText(String.valueOf(entity.getJoinCount()));

            // Ended is tested first, so a past end time wins over any start time. Example: a start
            // one hour ahead with an end two hours ahead gives the coming image; a start one hour
            // back with an end one hour ahead gives the ongoing one.
            if (isEnded(entity.getEndTime())) {
                finishView.setImageResource(R.drawable.active_finish);
            } else {
                if (isNotStarted(entity.getStartTime())){
                    finishView.setImageResource(R.drawable.active_coming);
                }else{
                    finishView.setImageResource(R.drawable.active_ing);
                }
            }
        }

        /**
         * The value goes straight into Date, so it is milliseconds since the epoch; an end equal
         * to the current instant is not before it and counts as not ended.
         */
        private boolean isEnded(long endTime) {
            Date endDate = new Date(endTime);
            return endDate.before(new Date());
        }

        /**
         * Strictly after now; a start equal to the current instant counts as started.
         */
        private boolean isNotStarted(long startTime) {
            Date startDate = new Date(startTime);
            return startDate.after(new Date());
        }
    }
}
