/*
 * Shows up to five of a user's song lists in a RecyclerView, or a single add cell when there are
 * none. getItemCount clamps the row count, getItemViewType picks the add layout only when the list
 * is empty or null, and createItemViewHolder inflates the matching holder. Both holders report
 * debounced taps through the listener set by setListener; while that listener is null, taps do
 * nothing.
 */
package com.dalvotix.client.myhome.visitor.adapter;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalratia.wsing.template.common.adapter.TempletBaseVH2;
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter3;
import com.zaltatro.common.skin.SkinManager;
import com.dalvotix.client.R;
import com.dalvotix.client.dj.entity.DJSongList;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.widget.FrescoDraweeView;
import com.jalratia.wsing.base.contract.PathInfo;

import java.util.ArrayList;

public class MyHomeSongListAdapter extends TempletRecyclerViewAdapter3 {

    /**
     * View type for the empty-list add cell; getItemViewType returns the literals 0 and 1, so
     * these two values must stay equal to them.
     */
    private final int viewTypeAdd = 0;
    private final int viewTypeItem = 1;

    private OnSongListClickListener clickListener;


    /**
     * Delegates to createItemViewHolder, so the view type alone decides which layout and holder
     * are built.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public void setListener(OnSongListClickListener clickListener) {
        this.clickListener = clickListener;
    }



    public MyHomeSongListAdapter(PathInfo pathInfo, ArrayList data) {
        super(pathInfo, data);

    }

    @Override
    public int getItemViewType(int position) {
        // The type depends on the whole list, not the position: an empty or null list gives the
        // add cell and any data gives song list rows, so the add cell never appears next to real
        // lists.
        return data == null || data.size() <= 0 ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        // Clamps the base count: 0 lists become 1 row so the add cell can show, and 8 lists become
        // 5 rows, so only the first five are ever bound.
        int count = super.getItemCount();
        if (count == 0) {
            count = 1;
        } else if (count > 5) {
            count = 5;
        }
        return count;
    }

    @Override
    public Object getItem(int itemPosition) {
        // Positions past the data, such as the add cell's position 0 when the list is empty,
        // return null instead of reading the list.
        if (data != null && itemPosition < data.size()) {
            return super.getItem(itemPosition);
        }
        return null;
    }

    public TempletBaseVH2 createItemViewHolder(ViewGroup parent, int viewType) {
        if (viewType == viewTypeAdd) {
            return new AddVH(inflate2(R.layout.adapter_home_mysonglist_add, parent, false), pathInfo);
        } else {
            return new VH(inflate2(R.layout.adapter_item_mysonglist, parent, false), pathInfo);
        }
    }

    public interface OnSongListClickListener {
        void onAddClick();

        void onSongListClick(DJSongList entity);
    }

    /**
     * Row for one song list; data is the bound DJSongList that the click handler passes to
     * onSongListClick.
     */
    private class VH extends TempletBaseVH2<DJSongList> {

        private FrescoDraweeView iconView;
        private TextView nameText;
        private TextView countText;

        public VH(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);
        }

        @Override protected void initViews(View v) {
            iconView = (FrescoDraweeView) v.findViewById(R.id.songlist_icon);
            nameText = (TextView) v.findViewById(R.id.songlist_name);
            countText = (TextView) v.findViewById(R.id.songs_count);
        }

        @Override
        protected void setupListeners() {
            itemView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    if (clickListener != null) {
                        clickListener.onSongListClick(data);
                    }
                }
            });
        }

        @Override
        protected void bindView(int position) {
            // The count is followed by a space and the unit character, e.g. 12 becomes "12 首".
            countText.setText(data.getSongCount() + " 首");

            // Lists with status -1 are drawn at 30% opacity; the else branch restores full opacity
            // because a recycled holder keeps its previous alpha.
            if (data.getStatus() == -1) {
                itemView.setAlpha(0.3f);
            } else {
                itemView.setAlpha(1f);
            }

            // With no photo URL, a bundled placeholder drawable is shown instead.
            if (data != null && !TextUtils.isEmpty(data.getPhotoUrl())) {
                iconView.setImageURI(data.getPhotoUrl());
            } else {
                iconView.setImageResId(R.drawable.songlist_no_pic);
            }
            nameText.setText(data.getName());
        }
    }


    /**
     * Add cell with no bound data, so bindView does nothing and all setup happens once in
     * initViews.
     */
    private class AddVH extends TempletBaseVH2 {

        private View iconView;

        public AddVH(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);
        }

        @Override protected void initViews(View v) {
            iconView = v.findViewById(R.id.songlist_icon);
            // SRC_ATOP keeps the background's shape and paints it in the skin color c4.
            iconView.getBackground().setColorFilter(
                    new PorterDuffColorFilter(SkinManager.getInstance()
                    .getInteger(R.color.b_color_c4),
                    PorterDuff.Mode.SRC_ATOP));
        }

        @Override
        protected void setupListeners() {
            itemView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    if (clickListener != null) {
                        clickListener.onAddClick();
                    }
                }
            });
        }

        @Override protected void bindView(int position) {

        }
    }
}
