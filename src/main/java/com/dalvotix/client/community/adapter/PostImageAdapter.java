/*
 * Lays out the photos of a post and opens a full-screen pager on tap. Each holder sizes its photo
 * by how many images the post has and by the image's shape. It then asks for a URL scaled to at
 * most 600 pixels on the longer side. On click it passes every image path plus the tapped index to
 * the pager activity. The context is held weakly and read back on each click and bind.
 */
package com.dalvotix.client.community.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.facebook.drawee.drawable.ScalingUtils;
import com.dalvotix.client.R;
import com.dalvotix.client.community.entity.PostImage;
import com.dalvotix.client.farm.FarmStatistics;
import com.dalvotix.client.loadimage.ImagePagerActivity;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.FrescoDraweeView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class PostImageAdapter extends RecyclerView.Adapter {

    protected String source;
    private List<PostImage> images;
    private final LayoutInflater inflater;
    /**
     * Weak hold on the context; it is read back with get() when inflating, when converting dp
     * while sizing, and when starting the pager.
     */
    private final WeakReference<Context> contextRef;

    private View.OnClickListener clickListener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((PostImageViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public PostImageAdapter(Context context, ArrayList<PostImage> images, View.OnClickListener
            clickListener, String source) {
        contextRef = new WeakReference<Context>(context);
        inflater = LayoutInflater.from(contextRef.get());
        setImages(images);
        this.clickListener = clickListener;
        this.source = source;
    }

    /**
     * A null list becomes an empty one, so getItemCount and the click loop never see null; a
     * non-null list is kept by reference.
     */
    public void setImages(List<PostImage> images) {
        if (images == null) {
            this.images = new ArrayList<>();
        } else {
            this.images = images;
        }
    }

    public PostImageViewHolder createHolder(ViewGroup parent, int viewType) {
        return new PostImageViewHolder(inflater.inflate(R.layout.item_dynamic_photo, parent, false));
    }

    public void bindHolder(PostImageViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    public class PostImageViewHolder extends RecyclerView.ViewHolder {
        private FrescoDraweeView photo;
        private PostImage image;

        public PostImageViewHolder(View itemView) {
            super(itemView);
            initViews(itemView);
            photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(contextRef.get(), ImagePagerActivity.class);
                    ArrayList<String> imageUrls = new ArrayList<>();
                    for (int i = 0; i < images.size(); i++) {
                        imageUrls.add(images.get(i).getPath());
                    }
                    intent.putExtra("image_urls", imageUrls);
                    // The live adapter position, not the one from bind, picks which page the pager
                    // opens first.
                    intent.putExtra("image_index", getAdapterPosition());
                    contextRef.get().startActivity(intent);
                    // The image-click statistic is sent only when the adapter was built with the
                    // source from_cos_list.
                    if (TextUtils.equals(source, "from_cos_list")) {
                        FarmStatistics.reportImageClick();
                    }
                }
            });
            // An optional outer listener goes on the whole cell; the tag set in bind gives it the
            // row position.
            if (clickListener != null) itemView.setOnClickListener(clickListener);
        }

        public void bind(int position) {
            itemView.setTag(position);
            image = images.get(position);

            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) photo.getLayoutParams();
            //宽高比大于1.55，按宽全屏显示
            if (images.size() == 1) {
                // A single image is sized by its width-to-height ratio. For example, 1600x900
                // gives 1.78, above 1.55, so it fills the width at ratio 1.55. 300x600 gives 0.5,
                // below 0.615, so it is 200dp wide at 0.615. 800x800 gives 1.0 and keeps that
                // ratio.
                if (((float) image.getW() / (float) image.getH()) > 1.55f) {
                    lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    photo.setAspectRatio(1.55f);
                }
                //宽高比小于0.615，宽200dp显示
                else if (((float) image.getW() / (float) image.getH()) < 0.615f) {
                    lp.width = DisplayUtil.dip2px(contextRef.get(), 200f);
                    photo.setAspectRatio(0.615f);
                } else {
                    photo.setAspectRatio((float) image.getW() / (float) image.getH());
                    //宽高比在0.615到1.55之间，宽小于200dp时宽200dp显示，否则按宽显示
                    if (image.getW() < DisplayUtil.dip2px(contextRef.get(), 200f)) {
                        lp.width = DisplayUtil.dip2px(contextRef.get(), 200f);
                    } else {
                        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    }
                }
            } else {
                // With two or more images every cell is a full-width square.
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                photo.setAspectRatio(1f);
            }

            // The requested size scales the longer side down to 600 and keeps the ratio with
            // integer math: 1200x800 gives 600x400, and 500x1500 gives 200x600. If the longer side
            // is 600 or less, both stay 0.
            int imgW = 0;
            int imgH = 0;
            final int MAX_WIDTH = 600;
            if (image.getW() >= image.getH()) {
                if (image.getW() > MAX_WIDTH) {
                    imgW = MAX_WIDTH;
                    imgH = image.getH() * MAX_WIDTH / image.getW();
                }
            } else {
                if (image.getH() > MAX_WIDTH) {
                    imgH = MAX_WIDTH;
                    imgW = image.getW() * MAX_WIDTH / image.getH();
                }
            }

            com.facebook.drawee.generic.GenericDraweeHierarchy hierarchy = photo.getHierarchy();
            // An empty path uses CENTER_INSIDE so nothing is cropped; a real path uses CENTER_CROP
            // to fill the sized cell.
            if (TextUtils.isEmpty(image.getPath())) {
                hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.CENTER_INSIDE);
            } else {
                hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
            }
            photo.setCustomImgUrl(ToolUtils.getPhoto(image.getPath(),
                    imgW,
                    imgH));
        }

        private void initViews(View view) {
            photo = (FrescoDraweeView) view.findViewById(R.id.photo);
        }
    }
}
