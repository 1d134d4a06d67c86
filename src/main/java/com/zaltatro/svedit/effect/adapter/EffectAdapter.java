/*
 * Builds the rows of the effect list for a RecyclerView, each showing one entity's icon (loaded by
 * Glide at 55dp square) and its name. Each row turns touch into a hold gesture. A long click marks
 * the row pressed, plays the press animation and tells the shared EffectItemListener which entity
 * is held. The layout's action-end callback then plays the release animation and reports the
 * release, but only if a long press had started. The listener passed to the constructor is handed
 * to every holder this adapter creates.
 */
package com.zaltatro.svedit.effect.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.app.R;
import com.zaltatro.common.adapter.BaseRecyclerAdapter;
import com.zaltatro.common.adapter.BaseRecyclerAdapter.BaseViewHolder;
import com.zaltatro.svcommon.utils.DeviceInfo;
import com.zaltatro.svedit.effect.entity.VideoEffectEntity;
import com.zaltatro.svedit.effect.widget.LongPressFrameLayout;

/**
 * 滤镜效果列表的适配器
 */
public class EffectAdapter extends BaseRecyclerAdapter<VideoEffectEntity> {

    private Context context;

    private EffectItemListener listener;

    public EffectAdapter(Context context, EffectItemListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public BaseViewHolder<VideoEffectEntity> onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View item = LayoutInflater.from(context).inflate(R.layout.fx_sv_edit_effect_list_item, parent, false);
        return new EffectViewHolder(item, listener);
    }

    @Override
    public void onBindViewHolder(android.support.v7.widget.RecyclerView.ViewHolder holder, int position) {
        // Passes the holder and position to the base class's bindItem; the cast holds because
        // every holder here comes from onCreateViewHolder.
        bindItem((BaseViewHolder) holder, position);
    }


    static class EffectViewHolder extends BaseViewHolder<VideoEffectEntity> {

        LongPressFrameLayout pressLayout;
        ImageView iconView;
        View maskView;
        TextView descText;
        private EffectItemListener listener;

        EffectViewHolder(View itemView, EffectItemListener listener) {
            super(itemView);
            pressLayout = (LongPressFrameLayout) itemView.findViewById(R.id.fl_effect_item_icon);
            iconView = (ImageView) itemView.findViewById(R.id.fx_sv_hor_beauty_icon);
            maskView = itemView.findViewById(R.id.fx_sv_hor_mask_view);
            descText = (TextView) itemView.findViewById(R.id.fx_sv_hor_beauty_desc);
            // The text colour is set once per holder, not on every bind.
            descText.setTextColor(mContext.getResources().getColor(R.color.fx_white_50));
            this.listener = listener;

        }

        @Override
        public void bindData(final VideoEffectEntity entity) {
            String iconPath = entity.mResIconPath;

            Glide.with(mContext).load(iconPath)
                    .override(DeviceInfo.dipToPx(mContext, 55.0F), DeviceInfo.dipToPx(mContext, 55.0F))
                    .into(iconView);

            descText.setText(entity.mName);
            final int maskColortemp = entity.mEffectMaskColor;

            if (maskView != null) {
                // Each bind hides the mask, so a recycled holder does not keep a mask left visible
                // by an earlier press.
                maskView.setVisibility(View.INVISIBLE);
            }
            // A one-element array lets both anonymous listeners share one mutable flag; it is
            // created fresh on each bind, so a rebound row starts unpressed.
            final boolean[] pressed = {false};

            pressLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    pressed[0] = true;
                    pressLayout.press();
                    if (listener != null) {
                        listener.onEffectLongPressed(entity);
                    }

                    // Returning true consumes the long click.
                    return true;
                }
            });
            pressLayout.setActionListener(new LongPressFrameLayout.ActionListener() {
                @Override
                public void onActionEnd() {
                    // onActionEnd also fires after a plain tap, and this guard makes such taps
                    // neither release the row nor notify the listener.
                    if (pressed[0]) {
                        pressed[0] = false;
                        pressLayout.release();
                        if (listener != null) {
                            listener.onEffectReleased();
                        }
                    }
                }
            });
        }

    }


    /**
     * Callbacks for a row: the entity when a hold starts, and a bare signal when that hold ends.
     */
    public interface EffectItemListener {
        void onEffectReleased();

        void onEffectLongPressed(VideoEffectEntity entity);
    }
}
