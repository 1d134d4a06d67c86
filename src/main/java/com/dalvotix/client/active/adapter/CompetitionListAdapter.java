/*
 * Lists CompetitionEntity items in a RecyclerView using the item_active row. Each row shows an
 * icon, title, description, a join count with a text suffix, and a text status label worked out
 * from the start and end times. The constructor keeps a weak reference to the activity, builds the
 * inflater from it and installs the list through setItems. Each holder keeps the entity it last
 * bound, and its row and share listeners do nothing while that entity is null. Otherwise they open
 * FarmTopicActivity with a Topic or fill the adapter's single shared HorizontalShareDialog, and
 * times are read as seconds and scaled to milliseconds before being compared.
 */
package com.dalvotix.client.active.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.common.share.HorizontalShareDialog;
import com.dalvotix.client.R;
import com.dalvotix.client.farm.FarmTopicActivity;
import com.dalvotix.client.farm.RecommendStatistics;
import com.dalvotix.client.farm.model.Topic;
import com.dalvotix.client.interaction.entity.CompetitionEntity;
import com.dalvotix.client.widget.FrescoDraweeView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;

public class CompetitionListAdapter extends RecyclerView.Adapter {

    private final WeakReference<Activity> activityRef;
    private final LayoutInflater inflater;
    private ArrayList<CompetitionEntity> items;
    /**
     * Created on the first share tap from any row, then reused with setShareContent for every
     * later tap.
     */
    private HorizontalShareDialog shareDialog;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((CompetitionItemViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    public CompetitionListAdapter(Activity activity, ArrayList<CompetitionEntity> competitionList) {
        activityRef = new WeakReference<>(activity);
        // The activity parameter still holds a strong reference here, so get() cannot return null
        // inside the constructor.
        inflater = LayoutInflater.from(activityRef.get());
        setItems(competitionList);
    }

    /**
     * Keeps the caller's list object itself and turns null into an empty list, so items is never
     * null. It does not notify the RecyclerView, so a caller replacing data after construction
     * must call a notify method itself.
     */
    public void setItems(ArrayList<CompetitionEntity> items) {
        if (null == items) {
            this.items = new ArrayList<>();
        } else {
            this.items = items;
        }
    }

    public CompetitionItemViewHolder createItemHolder(ViewGroup parent, int viewType) {
        return new CompetitionItemViewHolder(inflater.inflate(R.layout.item_active, parent, false));
    }

    public void bindItem(CompetitionItemViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class CompetitionItemViewHolder extends RecyclerView.ViewHolder {

        private FrescoDraweeView iconView;
        private TextView titleView, joinCountView, describeView, shareView,finishView;
        private CompetitionEntity entity;

        public CompetitionItemViewHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps before the first bind, or on a row bound to a null element, are
                    // ignored.
                    if (entity == null) return;
                    RecommendStatistics.reportSubjectMore();
                    // The Topic is rebuilt from the current entity on each tap, with its share
                    // image set separately.
                    Topic<Topic> topic = new Topic<>("-1", entity.getActivity_title(), entity.getUrl(), entity.getIcon(), -1L, null);
                    topic.setShareImageUrl(entity.getShare_icon());
                    Intent intent = new Intent();
                    intent.setClass(activityRef.get(), FarmTopicActivity.class);
                    intent.putExtra("topic", topic);
                    activityRef.get().startActivity(intent);
                }
            });
            shareView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (entity == null) return;
                    Topic<Topic> topic = new Topic<>("-1", entity.getActivity_title(), entity.getUrl(), entity.getIcon(), -1L, null);
                    topic.setShareImageUrl(entity.getShare_icon());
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
            finishView = ((TextView) view.findViewById(R.id.iv_finish));
        }

        public void bind(int position) {
            // A null element sets entity to null, which disables both listeners, but leaves the
            // views showing whatever they held before.
            entity = items.get(position);
            if (entity != null) {
                iconView.setImageURI(entity.getIcon());
                titleView.setText(entity.getActivity_title());
                describeView.setText(entity.getDescribe());
                // The count is formatted with %s, so it prints through its string form, followed
                // by a fixed text suffix.
                joinCountView.setText(String.format("%s人参与",entity.getJoin_num()));

                // The order is ended, then not started, then in progress: an end time already past
                // wins regardless of the start time.
                if (isEnded(entity.getEnd_time())) {
                    finishView.setText("已结束");
                } else {
                    if (isNotStarted(entity.getStart_time())){
                        finishView.setText("未开始");
                    }else{
                        finishView.setText("进行中");
                    }
                }
            }
        }

        private boolean isEnded(long endTime) {
            // The end time is in seconds and is multiplied by 1000 to get milliseconds, so
            // 1,700,000,000 becomes 1,700,000,000,000. An end equal to now is not ended.
            Date endDate = new Date(endTime * 1000);
            return endDate.before(new Date());
        }

        private boolean isNotStarted(long startTime) {
            // After the same seconds-to-milliseconds scaling, the start must be strictly after
            // now; a start equal to now counts as started.
            Date startDate = new Date(startTime * 1000);
            return startDate.after(new Date());
        }
    }
}
