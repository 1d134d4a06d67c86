/*
 * Feeds a list of image files into the image grid of its parent adapter, swapping in the comment
 * image-select cell layout for view type 1.
 */
package com.dalvotix.client.community.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.dalvotix.client.R;
import com.dalvotix.client.find.release.album.adapter.DynamicImageAdapter;

import java.io.File;
import java.util.ArrayList;

public class AlbumSelectAdapter extends DynamicImageAdapter {

    public AlbumSelectAdapter(Context context, ArrayList<File> images) {
        super(context, images);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType != 1) {
            return null;
        }
        return new ImageViewHolder(inflater.inflate(R.layout.item_cmy_post_comment_select_image,
                parent, false));
    }

    @Override
    public int getItemCount() {
        // One cell per file, with no extra cell added on top of the files.
        return images.size();
    }
}
