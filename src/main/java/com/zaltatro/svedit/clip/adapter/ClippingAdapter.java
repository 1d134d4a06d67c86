/*
 * Shows video frame bitmaps as a RecyclerView strip. onCreateViewHolder inflates one frame layout
 * into a FrameViewHolder, and onBindViewHolder passes each holder to bindItem, which runs
 * BaseRecyclerAdapter's binding and then logs the position; the holder's bindData puts a Bitmap
 * into its ImageView.
 */
package com.zaltatro.svedit.clip.adapter;

import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.example.app.R;
import com.zaltatro.common.adapter.BaseRecyclerAdapter;
import com.zaltatro.svcommon.utils.KGSvLog;

public class ClippingAdapter extends BaseRecyclerAdapter {

    /**
     * The activity argument is neither stored nor used.
     */
    public ClippingAdapter(FragmentActivity activity) {
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns a FrameViewHolder, which is
        // a BaseViewHolder subclass.
        bindItem((BaseRecyclerAdapter.BaseViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createFrameHolder(parent, viewType);
    }

    public BaseRecyclerAdapter.BaseViewHolder<Bitmap> createFrameHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sv_video_edit_frame_item, parent, false);
        return new FrameViewHolder(view);
    }

    @Override
    public void bindItem(BaseRecyclerAdapter.BaseViewHolder holder, int position) {
        super.bindItem(holder, position);
        KGSvLog.d("SvClippingAdapter", "onBindViewHolder: pos=" + position + " count=" + getItemCount());
    }

    public class FrameViewHolder extends BaseRecyclerAdapter.BaseViewHolder<Bitmap> {

        ImageView imageView;

        public FrameViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.fx_sv_edit_frame_igv);
        }

        @Override
        public void bindData(Bitmap data) {
            KGSvLog.d("SvClippingAdapter", "onBindData: data=" + data + " micon=" + imageView);
            // A null bitmap leaves the ImageView empty, so a recycled holder does not keep showing
            // the frame it was bound to before.
            imageView.setImageBitmap(data);
        }
    }

}
