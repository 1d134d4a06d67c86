/*
 * Shows poster images from a list of URL strings, loading each through ImageLoaderManager and
 * opening ImagePagerActivity at the tapped index. The adapter keeps its own ArrayList:
 * setImageUrls replaces its contents and clearImages empties it, and both call
 * notifyDataSetChanged so the rows match the list. Each VH acts as the loading listener for its
 * own image and switches adjustViewBounds around the load. Display options are built on first use
 * and reused after that.
 */
package com.dalvotix.client.play.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.BasePathAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.dalvotix.client.R;
import com.dalvotix.client.adapter.BaseViewHolder;
import com.dalvotix.client.loadimage.ImageLoaderManager;
import com.dalvotix.client.loadimage.ImagePagerActivity;
import com.dalvotix.client.util.ToolUtils;

import java.util.ArrayList;

public class PosterAdapter extends BasePathAdapter {
    private DisplayImageOptions displayOptions;
    /**
     * Created in the constructor and only cleared or refilled afterwards, so getItemCount needs no
     * null check.
     */
    private ArrayList<String> imageUrls;
    private Context context;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((BaseViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public PosterAdapter(Context context, PathInfo pathInfo) {
        super(pathInfo);
        this.context = context;
        this.imageUrls = new ArrayList<>();
    }

    public void setImageUrls(ArrayList<String> image_urls) {
        imageUrls.clear();
        // The URLs are copied into the adapter's own list, so later changes to the caller's list
        // do not change the rows until setImageUrls is called again.
        imageUrls.addAll(image_urls);
        notifyDataSetChanged();
    }

    public void clearImages() {
        this.imageUrls.clear();
        notifyDataSetChanged();
    }

    public BaseViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(context, R.layout.player_inspiration_poster_item, null);
        return new VH(view, this);
    }

    public void bindHolder(BaseViewHolder holder, int position) {
        holder.bindData(position);
    }

    @Override
    public int getItemCount() {
        return imageUrls.size();
    }

    private class VH extends BaseViewHolder implements ImageLoadingListener {
        private ImageView imageView;

        public VH(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);

            imageView = (ImageView) itemView.findViewById(R.id.icon);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(context, ImagePagerActivity.class);
                    // The viewer receives the whole URL list and the tapped index, so it can page
                    // through every poster starting at the tapped one.
                    intent.putExtra("image_urls", imageUrls);
                    intent.putExtra("image_index", getAdapterPosition());
                    context.startActivity(intent);
                }
            });
        }

        @Override
        public void bindData(int position) {
            // adjustViewBounds stays false while the placeholder shows, so the placeholder's
            // aspect ratio does not resize the row; onLoadingComplete turns it on so the view fits
            // the loaded bitmap.
            imageView.setAdjustViewBounds(false);
            // getBigPhoto turns the stored URL into the one actually loaded, and this holder is
            // passed as the listener for that load.
            ImageLoaderManager.getInstance().displayImageWithListener(ToolUtils.getBigPhoto(imageUrls.get(position)), imageView, getDisplayOptions(), this);
        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {
            imageView.setAdjustViewBounds(false);
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            imageView.setAdjustViewBounds(true);
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {

        }
    }

    /**
     * Built on the first call and cached in displayOptions. One loading drawable serves as the
     * loading, empty-URI and failure image, bitmaps are cached on disk but not in memory, and
     * RGB_565 uses half the bytes per pixel of ARGB_8888.
     */
    public DisplayImageOptions getDisplayOptions() {
        if (displayOptions != null) {
            return displayOptions;
        }
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading_6_0)
                .showImageForEmptyUri(R.drawable.loading_6_0)
                .showImageOnFail(R.drawable.loading_6_0)
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(false)
                .build();
        return displayOptions;
    }
}
