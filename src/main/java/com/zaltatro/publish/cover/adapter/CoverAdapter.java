/*
 * Binds the cover thumbnails in a RecyclerView, one Bitmap per item, and shows a mask view over
 * the item whose position equals the selected position. The RecyclerView callbacks forward to
 * createItemHolder and bindItem; the activity changes the selection with setSelectedPosition and
 * then refreshes the list.
 */
package com.zaltatro.publish.cover.adapter;

import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.example.app.R;
import com.zaltatro.SvEnvInnerManager;
import com.zaltatro.common.adapter.BaseRecyclerAdapter;
import com.zaltatro.svcommon.utils.DeviceInfo;
import com.zaltatro.svcommon.utils.KGSvLog;

public class CoverAdapter extends BaseRecyclerAdapter {
    /**
     * Defaults to 0, so the first thumbnail is marked until the user taps another.
     */
    private int selectedPosition;
    private final int itemWidth = DeviceInfo.dipToPx(SvEnvInnerManager.getInstance().getContext(), 75.0F);
    private final int itemHeight = DeviceInfo.dipToPx(SvEnvInnerManager.getInstance().getContext(), 50.0F);

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((BaseRecyclerAdapter.BaseViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    public CoverAdapter(FragmentActivity activity) {
    }

    public class CoverViewHolder extends BaseRecyclerAdapter.BaseViewHolder<Bitmap> {

        ImageView coverImage;
        View maskView;

        public CoverViewHolder(View itemView) {
            super(itemView);
            // The thumbnail view is looked up by the id playerview inside the item layout.
            coverImage = (ImageView) itemView.findViewById(R.id.playerview);
            maskView = itemView.findViewById(R.id.mask_view);
        }

        /**
         * blankItem is true only for the selected position; for every other item the mask is set
         * to GONE, so a recycled view does not keep a mask from an earlier binding.
         */
        public void bindData(Bitmap data, boolean blankItem) {
            KGSvLog.d(CoverAdapter.class.getSimpleName(), "onBindData: data=" + data + " micon=" + coverImage);
            coverImage.setImageBitmap(data);
            maskView.setVisibility(blankItem ? View.VISIBLE : View.GONE);
        }

        @Override
        public void bindData(Bitmap data) {

        }

    }

    public BaseRecyclerAdapter.BaseViewHolder<Bitmap> createItemHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sv_video_cover_item, parent, false);
        return new CoverViewHolder(view);
    }

    @Override
    public void bindItem(BaseRecyclerAdapter.BaseViewHolder holder, int position) {
        super.bindItem(holder, position);
        CoverViewHolder vh = (CoverViewHolder) holder;
        // The cast assumes every holder came from createItemHolder, and the item at this position
        // is read as a Bitmap.
        vh.bindData((Bitmap) getItem(position), position == selectedPosition);
        KGSvLog.d(CoverAdapter.class.getSimpleName(), "onBindViewHolder: pos=" + position + " count=" + getItemCount());
    }

    /**
     * Only stores the index; the caller must notify the adapter so the mask is redrawn.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }
}
