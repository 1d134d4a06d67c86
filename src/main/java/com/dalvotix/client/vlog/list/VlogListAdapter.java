/*
 * Adapter for vlog grid cells, each inflated from item_vlog_in_list and bound to a VlogEntity. A
 * cell shows the cover, the formatted like count, the title and a review-status tag, and it
 * chooses the cover's scale type from a "WxH" size string. A tap first calls the optional
 * OnVlogClickListener and then opens the vlog player with the pid, the whole data list and the
 * adapter's list type and source, which the fragments set at construction.
 */
package com.dalvotix.client.vlog.list;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.TempletBaseVH2;
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter3;
import com.facebook.drawee.drawable.ScalingUtils;
import com.zaltatro.common.skin.SkinManager;
import com.dalvotix.client.R;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.vlog.VlogEntity;
import com.dalvotix.client.widget.FrescoDraweeView;

import java.util.ArrayList;

public class VlogListAdapter extends TempletRecyclerViewAdapter3 {

    private OnVlogClickListener clickListener;
    /**
     * Passed to the player on tap; the fragments here use 1 for published works and 2 for
     * collected vlogs.
     */
    private int listType = 0;
    /**
     * Vlog type supplied by the fragment, -1 when the list is not filtered; it is also passed to
     * the player.
     */
    private int source = -1;

    /**
     * The first source is the PathInfo handed to the base adapter, and source1 is the int stored
     * through setSource.
     */
    public VlogListAdapter(PathInfo source, ArrayList<VlogEntity> data, int listType, int
            source1) {
        super(source, data);
        this.listType = listType;
        setSource(source1);
    }

    public VlogListAdapter setListener(OnVlogClickListener listener) {
        clickListener = listener;
        return this;
    }

    public void setSource(int source) {
        this.source = source;
    }


    /**
     * The adapter itself is given to the holder as its PathInfo.
     */
    public TempletBaseVH2 createVlogViewHolder(ViewGroup parent, int viewType) {
        View v = inflate2(R.layout.item_vlog_in_list, parent, false);
        return new VlogListAdapter.VH(v, this);
    }



    /**
     * Every view type gets the same vlog holder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder( ViewGroup parent, int viewType) {return
            createVlogViewHolder(parent, viewType);
    }

    public class VH extends TempletBaseVH2<VlogEntity> {

        private FrescoDraweeView coverView;
        private TextView likeView;
        private TextView nameView;
        private TextView tagView;

        public VH(View itemView, PathInfo source) {
            super(itemView, source);
        }

        @Override
        protected void initViews(View rootView) {
            coverView =  rootView.findViewById(R.id.cover_view);
            tagView = rootView.findViewById(R.id.tagTv);
            likeView = rootView.findViewById(R.id.likeTv);
            nameView = rootView.findViewById(R.id.nameTv);
        }

        @Override
        protected void setupListeners() {
            itemView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    // Taps on a holder with no bound entity are ignored.
                    if (data == null) {
                        return;
                    }
                    if (clickListener != null) {
                        clickListener.onVlogClick(data);
                    }

                    // The listener has already run at this point, so statistics are reported
                    // before navigation to the player.
                    ActivityUtils.toVlogPlayActivity(VH.this, data.getPid(), VlogListAdapter.this.data, viewType, VlogListAdapter.this.listType, VlogListAdapter.this.source);

                }
            });
        }

        @Override
        protected void bindView(int i) {
            // Defaults of 1x1 give a ratio of 1.0 and fit-center scaling when the size cannot be
            // parsed. If width parses but height fails, width is reset to 1 and height stays 1. A
            // parsed width of 0 makes the float ratio infinite, which selects center-crop.
            int width = 1;
            int height = 1;
            // Expects a lowercase "x" separator. Example: "720x1280" gives width 720 and height
            // 1280, while a string without "x" leaves the 1x1 defaults.
            String[] size = data.getSize().split("x");
            if (size.length >= 2) {
                try {
                    width = Integer.parseInt(size[0].trim());
                    height = Integer.parseInt(size[1].trim());
                } catch (Exception e) {
                    e.printStackTrace();
                    width = 1;
                }
            }
            com.facebook.drawee.generic.GenericDraweeHierarchy hierarchy = coverView.getHierarchy();
            // tall covers use a different scale type
            if (((float) height / width) > 1.25f) {
                hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
            } else {
                hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
            }
            coverView.setImageURI(data.getCover_url());
            likeView.setText(ToolUtils.getFormatNumber(data.getLikes()));
            nameView.setText(data.getTitle());
            tagView.setVisibility(View.VISIBLE);
            // Holders are recycled, so the icon is cleared first; otherwise a previous item's icon
            // could remain on a cell whose status has none.
            tagView.setCompoundDrawables(null,null,null,null);
            Drawable drawable = SkinManager.getInstance()
                    .getDrawable(R.drawable.tips_err_6990);
            // setCompoundDrawables uses the drawable's own bounds, so they are set to its minimum
            // size before it is attached.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            // Status 0 shows "under review" without an icon. Statuses -1, 2 and 3 show the error
            // icon with "review failed", "deleted" and "taken down". Any other status hides the
            // tag.
            switch (data.getStatus()){
                case 0:
                    tagView.setText("审核中");
                    break;
                case -1:
                    tagView.setCompoundDrawables(drawable,null,null,null);
                    tagView.setText("审核不通过");
                    break;
                case 2:
                    tagView.setCompoundDrawables(drawable,null,null,null);
                    tagView.setText("已删除");
                    break;
                case 3:
                    tagView.setCompoundDrawables(drawable,null,null,null);
                    tagView.setText("已下架");
                    break;
                default:
                    tagView.setVisibility(View.GONE);
                    break;
            }
        }
    }

    public interface OnVlogClickListener {
        void onVlogClick(VlogEntity vlog);
    }
}
