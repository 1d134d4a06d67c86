/*
 * Shows a selectable gift list in which at most one position is highlighted and briefly pulsed
 * when chosen. selectedPosition and shouldAnimate live on the adapter and are shared by all
 * holders. A click stores the new index, raises shouldAnimate and rebinds every row with
 * notifyDataSetChanged. The bindView call that matches the index then plays the animation and
 * lowers the flag. Callers read the current choice through getSelectedPosition.
 */
package com.dalvotix.client.myhome.giftwall.adapter;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.TempletBaseVH2;
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter3;
import com.dalvotix.client.R;
import com.dalvotix.client.myhome.entity.GiftWallEntity;
import com.dalvotix.client.myhome.giftwall.GiftWallUmsTracker;
import com.dalvotix.client.widget.FrescoDraweeView;

import java.util.ArrayList;

/**
 * 礼物列表的adapter
 */

public class GiftListAdapter extends TempletRecyclerViewAdapter3 {
    /**
     * Starts at 0, so the first item is highlighted before any click.
     */
    private int selectedPosition = 0;//显示是否选中
    /**
     * A one-shot flag, set by a click and cleared by the first bind of the selected row. Scrolling
     * or later refreshes therefore redraw the highlight without replaying the pulse.
     */
    private boolean shouldAnimate;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return buildViewHolder(parent, viewType);
    }

    public GiftListAdapter(PathInfo pathInfo, ArrayList list) {
        super(pathInfo, list);
    }

    public TempletBaseVH2 buildViewHolder(ViewGroup parent, int viewType) {
        return new VH(inflate3(parent, R.layout.item_giftt_wall_send_gift, false), this);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public class VH extends TempletBaseVH2<GiftWallEntity> {
        private FrescoDraweeView imageView;
        private TextView nameView;
        private TextView haveView;
        private ImageView beanIconView;
        private View selectedIconView;

        public VH(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);
        }

        @Override
        protected void initViews(View rootView) {
            imageView = rootView.findViewById(R.id.image);
            nameView = rootView.findViewById(R.id.name);
            selectedIconView = rootView.findViewById(R.id.selectedIv);
            haveView = rootView.findViewById(R.id.have);
            beanIconView = rootView.findViewById(R.id.bean_icon);
        }

        @Override
        protected void setupListeners() {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the row that is already selected does nothing, not even an analytics
                    // event.
                    if (selectedPosition != viewType) {
                        selectedPosition = viewType;
                        shouldAnimate = true;//需要做动画
                        // Rebinds all rows, so the old selection is cleared and the new one
                        // highlighted in a single pass.
                        notifyDataSetChanged();
                        GiftWallUmsTracker.trackIvar1Click(data.getId());
                    }
                }
            });
        }

        @Override
        protected void bindView(int position) {
            // Type 1 gets the jindou icon; any other type value gets the doudou icon.
            beanIconView.setImageResource(data.getType() == 1 ? R.drawable.jindou_6980 : R.drawable.doudou_6980);
            imageView.setImageURI(data.getImg());
            nameView.setText(data.getName());
            haveView.setText(data.getPrice());

            // Both branches set the selected state and the icon visibility, so recycled holders do
            // not carry a stale highlight.
            if (selectedPosition == position) {
                itemView.setSelected(true);
                selectedIconView.setVisibility(View.VISIBLE);
                // The flag is cleared right after the animation starts, so only one row animates
                // per click.
                if (shouldAnimate) {// 执行动画
                    playSelectAnimation();
                    shouldAnimate = false;
                }
            } else {
                if (imageView.getAnimation() != null)
                    imageView.clearAnimation();
                itemView.setSelected(false);
                selectedIconView.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * 礼物选中动画
         */
        private void playSelectAnimation() {
            imageView.clearAnimation();
            // Pulses the gift image twice: it shrinks from 1.0 to 0.9 over 500 ms, returns over
            // 300 ms, then repeats, 1600 ms in all. The clones give the repeat its own animator
            // objects instead of placing the same instances twice in one sequence. The decelerate
            // interpolator set on the outer set applies to its child animations.
            AnimatorSet set = new AnimatorSet();
            set.setInterpolator(new DecelerateInterpolator());
            AnimatorSet step1Set = createScaleAnimator(imageView, 500, 1.0f, 0.9f);
            AnimatorSet step2Set = createScaleAnimator(imageView, 300, 0.9f, 1.0f);
            set.playSequentially(step1Set, step2Set, step1Set.clone(), step2Set.clone());
            set.start();
        }

        /**
         * Builds a set that scales X and Y together over the same duration, so the image shrinks
         * and grows evenly.
         */
        private AnimatorSet createScaleAnimator(View target, long duration, float fromScale, float toScale) {
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(target, "scaleX", fromScale, toScale);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(target, "scaleY", fromScale, toScale);
            scaleX.setDuration(duration);
            scaleY.setDuration(duration);
            AnimatorSet scaleSet = new AnimatorSet();
            scaleSet.play(scaleX).with(scaleY);
            return scaleSet;
        }
    }
}
