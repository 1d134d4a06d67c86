/*
 * Backs a RecyclerView grid of picked image files for a post, and adds one add tile after the
 * images while fewer than maxCount are held. getItemViewType, getItemCount and onCreateViewHolder
 * agree on the layout: type 0 is the add tile and type 1 is an image. Clicks on image tiles,
 * delete buttons and the add tile are passed to an OnImageActionListener. Drag and swipe callbacks
 * reorder or remove entries in the images list directly and notify the view.
 */
package com.dalvotix.client.find.release.album.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.R;
import com.dalvotix.client.find.release.album.drag.DragCallback;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.widget.FrescoDraweeView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * 动态发表图片放置的Adapter
 */
public class DynamicImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
                                 implements DragCallback.DragListener {
    protected final LayoutInflater inflater;
    /**
     * Shared with the caller by setImages, so edits made through either reference are seen by the
     * other.
     */
    protected ArrayList<File> images = new ArrayList<>();

    private OnImageActionListener listener;
    private final Context context;
    /**
     * Caps both the visible image tiles and whether the add tile is shown; changing it sends no
     * refresh.
     */
    private int maxCount = 9;  // 默认为9张

    public void setMaxCount(int count) {
        maxCount = count;
    }

    public DynamicImageAdapter(Context context, ArrayList<File> images) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        setImages(images);
    }

    /**
     * Null becomes an empty list so later size() calls never fail; no change notification is sent
     * here.
     */
    public void setImages(ArrayList<File> files) {
        if (files == null) {
            images = new ArrayList<>();
        } else {
            images = files;
        }
    }

    public void setListener(OnImageActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // With maxCount 9 and 3 images, getItemCount is 4 and position 3 is the add tile; with 9
        // images no position matches.
        if (images.size() < maxCount && position == images.size()) {
            return 0;  // add
        }
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        KGLog.d("imgdbg","viewType,"+viewType);
        switch (viewType) {
            case 0:
                return new AddViewHolder(inflater.inflate(R.layout.item_dynamic_add_image, parent, false));
            case 1:
                return new ImageViewHolder(inflater.inflate(R.layout.item_dynamic_image, parent, false));
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ImageViewHolder) {
            ImageViewHolder imageViewHolder = (ImageViewHolder) holder;
            imageViewHolder.bind(position);
        } else {
            if (position == maxCount) {
                AddViewHolder addViewHolder = (AddViewHolder) holder;
                addViewHolder.itemView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // One extra slot for the add tile until the cap is reached, e.g. 4 images give 5 items; 9
        // or more images give exactly 9 items, so images past the cap are not shown.
        return images.size() < maxCount ? images.size() + 1 : maxCount;
    }

    public interface OnImageActionListener {
        void onItemClick(int position);
        void onAddClick();
        void onDeleteClick(int pos);
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder {
        FrescoDraweeView photo;
        ImageView deleteButton;

        public ImageViewHolder(View itemView) {
            super(itemView);
            photo = itemView.findViewById(R.id.image);
            deleteButton = itemView.findViewById(R.id.delete);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // getAdapterPosition is read at click time, so the index reflects any
                        // moves or removals since binding.
                        listener.onDeleteClick(getAdapterPosition());
                    }
                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(getAdapterPosition());
                    }
                }
            });
        }

        void bind(int pos) {
            File file = images.get(pos);
            photo.setImageFileUri(file.getAbsolutePath());
        }
    }

    class AddViewHolder extends RecyclerView.ViewHolder {

        public AddViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    if (listener != null) {
                        listener.onAddClick();
                    }
                }
            });
        }
    }

    @Override
    public void onItemMove(int fromPos, int toPos) {
        //add前面和后面都不能交换
        if (fromPos == images.size() || toPos == images.size()) {
            return;
        }
        // Adjacent swaps carry the dragged file step by step to its target: moving 0 to 2 swaps
        // (0,1) then (1,2), so the file at 0 lands at 2 and the two files between shift left by
        // one.
        if (fromPos < toPos) {
            for (int i = fromPos; i < toPos; i++) {
                Collections.swap(images, i, i + 1);
            }
        } else {
            for (int i = fromPos; i > toPos; i--) {
                Collections.swap(images, i, i - 1);
            }
        }
        notifyItemMoved(fromPos, toPos);
    }

    @Override
    public void onItemSwipe(int position) {
        // The file is removed from the shared list first, so the item count is already smaller
        // when the view is told of the removal.
        images.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public void onDragStart(RecyclerView.ViewHolder viewHolder) {

    }

    @Override
    public void onDragEnd(RecyclerView.ViewHolder viewHolder) {

    }
}
