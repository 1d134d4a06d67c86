/*
 * Shows share channels as RecyclerView rows and reports taps back through a single listener. The
 * adapter keeps the list it is given and inflates common_share_item for each row. It binds each
 * row's icon and label from a ShareItem. The inner view holder reads the adapter's listener,
 * context and icon size. A size set with setIconSize only affects holders created after the call,
 * because the holder constructor applies it once.
 */
package com.zaltatro.common.share.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.common.share.model.ShareItem;
import com.dalvotix.client.R;
import com.dalvotix.client.util.DisplayUtil;

import java.util.ArrayList;

public class ShareAdapter extends RecyclerView.Adapter<ShareAdapter.ShareViewHolder> {

    /**
     * Held by reference, so later changes the caller makes to this list change what getItemCount
     * and binding see.
     */
    private ArrayList<ShareItem> items;
    /**
     * Icon edge length in dp; -1, or any value of 0 or less, leaves the layout's own icon size
     * untouched.
     */
    private int iconSize=-1;

    public interface OnShareItemListener {
        void onItemClick(ShareItem item);
    }

    private OnShareItemListener listener;
    private Context context;
    protected LayoutInflater inflater;

    @Override
    public void onBindViewHolder(ShareViewHolder holder, int position) {
        bindShareViewHolder(holder, position);
    }

    @Override
    public ShareViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createShareViewHolder(parent, viewType);
    }

    /**
     * The LayoutInflater is taken from the given context once and reused for every row.
     */
    public ShareAdapter(final Context context, ArrayList<ShareItem> shareItems, OnShareItemListener listener) {
        this.items = shareItems;
        this.context = context;
        this.listener = listener;
        this.inflater = LayoutInflater.from(context);
    }

    public ShareViewHolder createShareViewHolder(ViewGroup parent, int viewType) {
        // The inflated layout must contain views with ids iv_share and tv_share, which the holder
        // constructor looks up.
        View view = inflater.inflate(R.layout.common_share_item, null);
        return new ShareViewHolder(view);
    }

    public ShareAdapter setIconSize(int size) {
        this.iconSize = size;
        return this;
    }

    public void bindShareViewHolder(ShareViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ShareViewHolder extends RecyclerView.ViewHolder {

        private ImageView icon;
        private TextView label;
        private ShareItem item;

        /**
         * One listener per holder, reading the holder's current item at tap time so it follows
         * rebinds; a null adapter listener makes taps do nothing.
         */
        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(item);
                }
            }
        };

        public ShareViewHolder(View itemView) {
            super(itemView);

            icon = (ImageView) itemView.findViewById(R.id.iv_share);
            label = (TextView) itemView.findViewById(R.id.tv_share);
            itemView.setOnClickListener(clickListener);
            // Example: after setIconSize(40), the icon gets square params with each side
            // dip2px(context, 40) pixels and a bottom margin of dip2px(context, 8).
            if(iconSize > 0){
                int px = DisplayUtil.dip2px (context,iconSize);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams (px,px);
                params.bottomMargin = DisplayUtil.dip2px (context,8.0f);
                icon.setLayoutParams (params);
            }
        }


        public void bind(ShareItem shareItem) {
            // Stored so the click listener reports the item this row currently shows.
            this.item = shareItem;

            icon.setImageResource(shareItem.getIconResId());
            label.setText(shareItem.getName());


        }
    }

}
