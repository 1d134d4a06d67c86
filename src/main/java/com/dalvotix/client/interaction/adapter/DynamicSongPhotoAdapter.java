/*
 * Shows the images of a dynamic as photo rows, with each holder bound to one Dynamic.DynamicImage
 * from the adapter's data list. Tapping the photo only signals the adapter's item callback with
 * null, leaving the response to whoever set that callback. The look-big-photo button opens
 * ImagePagerActivity with every image path in the list. It then tells the optional photo-select
 * listener which image was chosen.
 */
package com.dalvotix.client.interaction.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.TempletBaseVH2;
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter3;
import com.dalvotix.client.R;
import com.dalvotix.client.interaction.entity.Dynamic;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.loadimage.ImagePagerActivity;
import com.dalvotix.client.widget.FrescoDraweeView;

import java.util.ArrayList;

public class DynamicSongPhotoAdapter extends TempletRecyclerViewAdapter3 {

    /**
     * Optional; while it is null the enlarge button only opens the pager without notifying anyone.
     */
    private DynamicImageAdapter.OnImageClickListener photoSelectListener;
    
    public DynamicSongPhotoAdapter(PathInfo path, ArrayList results) {
        super(path, results);
    }


    public void setPhotoSelectListener(DynamicImageAdapter.OnImageClickListener photoSelectListener) {

        this.photoSelectListener = photoSelectListener;
    }





    public class VH extends TempletBaseVH2<Dynamic.DynamicImage> {
        private FrescoDraweeView photoView;
        private TextView lookBigPhotoView;

       public VH (View itemView, PathInfo path) {
            super(itemView, path);
        }

        @Override
        protected void initViews(View rootView) {
            photoView = (FrescoDraweeView) rootView.findViewById(R.id.photo);
            lookBigPhotoView = (TextView) rootView.findViewById(R.id.look_big_photo);
        }

        @Override
        protected void setupListeners() {
            photoView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    // The callback argument is null, so the receiver cannot learn from it which
                    // image was tapped.
                    if (DynamicSongPhotoAdapter.this.listener != null) {
                        DynamicSongPhotoAdapter.this.listener.itemCallBack(null);
                    }
                }
            });

            lookBigPhotoView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(getContext(), ImagePagerActivity.class);
                    ArrayList<String> strings = new ArrayList<>();
                    // Collects the paths in list order, so the pager sees the same order as the
                    // rows; every entry in data must be a Dynamic.DynamicImage or the cast fails.
                    for (int i = 0; i < DynamicSongPhotoAdapter.this.data.size(); i++) {
                        strings.add(((Dynamic.DynamicImage) DynamicSongPhotoAdapter.this.data.get(i)).getPath());
                    }
                    intent.putExtra("image_urls", strings);
                    intent.putExtra("image_index", viewType);
                    startActivity(intent);
                    // Runs after the pager is started and receives this holder's bound image, not
                    // the whole list.
                    if (photoSelectListener != null) {
                        photoSelectListener.onImageClick(data);
                    }
                }
            });
        }

        @Override
        protected void bindView(int position) {
            photoView.setImageURI(data.getPath());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public TempletBaseVH2 createHolder(ViewGroup parent, int viewType) {
        // The adapter itself serves as the holder's PathInfo, and every viewType gets the same
        // layout.
        return new VH(inflate2(R.layout.item_new_dynamic_song_photo, parent, false),this);
    }


}
