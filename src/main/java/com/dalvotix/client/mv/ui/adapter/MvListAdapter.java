/*
 * Lists MVs and marks the one whose id equals playingId with a playing layout and an animation;
 * the other rows show their play info. setPlayingId only stores the id, so the caller must refresh
 * the adapter for the markers to move. Tapping a row that is not playing runs the teenager-mode
 * check from TeenyManager. The result is posting an MvState for that entity on the default
 * EventBus, either right away or from the dialog's onVerified callback. If the dialog is
 * dismissed, the host activity is finished instead.
 */
package com.dalvotix.client.mv.ui.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.BasePathAdapter;
import com.jalratia.wsing.template.common.adapter.BasePathVH;
import com.zaltatro.framework.component.utils.DateUtil;
import com.dalvotix.client.R;
import com.dalvotix.client.mv.analytics.MvAnalytics;
import com.dalvotix.client.mv.entity.MVEntity;
import com.dalvotix.client.mv.model.MvState;
import com.dalvotix.client.teenagers.TeenyCheckDialog;
import com.dalvotix.client.teenagers.TeenyManager;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.FrescoDraweeView;
import com.dalvotix.client.widget.RectAnimationParentView;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class MvListAdapter extends BasePathAdapter {

    private List<MVEntity> mvList = new ArrayList<>();
    private String playingId;
    private Activity activity;

    public MvListAdapter(PathInfo pathInfo, List<MVEntity> mvList, Activity activity) {
        super(pathInfo);
        // The constructor keeps the caller's list by reference, replacing the empty list from the
        // field initialiser.
        this.mvList = mvList;
        this.activity = activity;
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
        View v = inflater.inflate(R.layout.item_mv_info, parent, false);
        return new ItemViewHolder(v, this);
    }

    public void bindItemHolder(ItemViewHolder holder, int position) {
        holder.bind(mvList.get(position));
    }

    @Override
    public int getItemCount() {
        return mvList.size();
    }

    class ItemViewHolder extends BasePathVH {
        private TextView titleView, timeUserView, playNumView;
        private FrescoDraweeView coverView;
        private RelativeLayout playingLayout;
        private LinearLayout playInfoLayout;
        private RectAnimationParentView animView;

        ItemViewHolder(View v, PathInfo pathInfo) {
            super(v, pathInfo);
            titleView = (TextView) v.findViewById(R.id.title_tv);
            timeUserView = (TextView) v.findViewById(R.id.time_user_tv);
            playNumView = (TextView) v.findViewById(R.id.mv_play_num_tv);
            coverView = (FrescoDraweeView) v.findViewById(R.id.mv_img);
            playingLayout = (RelativeLayout) v.findViewById(R.id.mv_playing_layout);
            playInfoLayout = (LinearLayout) v.findViewById(R.id.play_info_layout);
            animView = (RectAnimationParentView) v.findViewById(R.id.toolbar_positive_image);
        }


        void bind(MVEntity entity) {
            if (entity != null) {

                this.titleView.setText(entity.getTitle());
                if (entity.getUser() != null) {
                    try {
                        // create_time is read as seconds and multiplied by 1000 to get
                        // milliseconds; for example "1500" becomes 1500000.
                        long createTime = Long.parseLong(entity.getCreate_time()) * 1000;
                        timeUserView.setText(DateUtil.getFormatedTime("yyyy-MM-dd", createTime)
                                + "     " + entity.getUser().getName());
                    } catch (Exception e) {
                        e.printStackTrace();
                        timeUserView.setText(entity.getCreate_time() + "     " + entity.getUser().getName());
                    }
                } else {
                    // With no user, the line is cleared even when a valid time exists.
                    timeUserView.setText("");
                }
                try {
                    // Play count follows the same pattern: a formatted number when it parses,
                    // otherwise the raw string.
                    playNumView.setText(ToolUtils.getFormatNumber(Long.parseLong(entity.getPlay())));
                } catch (Exception e) {
                    e.printStackTrace();
                    playNumView.setText(entity.getPlay());
                }
                coverView.setImageURI(entity.getCover_url());
                // TextUtils.equals treats two nulls as equal, so a null playingId matches an
                // entity whose id is also null.
                if (TextUtils.equals(playingId, entity.getId())) {
                    playInfoLayout.setVisibility(View.INVISIBLE);
                    playingLayout.setVisibility(View.VISIBLE);
                    setPlayingState(true);
                } else {
                    playInfoLayout.setVisibility(View.VISIBLE);
                    playingLayout.setVisibility(View.INVISIBLE);
                    setPlayingState(false);
                }
                // The listener is set again on every bind so that it captures the entity for this
                // position, not one from an earlier bind of the recycled holder.
                itemView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Tapping the row that is already playing does nothing.
                        if (TextUtils.equals(playingId, entity.getId())){
                            return;
                        }
                        // A true result returns here and leaves the next step to the callback:
                        // onVerified posts the same event as below, and onDismissed finishes the
                        // activity. A false result falls through and posts the event directly.
                        if (!TeenyManager.getInstance().showCheckIfNeeded(activity, new TeenyCheckDialog.CheckCallback() {
                            @Override
                            public void onDismissed() {
                                activity.finish();
                            }

                            @Override
                            public void onVerified() {
                                MvAnalytics.reportOtherMvMorePlay();
                                MvState state = new MvState();
                                state.setPosition(6);
                                state.setSelected(true);
                                state.setMvEntity(entity);
                                EventBus.getDefault().post(state);
                            }
                        })) return;

                        MvAnalytics.reportOtherMvMorePlay();
                        MvState state = new MvState();
                        state.setPosition(6);
                        state.setSelected(true);
                        state.setMvEntity(entity);
                        EventBus.getDefault().post(state);
                    }
                });
            }
        }

        /**
         * Marks the animation view for the music play page on every call, then turns the animation
         * on or off. Layouts without this view skip the call.
         */
        public void setPlayingState(boolean isPlaying) {
            if (animView != null) {
                animView.setIsMusicPlayPage(true);
                if (isPlaying) {
                    animView.setShowanimation(true);
                } else {
                    animView.setShowanimation(false);
                }
            }
        }
    }

    /**
     * Only stores the id; rows update on their next bind.
     */
    public void setPlayingId(String playingId) {
        this.playingId = playingId;
    }
}
