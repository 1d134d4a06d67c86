/*
 * Binds selected materials to preview rows; each row shows a rounded thumbnail, a delete button
 * and, for videos, a duration label. Taps are forwarded to an optional MediaSelectListener: delete
 * as onSelectMediaPreviewDelete with true, and thumbnail taps as onSelectMediaPreviewSelect.
 */
package com.zaltatro.materialselection.materialUi;

import android.content.Context;
import android.view.View;

import com.example.app.R;
import com.zaltatro.common.utils.TimeFormatter;
import com.zaltatro.materialselection.data.MaterialItem;

public class MediaItemAdapter extends BaseRecyclerAdapter<MaterialItem> {
    private MediaSelectListener listener;
    public MediaItemAdapter(Context context, int layout) {
        super(context,layout);

    }

    @Override
    public void fillItem(final CommonViewHolder holder, final MaterialItem item) {
        holder.setImageUrl(R.id.image_video_select_iv,item.getPath());
        holder.findView(R.id.image_video_delete_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener!=null){
                    listener.onSelectMediaPreviewDelete(true,item);
                }
            }
        });
        holder.findView(R.id.image_video_select_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener!=null){
                    // The position is read at click time, so it follows rows that moved after
                    // binding; it can be RecyclerView.NO_POSITION while a removal is pending.
                    listener.onSelectMediaPreviewSelect(item,holder.getAdapterPosition());
                }
            }
        });
        if (item.isVideo()) {
            holder.setVisible(R.id.video_time_tv,true);
            // The duration is formatted by TimeFormatter with false as its second argument, then
            // given an s suffix.
            holder.setText2(R.id.video_time_tv,TimeFormatter.format(item.getDuration(), false)+"s");
        } else {
            // Holders are reused, so the label must be hidden explicitly, or a video row's
            // duration would stay on an image row.
            holder.setVisible(R.id.video_time_tv,false);
        }

    }

    public  interface MediaSelectListener{
        void onSelectMediaPreviewDelete(boolean isSelected,MaterialItem item);

        void onSelectMediaPreviewSelect(MaterialItem item,int position);

    }

    public void setListener(MediaSelectListener listener) {
        this.listener = listener;
    }


}
