/*
 * Shows up to five MV rows, each with cover, title, author and formatted play count. The row whose
 * id matches selectedId is marked as playing: its info layout is swapped for the playing layout
 * and the toolbar animation starts. The adapter keeps the caller's list and reads it on every
 * bind. onBindViewHolder hands each entity to MvViewHolder.bindData, which also installs the click
 * handler. A click passes through TeenyManager's check and, once allowed, posts an MvState event
 * on the default EventBus.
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

/**
 * MV列表adapter，最多显示5条
 */
public class MvInfoAdapter extends RecyclerView.Adapter<MvInfoAdapter.MvViewHolder> {
    private List<MVEntity> mvList = new ArrayList<>();
    private String selectedId;
    private Activity activity;
    /**
     * Keeps the given reference, replacing the empty list from the field initializer; a null data
     * list is allowed and yields zero rows.
     */
    public MvInfoAdapter(List<MVEntity> data,Activity activity) {
        this.mvList = data;
        this.activity = activity;
    }

    /**
     * Only stores the id, so rows already bound keep their playing state until they are bound
     * again. TextUtils.equals treats two nulls as equal, so a null id matches entities whose id is
     * also null.
     */
    public void setSelectedId(String selectedId) {
        this.selectedId = selectedId;
    }

    @Override
    public MvViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mv_info_other, parent, false);
        return new MvViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MvViewHolder holder, int position) {
        holder.bindData(mvList.get(position));
    }

    @Override
    public int getItemCount() {
        // The cap keeps positions below 5, so onBindViewHolder never reads past the fifth entry: 8
        // entries give 5 rows, 3 give 3, and null gives 0.
        if (mvList == null) {
            return 0;
        } else {
            return mvList.size() > 5 ? 5 : mvList.size();
        }
    }

    class MvViewHolder extends RecyclerView.ViewHolder {
        private FrescoDraweeView coverImage;
        private TextView titleText;
        private TextView authorText;
        private TextView playNumText;
        private RelativeLayout playingLayout;
        private LinearLayout playInfoLayout;
        private RectAnimationParentView animationView;


        MvViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.mv_title_tv);
            authorText = (TextView) itemView.findViewById(R.id.mv_author_tv);
            playNumText = (TextView) itemView.findViewById(R.id.mv_play_num_tv);
            coverImage = (FrescoDraweeView) itemView.findViewById(R.id.mv_img);
            playingLayout = (RelativeLayout) itemView.findViewById(R.id.mv_playing_layout);
            playInfoLayout = (LinearLayout) itemView.findViewById(R.id.play_info_layout);
            animationView = (RectAnimationParentView) itemView.findViewById(R.id.toolbar_positive_image);
        }

        void bindData(final MVEntity entity) {
            // A null entity leaves every view and the click listener as the recycled row had them.
            if (entity != null) {
                titleText.setText(entity.getTitle());
                // With no user, the author text is cleared, so a recycled row keeps no earlier
                // name.
                if (entity.getUser() != null) {
                    authorText.setText(entity.getUser().getName());
                } else {
                    authorText.setText("");
                }
                // When getPlay() is null or not a whole number, parseLong throws and the raw
                // string is shown instead of the formatted count.
                try {
                    playNumText.setText(ToolUtils.getFormatNumber(Long.parseLong(entity.getPlay())));
                } catch (Exception e) {
                    e.printStackTrace();
                    playNumText.setText(entity.getPlay());
                }

                // The two layouts are swapped with INVISIBLE rather than GONE, so the row keeps
                // its size whichever one shows.
                if (TextUtils.equals(selectedId, entity.getId())) {
                    playInfoLayout.setVisibility(View.INVISIBLE);
                    playingLayout.setVisibility(View.VISIBLE);
                    setPlayingState(true);
                } else {
                    playInfoLayout.setVisibility(View.VISIBLE);
                    playingLayout.setVisibility(View.INVISIBLE);
                    setPlayingState(false);
                }

                coverImage.setImageURI(entity.getCover_url());

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // If the check passes at once, canPlay is true and the event is posted
                        // below. Otherwise the dialog's onVerified posts the same event later, and
                        // dismissing the dialog finishes the hosting activity.
                        boolean canPlay = TeenyManager.getInstance().showCheckIfNeeded(activity, new TeenyCheckDialog.CheckCallback() {
                            @Override
                            public void onVerified() {
                                MvAnalytics.reportOtherMvPlay();
                                MvState event = new MvState();
                                // The event carries position 6, selected true and this row's
                                // entity; the block below builds it the same way, so both must
                                // change together.
                                event.setPosition(6);
                                event.setSelected(true);
                                event.setMvEntity(entity);
                                EventBus.getDefault().post(event);
                            }

                            @Override
                            public void onDismissed() {
                                activity.finish();
                            }
                        });

                        if (canPlay) {
                            //播放MV
                            MvAnalytics.reportOtherMvPlay();
                            MvState event = new MvState();
                            event.setPosition(6);
                            event.setSelected(true);
                            event.setMvEntity(entity);
                            EventBus.getDefault().post(event);
                        }
                    }
                });
            }
        }

        /**
         * Flags the view as the music play page before turning the animation on or off; a layout
         * without the view makes this a no-op.
         */
        public void setPlayingState(boolean isPlaying) {
            if (animationView != null) {
                animationView.setIsMusicPlayPage(true);
                if (isPlaying) {
                    animationView.setShowanimation(true);
                } else {
                    animationView.setShowanimation(false);
                }
            }
        }

    }


}
