/*
 * Shows props with a picture, a name and an action text, in one of two modes fixed at
 * construction. Each holder keeps the prop it last bound and a single click handler for the row
 * and its action text. In shop mode a tap opens that prop's details screen. In own mode only the
 * action text of an unexpired prop goes to the use listener, by adapter position, and the caller
 * then changes the prop's state.
 */
package com.dalvotix.client.myhome.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvotix.client.R;
import com.dalvotix.client.myhome.entity.PropsEntity;
import com.dalvotix.client.widget.FrescoDraweeView;

import java.util.ArrayList;

/**
 * The props of the shop (type 1) or the user's own props (type 2). A shop prop opens its details
 * to buy it; an own prop that has not expired is put on or taken off through the use listener.
 */
public class PropsListAdapter extends RecyclerView.Adapter<PropsListAdapter.PropViewHolder> {

    public interface OnUseClickListener {
        void onUseClick(int position);
    }

    private final Context context;
    private final ArrayList<PropsEntity> props;
    /**
     * 1 means shop mode. Any other value is handled as the user's own props.
     */
    private final int type;
    private OnUseClickListener onUseClickListener;

    public PropsListAdapter(Context context, ArrayList<PropsEntity> props, int type) {
        this.context = context;
        this.props = props;
        this.type = type;
    }

    public void setOnUseClickListener(OnUseClickListener onUseClickListener) {
        this.onUseClickListener = onUseClickListener;
    }

    @Override
    public PropViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PropViewHolder(LayoutInflater.from(context).inflate(R.layout.item_musician_center_goods, parent, false));
    }

    @Override
    public void onBindViewHolder(PropViewHolder holder, int position) {
        holder.bind(props.get(position));
    }

    @Override
    public int getItemCount() {
        return props == null ? 0 : props.size();
    }

    class PropViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final FrescoDraweeView photoView;
        private final TextView nameView;
        private final TextView actionView;
        /**
         * The item last bound to this holder. bind replaces it when the holder is recycled, so
         * clicks act on the row's current prop.
         */
        private PropsEntity entity;

        PropViewHolder(View itemView) {
            super(itemView);
            photoView = (FrescoDraweeView) itemView.findViewById(R.id.photo);
            nameView = (TextView) itemView.findViewById(R.id.name);
            actionView = (TextView) itemView.findViewById(R.id.change);
            itemView.setOnClickListener(this);
            actionView.setOnClickListener(this);
        }

        void bind(PropsEntity entity) {
            this.entity = entity;
            photoView.setImageURI(entity.getGifUrl());
            nameView.setText(entity.getName());
            if (type == 1) {
                // Shop rows show the renew text for an owned prop and the buy text otherwise. Own
                // rows check expiry before the wear state, so an expired prop shows only the
                // expired text even if enable is 1.
                actionView.setText(entity.getOwn() == 1 ? "续费" : "购买");
            } else if (entity.getExpired() == 1) {
                actionView.setText("已过期");
            } else {
                actionView.setText(entity.getEnable() == 1 ? "取消装扮" : "装扮");
            }
        }

        @Override
        public void onClick(View v) {
            // Both the row and the action text reach here. In shop mode either tap opens the
            // details screen, with the prop as a Serializable extra.
            if (type == 1) {
                // The details screen is named, not referenced, so this adapter builds without it.
                context.startActivity(new Intent().setClassName(context, "com.dalvotix.client.myhome.ui.PropsDetailsActivity")
                        .putExtra("entity", entity));
            } else if (v == actionView && entity.getExpired() == 0 && onUseClickListener != null) {
                // The listener gets the adapter position, which is NO_POSITION (-1) if the row is
                // being removed. A row tap in own mode does nothing.
                onUseClickListener.onUseClick(getAdapterPosition());
            }
        }
    }
}
