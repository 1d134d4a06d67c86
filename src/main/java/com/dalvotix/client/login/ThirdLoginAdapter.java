/*
 * Shows third-party login icons in a RecyclerView, one item per drawable resource id, and reports
 * each tap to a registered listener with the tapped id. The list given to the constructor is
 * stored by reference, so later changes to it show only after a notify call.
 */
package com.dalvotix.client.login;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalvotix.client.R;

import java.util.ArrayList;

public class ThirdLoginAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<Integer> iconIds;
    private Context context;

    public interface OnIconClickListener {
        void onIconClick(Integer iconId);
    }

    private OnIconClickListener listener;

    public void setOnIconClickListener(OnIconClickListener listener) {
        this.listener = listener;
    }

    public ThirdLoginAdapter(Context context, ArrayList<Integer> iconIds) {
        this.iconIds = iconIds;
        this.context = context;
    }


    /**
     * Defers to the default, so every item shares one view type and one IconViewHolder layout.
     */
    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_third_login_adapter, parent, false);
        return new IconViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof IconViewHolder) {
            IconViewHolder iconHolder = (IconViewHolder) holder;
            iconHolder.bind(position);
        }
    }

    @Override
    public int getItemCount() {
        return iconIds.size();
    }

    public class IconViewHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;

        public IconViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.head_img);

            // Reads the id at getAdapterPosition when tapped, so the value follows the item's
            // current position; with no listener set, taps do nothing.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onIconClick(iconIds.get(getAdapterPosition()));
                    }
                }
            });
        }

        public void bind(int position) {
            // Positions outside the list leave the recycled image unchanged.
            if (position >= 0 && position < iconIds.size()) {
                iconView.setImageResource(iconIds.get(position));

            }
        }
    }
}
