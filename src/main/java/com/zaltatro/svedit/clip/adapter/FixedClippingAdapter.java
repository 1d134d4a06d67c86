/*
 * Shows video frame bitmaps in a RecyclerView the way ClippingAdapter does, but inflates the
 * fixed-mode frame layout. In bindItem it shows that layout's Space only under the last item.
 * Every position reports view type 1, so all items share one pool of holders.
 */
package com.zaltatro.svedit.clip.adapter;

import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Space;

import com.example.app.R;
import com.zaltatro.common.adapter.BaseRecyclerAdapter;
import com.zaltatro.svcommon.utils.KGSvLog;

public class FixedClippingAdapter extends BaseRecyclerAdapter {

    /**
     * The activity argument is neither stored nor used.
     */
    public FixedClippingAdapter(FragmentActivity activity) {
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder comes from createFrameHolder.
        bindItem((BaseRecyclerAdapter.BaseViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createFrameHolder(parent, viewType);
    }

    @Override
    public int getItemViewType(int position) {
        // Returns 1 for any position; onCreateViewHolder ignores viewType anyway and always builds
        // a FixedFrameViewHolder.
        return 1;
    }

    public BaseRecyclerAdapter.BaseViewHolder<Bitmap> createFrameHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sv_video_fixed_edit_frame_item, parent, false);
        return new FixedFrameViewHolder(view);
    }

    @Override
    public void bindItem(BaseRecyclerAdapter.BaseViewHolder holder, int position) {
        super.bindItem(holder, position);
        KGSvLog.d("SvClippingAdapter", "onBindViewHolder: pos=" + position + " count=" + getItemCount());
        // Both branches set the visibility because holders are recycled. With 10 items, position 9
        // shows the space; when that holder is later reused at position 3, the space must be
        // hidden again.
        Space space = holder.itemView.findViewById(R.id.fx_space);
        if (position == getItemCount() - 1) {
            space.setVisibility(View.VISIBLE);
        } else {
            space.setVisibility(View.GONE);
        }
    }

    public class FixedFrameViewHolder extends BaseRecyclerAdapter.BaseViewHolder<Bitmap> {

        ImageView imageView;

        public FixedFrameViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.fx_sv_edit_frame_igv);
        }

        @Override
        public void bindData(Bitmap data) {
            KGSvLog.d("SvClippingAdapter", "onBindData: data=" + data + " micon=" + imageView);
            imageView.setImageBitmap(data);
        }
    }

}
