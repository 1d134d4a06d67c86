/*
 * A RecyclerView adapter that lays out function items side by side, each an equal share of the
 * screen width, and shows the selected icon on the item whose type matches the stored selection.
 * RecyclerView calls onCreateViewHolder, which inflates the shared item layout into a holder.
 * onBindViewHolder goes through bindItem, which casts the list entry at that position to
 * VideoFuncEntity and passes it to the holder's bindData. setSelectedType only stores the value,
 * and rows show it the next time they are bound.
 */
package com.zaltatro.svedit.splitscreen.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.app.R;
import com.zaltatro.common.adapter.BaseRecyclerAdapter;
import com.zaltatro.svcommon.utils.DeviceInfo;
import com.zaltatro.svedit.entity.VideoFuncEntity;

public class SplitScreenFuncAdapter extends BaseRecyclerAdapter {
    private Context context;
    /**
     * Compared with each entity's type in bindData; it starts at -1, so an entity whose type is -1
     * draws as selected.
     */
    private int selectedType=-1;

    public SplitScreenFuncAdapter(Context context) {
        this.context = context;
    }

    /**
     * Does not redraw anything; the caller must notify the adapter before visible rows change.
     */
    public void setSelectedType(int type){
        this.selectedType=type;
    }

    public BaseRecyclerAdapter.BaseViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.sv_video_edit_fun_item, parent, false);
        return new SplitScreenFuncViewHolder(rootView);
    }

    class SplitScreenFuncViewHolder extends BaseRecyclerAdapter.BaseViewHolder<VideoFuncEntity> {
        public ImageView icon;
        public TextView nameText;

        public SplitScreenFuncViewHolder(View itemView) {
            super(itemView);
            icon=itemView.findViewById(R.id.sv_video_eidt_option_icon);
            nameText=itemView.findViewById(R.id.sv_video_eidt_option_name);
        }

        @Override
        public void bindData(VideoFuncEntity wrapper) {
            // Items share the screen width evenly
            int width= DeviceInfo.getScreenWidth()/getItemCount();
            // Sets the width in the layout params directly during bind; for example a 1080 px
            // screen with 4 items gives 270 px each, and integer division drops any remainder.
            itemView.getLayoutParams().width=width;
            nameText.setText(wrapper.name);
            if (wrapper.type == selectedType) {
                icon.setImageResource(wrapper.iconSelectedRes);
            } else {
                icon.setImageResource(wrapper.iconRes);
            }
        }
    }

    @Override
    public void bindItem(BaseRecyclerAdapter.BaseViewHolder holder, int position) {
        super.bindItem(holder, position);
        // Every entry in dataList must be a VideoFuncEntity, or this cast throws
        // ClassCastException.
        holder.bindData((VideoFuncEntity) dataList.get(position));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((BaseRecyclerAdapter.BaseViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }
}
