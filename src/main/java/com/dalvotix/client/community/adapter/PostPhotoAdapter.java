/*
 * Shows a post's photos, each scaled to the screen width less 16dp on each side. setImages keeps
 * the image list and a parallel list of their paths. A photo tap opens the image pager with all
 * paths at the tapped index, while a tap elsewhere in the cell posts a click event on the default
 * EventBus. The nested decoration puts 5dp below every item but the last.
 */
package com.dalvotix.client.community.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.common.util.AppContextProvider;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.community.event.PostItemClickEvent;
import com.dalvotix.client.community.entity.PostImage;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.widget.FrescoDraweeView;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class PostPhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<PostImage> images = new ArrayList<>();
    /**
     * Holds the path of each image in the same order, so a position from a tap indexes both lists
     * alike.
     */
    private ArrayList<String> imagePaths = new ArrayList<>();
    private String workTitle;

    /**
     * Clears and refills the path list on each call, so it never keeps paths from a previous set
     * of images.
     */
    public void setImages(List<PostImage> images) {
        this.images = images;
        imagePaths.clear();
        for (PostImage image : images) {
            imagePaths.add(image.getPath());
        }
    }

    public void setWorkTitle(String workTitle) {
        this.workTitle = workTitle;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dynamic_photo,
                parent, false);
        return new PostPhotoViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PostPhotoViewHolder photoHolder = (PostPhotoViewHolder) holder;
        photoHolder.bind(position);
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private class PostPhotoViewHolder extends RecyclerView.ViewHolder {
        private FrescoDraweeView photo;
        private Context context;

        public PostPhotoViewHolder(View itemView) {
            super(itemView);
            context = itemView.getContext();
            photo = (FrescoDraweeView) itemView.findViewById(R.id.photo);

            photo.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    // The position comes from the tag written in bind, so the pager opens on the
                    // photo that was tapped.
                    ActivityUtils.toImagePagerActivity(v.getContext(), imagePaths, (int) v.getTag());
                }
            });

            itemView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    // Clicks outside the photo post a click event.
                    PostItemClickEvent placBean = new PostItemClickEvent();
                    EventBus.getDefault().post(placBean);
                }
            });
        }

        private void bind(int position) {
            final PostImage image = images.get(position);
            // Stored as a boxed Integer; the click listener casts it back to int.
            photo.setTag(position);

            // Calculate image size.
            int containerWidth = AppContextProvider.getScreenWidth(context)
                    - DisplayUtil.dip2px(context, 16) - DisplayUtil.dip2px(context, 16);
            // Height is the image height scaled by containerWidth over the image width, in integer
            // math; for example, a 984px container and a 2000x1000 image give 1000*984/2000 = 492.
            int containerHeight = image.getW() > containerWidth ?
                    image.getH() * containerWidth / image.getW() :
                    image.getH() * containerWidth / image.getW();

            ViewGroup.LayoutParams lp = photo.getLayoutParams();
            lp.width = containerWidth;
            lp.height = containerHeight;
            photo.setLayoutParams(lp);

            photo.setImageURI(image.getPath());
        }
    }

    public static class ImageSpaceDecoration extends RecyclerView.ItemDecoration {
        /**
         * 5dp converted once per decoration instance through the application context.
         */
        int spacing = DisplayUtil.dip2px(MyApplication.getContext(), 5);

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            // A single item, and the last of several, get no bottom space; for example, with 3
            // items, positions 0 and 1 get 5dp and position 2 gets 0.
            if (parent.getAdapter().getItemCount() > 1) {
                // Only add space after items except the last one.
                if (position < parent.getAdapter().getItemCount() - 1) {
                    outRect.bottom = spacing;
                } else {
                    outRect.bottom = 0;
                }
            } else {
                outRect.bottom = 0;
            }
        }
    }
}
