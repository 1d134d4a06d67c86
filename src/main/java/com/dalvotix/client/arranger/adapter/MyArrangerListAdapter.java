/*
 * Lists arranger entries with their title and introduce text, highlighting the one that matches
 * playingEntity by kgurl and showing its play icon. A row tap records a play stat chosen by mode
 * and hands the current and tapped entries to OnPlayerListener. The adapter does not change
 * playingEntity on a tap, so the highlight moves only when setPlayingEntity is called.
 * setPlayingEntity arms a one-shot scale animation that the next bind of the matching row uses up.
 * Each row's more button opens a lazily created ArrangerMoreDialog built with mode and the shared
 * MoreActionListener.
 */
package com.dalvotix.client.arranger.adapter;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v4.content.res.ResourcesCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.BasePathAdapter;
import com.dalvotix.client.R;
import com.dalvotix.client.adapter.BaseViewHolder;
import com.dalvotix.client.arranger.entity.ArrangerEntity;
import com.dalvotix.client.arranger.stats.InspirationStats;
import com.dalvotix.client.arranger.ui.ArrangerMoreDialog;

import java.util.ArrayList;

public class MyArrangerListAdapter extends BasePathAdapter<BaseViewHolder> {

    /**
     * The list passed in is stored as is, not copied, so changes to it show on the next redraw.
     */
    private ArrayList<ArrangerEntity> entities;
    private Context context;
    private ArrangerEntity playingEntity;
    /**
     * Set by setPlayingEntity and cleared by animateScale, so only one bind after each change runs
     * the animation.
     */
    private boolean animateNext;
    private ArrangerMoreDialog.MoreActionListener moreDialogListener;

    /**
     * Picks the stat a row tap records: 1 logs a local play, 2 a published play, other values
     * none; also handed to the more dialog.
     */
    private int mode;

    public MyArrangerListAdapter(Context context, ArrayList<ArrangerEntity> entities, int mode,
     ArrangerMoreDialog.MoreActionListener listener, PathInfo pageInfo) {
        super(pageInfo);
        this.entities = entities;
        this.context = context;
        this.mode = mode;
        this.moreDialogListener = listener;
    }

    public void setPlayingEntity(ArrangerEntity playingEntity) {
        this.playingEntity = playingEntity;
        notifyDataSetChanged();
        // Arms the scale animation for the next bind of the playing row.
        animateNext = true;
    }

    public ArrangerEntity getPlayingEntity() {
        return playingEntity;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(context, R.layout.mylist_song_adapter, null);
        VH vh = new VH(view, this);
        return vh;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder baseViewHolder, int position) {
        baseViewHolder.bindData(position);
    }

    public static interface OnPlayerListener {
        /**
         * Called on a row tap with the entry playing before the tap, null if none was set, and the
         * tapped entry.
         */
        public void player(ArrangerEntity oldEntity, ArrangerEntity newEntity);
        public void stop(ArrangerEntity stopEntity);
    }

    private OnPlayerListener playerListener;

    public void setPlayerListener(OnPlayerListener listener) {
        this.playerListener = listener;
    }



    private class VH extends BaseViewHolder {

        public View playIcon;
        public ImageView moreButton;
        public TextView nameView;
        public TextView userView;

        ArrangerMoreDialog moreDialog;

        public VH(View itemView, PathInfo pageInfo) {
            super(itemView, pageInfo);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (mode == 1) {
                        InspirationStats.localPlay();
                    } else if (mode == 2) {
                        InspirationStats.publishedPlay();
                    }

                    int position = getAdapterPosition();
                    // position is -1 when the holder has no adapter position, and the listener is
                    // skipped then.
                    if (playerListener != null && position >= 0) {
                        playerListener.player(playingEntity, entities.get(position));
                    }
                }
            });
            playIcon = itemView.findViewById(R.id.play_icon);
            moreButton = (ImageView) itemView.findViewById(R.id.play_more);
            nameView = (TextView) itemView.findViewById(R.id.play_name);
            userView = (TextView) itemView.findViewById(R.id.play_user);

            // INVISIBLE rather than GONE keeps the icon's space, so rows do not shift when it
            // appears; bindData shows it only on the playing row.
            playIcon.setVisibility(View.INVISIBLE);
            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // One dialog per view holder, created on the first tap and reused; the
                    // position is set on every show because a recycled holder may now show a
                    // different row.
                    if (moreDialog == null) {
                        moreDialog = new ArrangerMoreDialog(context, mode);
                        moreDialog.setListener(moreDialogListener);
                    }
                    moreDialog.setPosition(getAdapterPosition());
                    moreDialog.show();
                }
            });
        }

        @Override
        public void bindData(int i) {

            ArrangerEntity entity = entities.get(i);
            nameView.setText(entity.getTitle());
            userView.setText(entity.getIntroduce());

            // Rows match the playing entry by kgurl rather than by reference, so a reloaded entry
            // with the same kgurl is still highlighted.
            if (playingEntity!=null && playingEntity.getKgurl().equals(entity.getKgurl())) {
                nameView.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.b_color_c8, null));
                userView.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.b_color_c8, null));
                animateScale(playIcon);
                playIcon.setVisibility(View.VISIBLE);
            } else {
                nameView.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.b_color_t2, null));
                userView.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.b_color_t3, null));

                playIcon.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void animateScale(View target) {

        if (!animateNext) {
            return;
        }

        // Grows the icon's height from 20% to full over 300 ms at a constant rate.
        ObjectAnimator oa = ObjectAnimator.ofFloat(target, "scaleY", 0.2f, 1f);
        oa.setInterpolator(new LinearInterpolator());
        oa.setDuration(300);
        oa.start();

        animateNext = false;

    }


    @Override
    public int getItemCount() {
        return entities.size();
    }
}
