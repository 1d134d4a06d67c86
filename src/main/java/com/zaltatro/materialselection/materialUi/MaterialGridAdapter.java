/*
 * Binds material items to square grid cells: a Glide thumbnail, a duration label for videos, and a
 * select control that shows the item's order number and a cover once selected. Selection state is
 * read from the SelectionChecker, and taps are reported to the MaterialItemListener: a thumbnail
 * tap as an item click, a select tap as a change request limited by the count check and a filter
 * check. If either collaborator is null, a select tap does nothing; with no checker, every cell is
 * drawn as unselected.
 */
package com.zaltatro.materialselection.materialUi;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.materialselection.R;
import com.zaltatro.common.adapter.BaseListAdapter;
import com.zaltatro.common.utils.TimeFormatter;
import com.zaltatro.common.util.ViewHolderHelper;
import com.zaltatro.materialselection.data.MaterialItem;
import com.zaltatro.svcommon.utils.DeviceInfo;
import com.zaltatro.svcommon.utils.KGSvLog;

import java.io.File;
import java.util.List;

/**
 * 素材item的adpater
 */
public class MaterialGridAdapter extends BaseListAdapter<MaterialItem> {

    /**
     * When true, the select control is hidden and only thumbnail taps are reported.
     */
    private boolean hideSelection = false;
    private int itemSize;
    private Context context;
    private MaterialItemListener itemListener;
    private SelectionChecker selectionChecker;

    public MaterialGridAdapter(Context context, List<MaterialItem> items, boolean hideSelection,
                               SelectionChecker manager,
                               MaterialItemListener itemListener) {
        super(items);
        this.context = context;
        this.hideSelection = hideSelection;
        this.itemListener = itemListener;
        // Three cells across, with four 10 dp gaps. Example: a 1080 px screen at density 3 gives
        // 10 dp = 30 px, so (1080 - 120) / 3 = 320 px per side; integer division drops any
        // remainder.
        this.itemSize = (DeviceInfo.getScreenWidth()
                - DeviceInfo.dipToPx(context, 10) * 4) / 3;
        selectionChecker = manager;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        final MaterialItem item = getItem(position);
        // The square size is applied only when a view is inflated; recycled views keep the size
        // they already have.
        if (convertView == null) {
            convertView =
                    LayoutInflater.from(context).inflate(R.layout.sv_album_square_select_photo_item, null);
            ViewGroup.LayoutParams itemImageLayoutParams =
                    ((ImageView) ViewHolderHelper.get(convertView, R.id.image_item_image)).getLayoutParams();
            if (itemImageLayoutParams != null) {
                itemImageLayoutParams.width = this.itemSize;
                itemImageLayoutParams.height = this.itemSize;
            }
        }
        ImageView itemImage = (ImageView) ViewHolderHelper.get(convertView, R.id.image_item_image);
        TextView videoTimeTv = (TextView) ViewHolderHelper.get(convertView, R.id.video_item_time_tv);
        RelativeLayout selectLayout =
                (RelativeLayout) ViewHolderHelper.get(convertView, R.id.image_item_select_container);
        ImageButton imageSelectButton = (ImageButton) ViewHolderHelper.get(convertView, R.id.image_item_select);
        View imageCover = ViewHolderHelper.get(convertView, R.id.image_item_cover);
        TextView selectNumTv = (TextView) ViewHolderHelper.get(convertView, R.id.image_item_select_2);

        // 设置  选中图标以及覆盖图   状态复位
        imageCover.setVisibility(View.GONE);
        // Views are recycled, so the cover and the select icon are reset before this item's state
        // is applied further down.
        imageSelectButton.setImageResource(R.drawable.kg_image_preview_unselected);

        if (item.isVideo()) {
            videoTimeTv.setText(TimeFormatter.format(item.getDuration(), false));
            videoTimeTv.setVisibility(View.VISIBLE);
        } else {
            videoTimeTv.setVisibility(View.GONE);
        }

        // Catching Error, not Exception, covers failures such as OutOfMemoryError during loading;
        // the cell then falls back to the default drawable.
        try {
            if (item != null) {
                Glide.with(context).load(new File(item.getPath())).asBitmap()
                        .placeholder(R.drawable.kg_multi_images_item_default).into(itemImage);
            } else {
                itemImage.setImageResource(R.drawable.kg_multi_images_item_default);
            }
        } catch (Error error) {
            KGSvLog.e("AlbumSquareImagesSelectAdapter",
                    "getView: errMsg=" + error.getMessage());
            error.printStackTrace();
            itemImage.setImageResource(R.drawable.kg_multi_images_item_default);
        }

        if (hideSelection) {
            selectLayout.setVisibility(View.GONE);
        } else {
            selectLayout.setVisibility(View.VISIBLE);
            selectLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemListener != null && selectionChecker != null) {
                        // An unselected item is ignored once canSelectMore is false. A selected
                        // item can always be tapped to deselect. An unselected item must also pass
                        // FilterChecker before the listener is called, and the listener receives
                        // the item's current selected state.
                        if (!selectionChecker.isSelected(item) && !itemListener.canSelectMore()) {
                            return;
                        }

                        if (selectionChecker.isSelected(item)
                                || com.zaltatro.materialselection.FilterChecker.checkFilters(MaterialGridAdapter.this.context,
                                item)) {
                            itemListener.onSelectChanged(selectionChecker.isSelected(item), item);
                        }
                    }
                }
            });
        }

        itemImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemListener != null) {
                    itemListener.onItemClick(position, item);
                }
            }
        });
        // A selected cell shows its order number from getSelectedIndex, plus the cover, and hides
        // the select button. Unselected cells show the reverse.
        if (selectionChecker != null && selectionChecker.isSelected(item)) {
            selectNumTv.setVisibility(View.VISIBLE);
            selectNumTv.setText(String.valueOf(selectionChecker.getSelectedIndex(item)));
            imageCover.setVisibility(View.VISIBLE);
            imageSelectButton.setVisibility(View.INVISIBLE);
        } else {
            selectNumTv.setVisibility(View.INVISIBLE);
            imageSelectButton.setVisibility(View.VISIBLE);
            imageCover.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }


    /**
     * Receives taps from the grid. canSelectMore is asked only before selecting an item that is
     * not yet selected.
     */
    public interface MaterialItemListener {

        void onSelectChanged(boolean isAdd, MaterialItem currentItem);

        void onItemClick(int position, MaterialItem currentItem);

        boolean canSelectMore();
    }

    /**
     * Source of the selection state. The grid keeps none of its own, so each bind asks again.
     */
    public interface SelectionChecker {

        boolean isSelected(MaterialItem item);

        int getSelectedIndex(MaterialItem item);
    }
}
