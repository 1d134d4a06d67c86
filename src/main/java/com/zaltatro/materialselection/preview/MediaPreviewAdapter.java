/*
 * Pager adapter that inflates one page per MaterialItem: a CustomVideoView given the item's path
 * for videos, or an ImageView filled by Glide from the file otherwise. Items are copied into the
 * adapter's own list. Each video view is tagged with getPageTag(position) so the activity can find
 * the player for a position with findViewWithTag. The inflated root view is the page key that
 * isViewFromObject and destroyItem rely on.
 */
package com.zaltatro.materialselection.preview;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.example.app.R;
import com.zaltatro.materialselection.data.MaterialItem;
import com.zaltatro.materialselection.widget.CustomVideoView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaPreviewAdapter extends PagerAdapter {
    /**
     * Filled by copying, so later additions or removals in the caller's list do not change the
     * pages.
     */
    private List<MaterialItem> items = new ArrayList<>();
    private Context context;

    public MediaPreviewAdapter(Context context, List<MaterialItem> items) {
        this.context = context;
        if (items != null) {
            setItems(items);
        }
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public void setItems(List<MaterialItem> items) {
        // Identity check: if the argument were this same list, clear() would empty it before
        // addAll could copy it.
        if (this.items == items) {
            return;
        }
        this.items.clear();
        // A null argument leaves the adapter with no pages.
        if (items != null) {
            this.items.addAll(items);
        }

    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        MaterialItem item = getItem(position);

        // Inflated without attaching, then added to the container exactly once before being
        // returned.
        View rootView = LayoutInflater.from(container.getContext()).inflate(R.layout.album_squaure_preview_item, container, false);

        ImageView imageView = rootView.findViewById(R.id.album_square_preview_cover);
        CustomVideoView videoView = rootView.findViewById(R.id.custom_video_view);
        // Visibility is chosen from isVideo, and the branch below reads it back to pick the page
        // type.
        videoView.setVisibility(item.isVideo() ? View.VISIBLE : View.GONE);
        if (videoView.getVisibility() == View.VISIBLE) {
            imageView.setVisibility(View.GONE);
            videoView.setVideoPath(item.getPath());
            // Only video views get a tag, so a tag lookup for an image page returns null.
            videoView.setTag(getPageTag(position));
        } else {
            Glide.with(context).load(new File(item.getPath())).asBitmap().into(imageView);
            imageView.setVisibility(View.VISIBLE);
        }
        container.addView(rootView);
        return rootView;
    }


    /**
     * Class name plus position, e.g. position 3 gives "android.view.View3", one distinct tag per
     * position.
     */
    public String getPageTag(int position) {
        return View.class.getName() + position;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // object is the root view returned by instantiateItem.
        container.removeView((View) object);
    }

    /**
     * No bounds check, so an index outside 0..size-1 throws.
     */
    public MaterialItem getItem(int position) {
        return items.get(position);
    }
}
