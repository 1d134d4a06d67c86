/*
 * Shows video filters in a RecyclerView with one selectable item, each row showing a thumbnail, a
 * name and a check icon. The selection is the single selectedIndex field, compared against each
 * holder's viewType when binding. A row click stores its viewType there, rebinds every row through
 * notifyDataSetChanged and hands the clicked VideoFilter to the adapter's listener inside an
 * ItemHolder.
 */
package com.dalvotix.client.vlog.eidtvideo;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.ItemHolder;
import com.jalratia.wsing.template.common.adapter.TempletBaseVH2;
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter3;
import com.dalvotix.client.R;
import com.dalvotix.client.widget.FrescoDraweeView;

import java.util.ArrayList;

public class FilterAdapter extends TempletRecyclerViewAdapter3 {
    private int selectedIndex = 0;

    public FilterAdapter(PathInfo path, ArrayList items) {
        super(path, items);
    }

    /**
     * Setting the index rebinds every row, so the old selection hides its icon and the new one
     * shows it.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    public int getSelectedIndex() {
        return this.selectedIndex;
    }

    public TempletBaseVH2 createItemHolder(ViewGroup viewGroup, int i) {
        // The adapter itself is given to the holder as its PathInfo.
        return new VH(inflate2(R.layout.item_video_filter, viewGroup, false), this);
    }

    public class VH extends TempletBaseVH2<VideoFilter> {
        private FrescoDraweeView picView;
        private ImageView selectIcon;
        private TextView nameView;

        public VH(View view, PathInfo pathInfo) {
            super(view, pathInfo);
        }

        @Override
        protected void initViews(View view) {
            this.picView = (FrescoDraweeView) view.findViewById(R.id.pic);
            this.selectIcon = (ImageView) view.findViewById(R.id.iv_select);
            this.nameView = (TextView) view.findViewById(R.id.name);
        }

        @Override
        protected void setupListeners() {
            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // This holder's viewType becomes the selection; bindView shows the icon only
                    // on rows whose viewType matches it.
                    FilterAdapter.this.selectedIndex = VH.this.viewType;
                    VH.this.selectIcon.setVisibility(View.VISIBLE);
                    // The full rebind is what clears the icon on the previously selected row,
                    // since the line above only shows this row's icon at once.
                    FilterAdapter.this.notifyDataSetChanged();
                    if (FilterAdapter.this.listener != null) {
                        ItemHolder itemHolder = new ItemHolder();
                        itemHolder.setData(VH.this.data);
                        FilterAdapter.this.listener.itemCallBack(itemHolder);
                    }
                }
            });
        }

        @Override
        protected void bindView(int i) {
            // Filters with no image URL show the bundled placeholder drawable instead.
            if (TextUtils.isEmpty(((VideoFilter) this.data).getImg())) {
                this.picView.setImageResId(R.drawable.wu);
            } else {
                this.picView.setImageURI(((VideoFilter) this.data).getImg());
            }

            if (FilterAdapter.this.selectedIndex == this.viewType) {
                this.selectIcon.setVisibility(View.VISIBLE);
            } else {
                this.selectIcon.setVisibility(View.GONE);
            }
            nameView.setText(((VideoFilter) this.data).getName());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
       return createItemHolder(parent,viewType);
    }
}
