/*
 * RecyclerView adapter that shows share items as icon-plus-label cells and reports taps through
 * ItemClickListener. It keeps the list it is given rather than a copy, so the owning dialog's
 * later additions show after a notify call. An optional item size resizes each icon when its
 * holder is built.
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

import com.zaltatro.common.share3.ShareItem;
import com.dalvotix.client.R;
import com.dalvotix.client.util.DisplayUtil;

import java.util.ArrayList;

public class ShareItemAdapter extends RecyclerView.Adapter {

    /**
     * Zero or negative means the icon keeps the size from the item layout; a positive value is in
     * dp.
     */
    private int itemSize = -1;
    private ArrayList<ShareItem> items;
    private Context context;
    private ItemClickListener itemClickListener;
    protected LayoutInflater inflater;

    public ShareItemAdapter(Context context, ArrayList<ShareItem> data, ItemClickListener listener) {
        this.items = data;
        this.context = context;
        this.itemClickListener = listener;
        inflater = LayoutInflater.from((context));
    }

    public ShareViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new ShareViewHolder(inflater.inflate(R.layout.common_share_item, null));
    }

    /**
     * Returns this so the call can be chained; holders already built are not resized.
     */
    public ShareItemAdapter setItemSize(int itemSize){
        this.itemSize = itemSize;
        return this;
    }

    /**
     * position must lie within the list, otherwise get throws IndexOutOfBoundsException.
     */
    public void bindItemViewHolder(ShareViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from createItemViewHolder, so the cast holds for this class and any
        // subclass that keeps returning ShareViewHolder.
        bindItemViewHolder((ShareViewHolder) holder, position);
    }

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override public int getItemCount() {
        return items.size();
    }


    public interface ItemClickListener {
        void onItemClick(ShareItem item);
    }

    public class ShareViewHolder extends RecyclerView.ViewHolder {

        private ImageView icon;
        private TextView label;

        private ShareItem item;

        public ShareViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.iv_share);
            label = (TextView) itemView.findViewById(R.id.tv_share);
            // clickListener is a field initializer, which runs before this constructor body, so it
            // is already non-null here.
            itemView.setOnClickListener(clickListener);

            if (itemSize > 0) {
                int size = DisplayUtil.dip2px(context, itemSize);
                // LinearLayout params assume the icon sits directly in a LinearLayout in the item
                // layout. Example: itemSize 50 gives a 50 dp square icon with an 8 dp bottom
                // margin.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
                params.bottomMargin = DisplayUtil.dip2px(context, 8);
                icon.setLayoutParams(params);
            }
        }

        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (itemClickListener != null) {
                    // item is read at click time, so a recycled holder reports whatever it was
                    // last bound to; a tap before any bind passes null.
                    itemClickListener.onItemClick(item);
                }
            }
        };

        public void bind(ShareItem shareItem) {
            this.item = shareItem;
            icon.setImageResource(shareItem.getIconRes());
            label.setText(shareItem.getTitle());
        }
    }
}
