/*
 * Renders the row of edit function buttons, each one an equal share of the screen width, showing
 * the entity's name and icon. bindItem defers to the base class, and bindData lays out each cell.
 * Every cell is first reset to enabled and fully opaque. A type 2 entry is then disabled and
 * dimmed unless the session's material list holds at least one non-null video item.
 */
package com.zaltatro.svedit.func.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.app.R;
import com.zaltatro.api.session.SvEditSessionManager;
import com.zaltatro.common.adapter.BaseRecyclerAdapter;
import com.zaltatro.svcommon.utils.DeviceInfo;
import com.zaltatro.svedit.entity.MaterialEditPlayerItem;
import com.zaltatro.svedit.entity.VideoFuncEntity;

import java.util.ArrayList;

/**
 * 视频编辑功能按钮适配器
 *
 */
public class VideoFuncAdapter extends BaseRecyclerAdapter {

    private int selectedPosition = -1;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((BaseRecyclerAdapter.BaseViewHolder<VideoFuncEntity>) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,int position) {
        return createItemViewHolder(parent, position);
    }

    public BaseRecyclerAdapter.BaseViewHolder<VideoFuncEntity> createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sv_video_edit_fun_item, parent, false);
        return new VideoFuncViewHolder(view);
    }

    @Override
    public void bindItem(BaseRecyclerAdapter.BaseViewHolder viewHolder, int position) {
        super.bindItem(viewHolder, position);
    }

    class VideoFuncViewHolder extends BaseRecyclerAdapter.BaseViewHolder<VideoFuncEntity> {

        public TextView name;
        public ImageView icon;

        public VideoFuncViewHolder(View itemView) {
            super(itemView);

            icon = itemView.findViewById(R.id.sv_video_eidt_option_icon);
            name = itemView.findViewById(R.id.sv_video_eidt_option_name);
        }

        @Override
        public void bindData(VideoFuncEntity entity) {
            // Integer division: a 1080 px screen with 4 items gives 270 px each, and with 7 items
            // gives 154, leaving 2 px unused.
            int itemWidth = DeviceInfo.getScreenWidth() / VideoFuncAdapter.this.getItemCount();
            // Changes the width on the cell's existing layout params in place, so the cell takes
            // the new width without new params being set.
            itemView.getLayoutParams().width = itemWidth;

            name.setText(entity.name);
            icon.setImageResource(entity.iconRes);

            // Recycled holders may carry the disabled, dimmed state from an earlier type 2 entry,
            // so each bind starts from enabled and opaque.
            itemView.setEnabled(true);
            itemView.setAlpha(1.0f);

            // type 2 is only enabled when at least one material qualifies
            if (entity.type == 2) {
                // Becomes true on the first non-null item that reports isVideo, and the loop then
                // stops.
                boolean reverse = false;
                ArrayList<MaterialEditPlayerItem> materialList = SvEditSessionManager.getInstance().getMaterialList();

                // A null or empty list leaves the flag false, so the button is disabled at 0.3
                // alpha.
                if (materialList != null && materialList.size() > 0) {
                    for (int i = 0; i < materialList.size(); i++) {
                        MaterialEditPlayerItem item = materialList.get(i);

                        if (item != null && item.isVideo() == true) {
                            reverse = true;
                            break;
                        }
                    }
                }

                itemView.setEnabled(reverse);
                itemView.setAlpha(reverse ? 1.0f : 0.3f);
            }
        }
    }

}
