/*
 * Drives a RecyclerView grid for picking images: position 0 is a camera tile and each later
 * position p shows images.get(p - 1). Selection is kept both as each ImageItem's selected flag and
 * in selectedImages, seeded from the paths held by ImagePathStore through restoreSelection or
 * syncSelection. Tapping a cell's select icon goes to single- or multi-choice handling, and
 * multi-choice is capped by AlbumLimit.maxSelectable through selectCount. Tapping the cell itself
 * either returns one path to the activity's toFinish or opens ChoiceImageDetailsActivity. The
 * camera listener must be set before the camera holder is created, because only its constructor
 * reads it.
 */
package com.dalvotix.client.find.release.album.picker;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.R;
import com.dalvotix.client.find.release.album.ChoiceImageDetailsActivity;
import com.dalvotix.client.find.release.album.ImageGridChoiceActivity;
import com.dalvotix.client.util.GsonUtil;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.FrescoDraweeView;

import java.util.ArrayList;
import java.util.List;

public class ImageGridAdapter extends RecyclerView.Adapter<ImageGridAdapter.ItemHolder> {
    final String logTag = "ImageGridAdapter";
    public ArrayList<ImageItem> selectedImages = new ArrayList<ImageItem>();
    private boolean multiSelect = true;
    /**
     * The constructor replaces this with the caller's own list, so updateImages clears and refills
     * that same list object.
     */
    List<ImageItem> images = new ArrayList<>();
    private ImageGridChoiceActivity activity;
    private View.OnClickListener cameraListener;
    private View.OnClickListener finishListener;
    /**
     * Running total checked against the multi-choice limit; restoreSelection and syncSelection
     * reset it to selectedImages.size(), and otherwise only onMultiChoiceClick changes it.
     */
    private int selectCount = 0;
    /**
     * View type for position 0; every other position uses typeImage.
     */
    private final int typeCamera = 0;
    private final int typeImage = 1;

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Selection is restored straight away, so items whose paths are already stored start out
     * marked.
     */
    public ImageGridAdapter(final ImageGridChoiceActivity activity, List<ImageItem> files, boolean multiSelect) {
        this.multiSelect = multiSelect;
        this.activity = activity;
        this.images = files;
        restoreSelection();
    }

    /**
     * Only whether this is non-null matters: the image click checks it before finishing through
     * the activity, and the listener itself is never called here.
     */
    public void setFinishListener(View.OnClickListener finishListener) {
        this.finishListener = finishListener;
    }

    /**
     * Read only in the CameraHolder constructor, so setting it after the camera view exists has no
     * effect on that view.
     */
    public void setCameraListener(View.OnClickListener cameraListener) {
        this.cameraListener = cameraListener;
    }

    /**
     * Adds each image whose path is in the stored list and is not already in selectedImages, so
     * repeated calls add no duplicates; it never unmarks an item. Every image is compared with
     * every stored path.
     */
    public void restoreSelection() {
        ArrayList<String> list = ImagePathStore.getPaths();
        int m = 0;
        if (list != null && list.size() > 0) {
            for (int i = 0; i < this.images.size(); i++) {
                for (int j = 0; j < list.size(); j++) {
                    if (list.get(j).equals(this.images.get(i).imagePath)
                            && !selectedImages.contains(images.get(i))) {
                        selectedImages.add(images.get(i));
                        images.get(i).selected = true;
                        KGLog.d("hzd", " m " + (m) + "  dataList.get(i).imagePath  " + this.images.get(i).imagePath);
                        m++;
                    }
                }
            }
        }
        selectCount = selectedImages.size();
    }

    /**
     * Unlike restoreSelection, this rebuilds selectedImages from scratch and sets each flag to
     * match the stored paths. A null or empty stored list leaves the old selection untouched.
     */
    public void syncSelection() {
        int j;
        ArrayList<String> list = ImagePathStore.getPaths();
        ImageItem item;
        if (list != null && list.size() > 0) {
            selectedImages.clear();
            for (int i = 0; i < this.images.size(); i++) {
                for (j = 0; j < list.size(); j++) {
                    item = this.images.get(i);
                    // The flag is cleared before each comparison and the loop breaks on a match.
                    // With paths [a, b] and an item path b, pass 0 clears it and pass 1 sets it.
                    item.selected = false;
                    if (TextUtils.equals(list.get(j), item.imagePath)) {
                        item.selected = true;
                        selectedImages.add(item);
                        break;
                    }
                }
            }
        }
        selectCount = selectedImages.size();
    }

    /**
     * Only the list is emptied; the items' selected flags and selectCount keep their values.
     */
    public void clearSelection() {
        if (selectedImages != null) {
            selectedImages.clear();
        }
    }

    /**
     * A null or empty argument keeps the current images; either way the stored selection is
     * applied again and the whole grid rebinds.
     */
    public void updateImages(List<ImageItem> files) {
        if (files != null && files.size() > 0) {
            images.clear();
            this.images.addAll(files);
        }
        restoreSelection();
        this.notifyDataSetChanged();
    }

    // One extra item at position 0 for the camera entry
    @Override
    public int getItemCount() {
        if (images != null) {
            return images.size() + 1;
        }
        // With no list the grid shows nothing, not even the camera tile.
        return 0;
    }

    /**
     * Both view types inflate the same layout; only the holder class differs, and CameraHolder
     * hides the selection widgets.
     */
    public ItemHolder createHolder(ViewGroup parent, int viewType) {
        View view;
        switch (viewType) {
            case typeCamera:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image_grid, parent, false);
                return new CameraHolder(view);
            default:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image_grid, parent, false);
                return new ImageHolder(view);
        }
    }

    public void bindHolder(ItemHolder holder, int position) {
        holder.bind(position);
    }


    /**
     * The selected item stores its adapter position, so a second tap on the same cell is
     * recognised as a deselect. With position 3 selected, tapping 3 empties the list, and tapping
     * 5 replaces the selection with images.get(4).
     */
    private void onSingleChoiceClick(ImageHolder holder) {
        KGLog.d("单选处理" + selectedImages.size());
        if (selectedImages.size() > 0) {
            if (holder.getAdapterPosition() == selectedImages.get(0).position) {
                int index = selectedImages.get(0).position;
                selectedImages.clear();
                this.notifyDataSetChanged();
                return;
            } else {
                selectedImages.clear();
            }
        }
        // Subtracting one skips the camera tile at position 0.
        ImageItem image = images.get(holder.getAdapterPosition() - 1);
        image.position = holder.getAdapterPosition();
        image.selected = true;
        selectedImages.add(image);
        this.notifyDataSetChanged();
    }

    /**
     * Below the limit a tap toggles the item; at or above it, only deselecting is allowed and a
     * selecting tap shows the limit message. With a limit of 9 and selectCount 9, tapping a
     * selected item lowers the count to 8, while tapping an unselected one only shows the toast.
     */
    private void onMultiChoiceClick(ImageHolder holder) {
        ImageItem image = images.get(holder.getAdapterPosition() - 1);
        // The tag is the adapter position stored in bind, used to refresh just this cell.
        int position = (int) holder.selectedIcon.getTag();
        if (selectCount < AlbumLimit.maxSelectable) {
            image.selected = !image.selected;
            if (image.selected) {
                selectCount++;
                selectedImages.add(image);
                this.notifyItemChanged(position);
            } else {
                selectCount--;
                selectedImages.remove(image);
                this.notifyItemChanged(position);
            }
        } else if (selectCount >= AlbumLimit.maxSelectable) {
            if (image.selected) {
                image.selected = !image.selected;
                selectCount--;
                selectedImages.remove(image);
                this.notifyItemChanged(position);
            } else {
                ToolUtils.showToast(activity, AlbumLimit.getLimitMessage());
            }
        }
        KGLog.d("多选处理" + selectedImages.size() + "  selectTotal :" + selectCount);
    }

    public void clearSelections() {
        selectedImages.clear();
    }

    /**
     * Finds the image, select icon and text views of the shared layout; each subclass fills them
     * in its own way.
     */
    public abstract class ItemHolder extends RecyclerView.ViewHolder {
        public FrescoDraweeView image;
        public ImageView selectedIcon;
        public View textView;

        public ItemHolder(View itemView) {
            super(itemView);
            image = (FrescoDraweeView) itemView.findViewById(R.id.image);
            selectedIcon = (ImageView) itemView.findViewById(R.id.isselected);
            textView = itemView.findViewById(R.id.item_image_grid_text);
            image.setAutoPlayAnimations(true);
        }

        public abstract void bind(int position);
    }

    public class CameraHolder extends ItemHolder {

        public CameraHolder(View itemView) {
            super(itemView);
            image.setImageResource(R.drawable.release_taking_pictures);
            selectedIcon.setVisibility(View.GONE);
            textView.setVisibility(View.GONE);
            if (cameraListener != null) {
                itemView.setOnClickListener(cameraListener);
            }
        }

        /**
         * Nothing to bind: the camera tile's image and hidden widgets are fixed when the holder is
         * constructed.
         */
        @Override
        public void bind(int position) {

        }
    }

    class ImageHolder extends ItemHolder {

        /**
         * The select icon toggles selection, while a tap anywhere else on the cell runs
         * clickListener. That field is already set here because field initializers run right after
         * super(), before this line.
         */
        public ImageHolder(View itemView) {
            super(itemView);
            selectedIcon.setOnClickListener(new SelectClickListener(this));
            itemView.setOnClickListener(clickListener);
        }

        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In single-select mode with a finish listener set, a tap returns only this
                // image's path to the activity instead of opening the preview.
                if (!multiSelect && finishListener != null) {
                    ArrayList<String> strings = new ArrayList<>();
                    strings.add(images.get(getAdapterPosition() - 1).imagePath);
                    activity.toFinish(strings);
                    return;
                }

                // Otherwise it opens the preview with every path, the selected paths and the mode,
                // and the result comes back to the activity under request code 19.
                Intent intent = new Intent(activity, ChoiceImageDetailsActivity.class);
                ArrayList<String> strings = new ArrayList<>();
                ArrayList<String> selectedStrings = new ArrayList<>();
                KGLog.d("image", images.size() + ":" + selectedImages.size());
                for (int i = 0; i < images.size(); i++) {
                    strings.add(images.get(i).imagePath);
                }
                for (int i = 0; i < selectedImages.size(); i++) {
                    selectedStrings.add(selectedImages.get(i).imagePath);
                }
                // Large path lists are written to a file instead of being passed in the intent
                if (strings.size() > 500) {
                    // With, for example, 800 images the intent carries no image_data extra, so the
                    // full list is only in the saved file.
                    ToolUtils.saveFile(GsonUtil.getInstall().toJson(strings).toString(), "paths.ext");
                } else {
                    intent.putStringArrayListExtra("image_data", strings);
                }
                intent.putStringArrayListExtra("choice_index", selectedStrings);
                intent.putExtra("MULTI_SELECT", multiSelect);
                intent.putExtra("UPLOAD_IMG_SIZE", activity.MAX);
                // Only image cells pass an index, shifted down by one into images.
                if (getAdapterPosition() >= 1 && getAdapterPosition() <= images.size()) {
                    intent.putExtra("image_position", getAdapterPosition() - 1);
                }
                activity.startActivityForResult(intent, 19);
            }
        };

        @Override
        public void bind(final int position) {
            image.setAlpha(1f);
            if (multiSelect) {
                selectedIcon.setVisibility(View.VISIBLE);
                textView.setVisibility(View.VISIBLE);
            } else {
                selectedIcon.setVisibility(View.VISIBLE);
                textView.setVisibility(View.GONE);
            }
            ImageItem ii = images.get(position - 1);
            Glide.with(activity).load(ii.imagePath).into(image);
            selectedIcon.setTag(position);
            if (multiSelect) {
                selectedIcon.setVisibility(View.VISIBLE);
                if (selectedImages.contains(ii)) {
                    selectedIcon.setImageResource(R.drawable.selectok_icon);
                    textView.setVisibility(View.VISIBLE);
                } else {
                    selectedIcon.setImageResource(R.drawable.selectno_icon);
                    textView.setVisibility(View.INVISIBLE);
                }
            } else {
                selectedIcon.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Sends select-icon taps to the handler for the current mode.
     */
    class SelectClickListener implements View.OnClickListener {
        ImageHolder holder;

        public SelectClickListener(ImageHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            if (multiSelect) {
                onMultiChoiceClick(holder);
            } else {
                onSingleChoiceClick(holder);
            }
        }
    }

    @Override
    public long getItemId(int i) {
        // Each id is the adapter position.
        return i;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return typeCamera;
        }
        return typeImage;
    }

}
