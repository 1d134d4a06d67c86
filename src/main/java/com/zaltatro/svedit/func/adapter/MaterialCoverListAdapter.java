/*
 * Shows one cover cell per material item, with a duration label, a thumbnail and a mask over the
 * selected cell. onCreateViewHolder and onBindViewHolder hand off to createItemViewHolder and
 * bindItem, which pass each holder its item and whether its position equals selectedPosition.
 * Items whose source start is 0 load their thumbnail through Glide. Other items decode a frame
 * with ThumbnailUtil and store it in a BitmapMemoryCache whose size is 5% of the maximum heap,
 * until releaseCache clears the cache and drops it.
 */
package com.zaltatro.svedit.func.adapter;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.app.R;
import com.zaltatro.common.adapter.BaseRecyclerAdapter;
import com.zaltatro.svcommon.utils.KGSvLog;
import com.zaltatro.svcommon.utils.BitmapMemoryCache;
import com.zaltatro.svedit.entity.MaterialEditPlayerItem;
import com.zaltatro.svedit.util.ThumbnailUtil;

/**
 * 当前编辑视频的封面列表
 *
 */
public class MaterialCoverListAdapter extends BaseRecyclerAdapter {

    private BitmapMemoryCache bitmapCache;
    private final int cacheSize;

    /**
     * Defaults to 0, so the first cell shows the mask before setSelectedPosition is ever called.
     */
    private int selectedPosition;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((BaseRecyclerAdapter.BaseViewHolder<MaterialEditPlayerItem>) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,int position) {
        return createItemViewHolder(parent, position);
    }

    public MaterialCoverListAdapter() {
        long availableMemory = Runtime.getRuntime().maxMemory();
        // Example: a 256 MB max heap gives 268435456 * 0.05 = 13421772, which the log shows as 12
        // because integer division drops the fraction.
        cacheSize = (int) (availableMemory * 0.05f);
        KGSvLog.d("MaterialCoverListAdapter", "MaterialCoverListAdapter: availableMemory=" + (availableMemory / 1024 / 1024) + " memoryCacheSize=" + (cacheSize / 1024 / 1024));
        bitmapCache = new BitmapMemoryCache(cacheSize);
    }

    public BaseRecyclerAdapter.BaseViewHolder<MaterialEditPlayerItem> createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dk_edit_player_material_item, parent, false);
        return new MaterialCoverViewHolder(view);
    }

    @Override
    public void bindItem(BaseRecyclerAdapter.BaseViewHolder viewHolder, int position) {
        super.bindItem(viewHolder, position);
        MaterialCoverViewHolder holder = (MaterialCoverViewHolder) viewHolder;
        // getItem returns an untyped value, so it is cast to MaterialEditPlayerItem, and the
        // selection flag is worked out again on every bind.
        holder.bindItem((MaterialEditPlayerItem) getItem(position), position == selectedPosition);
    }

    public void setSelectedPosition(int selectedPosition){
        this.selectedPosition = selectedPosition;
        // A full rebind is used so the cell losing the selection hides its mask and the new one
        // shows it.
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void releaseCache() {
        if (bitmapCache != null) {
            bitmapCache.clear();
            // Clearing the reference makes a second call only log.
            bitmapCache = null;
        }
        KGSvLog.d("MaterialCoverListAdapter", "onDestroy: ");

    }


    /**
     * Holds the cover, duration and mask views of one cell; binding goes through bindItem(item,
     * isSelect) rather than bindData.
     */
    class MaterialCoverViewHolder extends BaseRecyclerAdapter.BaseViewHolder<MaterialEditPlayerItem> {

        private ImageView coverImage;
        private TextView durationText;
        private View grayMaskView;
        private View maskView;


        MaterialCoverViewHolder(View itemView) {
            super(itemView);
            coverImage = itemView.findViewById(R.id.ivMaterialCover);
            durationText = itemView.findViewById(R.id.tv_duration);
            grayMaskView = itemView.findViewById(R.id.gay_mask_view);
            maskView = itemView.findViewById(R.id.mask_view);
        }

        public void bindItem(MaterialEditPlayerItem item, boolean isSelect) {
            // Example: a duration of 12345 gives 123.45, rounded to 123, divided to 12.3, shown as
            // "12.3s".
            float duration = Math.round(item.getDuration() / 100f) / 10f; // 保留1位精度
            durationText.setText(duration + "s");

            // 显示视频缩略图
            if (item.getSourceStart() == 0) {
                // A thumb time of 0 loads from the path through Glide and does not touch
                // bitmapCache.
                Glide.with(coverImage.getContext()).load(item.getPath()).asBitmap().into(coverImage);
            } else {
                String path = item.getPath();
                // Example key: a path p at source start 1500 becomes "p_1500", so the same video
                // at another start gets its own entry.
                String cacheKey = path + "_" + item.getSourceStart();
                // Entries are keyed by path and thumb time together.
                if (bitmapCache != null && bitmapCache.get(cacheKey) != null) {
                    coverImage.setImageBitmap(bitmapCache.get(cacheKey));
                } else {
                    // The frame at getThumbTime is decoded on the binding thread, then cached
                    // under the path and thumb time.
                    Bitmap bitmap = ThumbnailUtil.getVideoThumbnail(path, 3, item.getSourceStart());
                    bitmapCache.put(cacheKey, bitmap);
                    coverImage.setImageBitmap(bitmap);
                }
            }

            // Holders are recycled, so the mask is set both ways on every bind.
            if (isSelect) {
                maskView.setVisibility(View.VISIBLE);
            } else {
                maskView.setVisibility(View.GONE);
            }
        }

        /**
         * Left empty because all binding goes through bindItem(item, isSelect).
         */
        @Override
        public void bindData(MaterialEditPlayerItem item) {
        }
    }

}
