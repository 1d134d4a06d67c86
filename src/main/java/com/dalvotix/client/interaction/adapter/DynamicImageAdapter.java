/*
 * Shows a list of dynamic images in a RecyclerView, one ImageViewHolder per image, and opens a
 * full-screen pager of all of them when one is tapped. The context is held only weakly and the
 * inflater is built from it at construction, so the adapter must be created with a live context.
 * setImages supplies the list that every holder reads. bind sizes each photo by the image count
 * and orientation and requests a copy capped at 600 on its long side. A photo tap starts
 * ImagePagerActivity at the tapped position and then calls the optional OnImageClickListener.
 */
package com.dalvotix.client.interaction.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dalvotix.client.R;
import com.dalvotix.client.interaction.entity.Dynamic;
import com.dalvotix.client.loadimage.ImagePagerActivity;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.FrescoDraweeView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 动态图片
 */
public class DynamicImageAdapter extends RecyclerView.Adapter {
    private final LayoutInflater inflater;
    private final WeakReference<Context> contextRef;
    private OnImageClickListener imageClickListener;
    private ArrayList<Dynamic.DynamicImage> images;
    private View.OnClickListener itemClickListener;
    private boolean editable;

    public DynamicImageAdapter(Context context, ArrayList<Dynamic.DynamicImage> images, View.OnClickListener itemClickListener) {
        this.contextRef = new WeakReference<>(context);
        this.inflater = LayoutInflater.from(contextRef.get());

        setImages(images);
        this.itemClickListener = itemClickListener;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setImages(ArrayList<Dynamic.DynamicImage> images) {
        // A null list becomes an empty one, so getItemCount and bind never see null. A non-null
        // list is kept by reference, and setImages itself does not notify the RecyclerView.
        if (images == null) {
            this.images = new ArrayList<>();
        } else {
            this.images = images;
        }
    }

    public ImageViewHolder createImageHolder(ViewGroup parent, int viewType) {
        return new ImageViewHolder(inflater.inflate(R.layout.item_dynamic_photo, parent, false));
    }

    public void bindImageHolder(ImageViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates ImageViewHolder instances.
        bindImageHolder((ImageViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createImageHolder(parent, viewType);
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    public void setOnImageClickListener(OnImageClickListener imageClickListener) {
        this.imageClickListener = imageClickListener;
    }

    public interface OnImageClickListener {
        void onImageClick(Dynamic.DynamicImage image);
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder {
        private FrescoDraweeView photoView;
        private Dynamic.DynamicImage image;

        public ImageViewHolder(View itemView) {
            super(itemView);
            findViews(itemView);
            photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.setClass(contextRef.get(), ImagePagerActivity.class);

                    // Collects the path of every image in list order, so the pager index below
                    // lines up with the tapped row.
                    ArrayList<String> ulrList = new ArrayList<>();
                    for (int i = 0; i < images.size(); i++) {
                        ulrList.add(images.get(i).getPath());
                    }

                    intent.putExtra("image_urls", ulrList);
                    intent.putExtra("image_index", getAdapterPosition());
                    contextRef.get().startActivity(intent);

                    // The listener runs after the activity has been started and receives the image
                    // from this holder's last bind.
                    if (imageClickListener != null) {
                        imageClickListener.onImageClick(image);
                    }
                }
            });
            // The optional item listener is set on the whole row, apart from the photo's own click
            // handler.
            if (itemClickListener != null) {
                itemView.setOnClickListener(itemClickListener);
            }
        }

        public void bind(int position) {
            // Kept so the click handler can pass the bound image to the listener.
            image = images.get(position);

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) photoView.getLayoutParams();
            // With a single image, a landscape one keeps its own ratio (1200x800 gives 1.5), while
            // a portrait or square one is shown 1:1. With several images every photo is square.
            if (images.size() == 1) {
                params.width = LinearLayout.LayoutParams.MATCH_PARENT;

                //区分横图和竖图，竖图按1:1显示
                if (((float) image.getW() / (float) image.getH()) > 1) {
                    photoView.setAspectRatio(image.getW() /
                            (float) image.getH());
                } else {
                    photoView.setAspectRatio((float) 1);
                }
            } else {
                params.width = LinearLayout.LayoutParams.MATCH_PARENT;
                photoView.setAspectRatio((float) 1);
            }

            //长边超过600时按比例缩放，否则不限制尺寸
            int w = 0;
            int h = 0;
            if (image.getW() >= image.getH()) {
                if (image.getW() > 600) {
                    w = 600;
                    h = 600 * image.getH() / image.getW();
                }
            } else {
                if (image.getH() > 600) {
                    h = 600;
                    w = 600 * image.getW() / image.getH();
                }
            }
            // The path and the computed size go to ToolUtils.getPhoto, which builds the URL the
            // view loads.
            photoView.setCustomImgUrl(ToolUtils.getPhoto(image.getPath(), w, h));
        }

        private void findViews(View v) {
            photoView = (FrescoDraweeView) v.findViewById(R.id.photo);
        }
    }
}
