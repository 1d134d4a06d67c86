/*
 * Shows each path string as an AttacherView item, puts the optional prefix in front of it, and
 * starts the view's animation when the item is bound.
 */
package com.dalvotix.client.find.release.album.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.dalvotix.client.R;
import com.dalvotix.client.widget.AttacherView;

import java.util.ArrayList;

public class ImageDetailAdapter extends RecyclerView.Adapter {
    /**
     * Shared with the caller; the item count follows its size.
     */
    protected ArrayList<String> paths;
    private String prefix;
    public Activity activity;

    public ImageDetailAdapter(ArrayList<String> paths,Activity activity){
        this.paths = paths;
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DetailViewHolder(View.inflate(activity, R.layout.item_image_details,null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof DetailViewHolder) {
            DetailViewHolder detailViewHolder = (DetailViewHolder) holder;
            detailViewHolder.bind(position);
        }
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    private class DetailViewHolder extends RecyclerView.ViewHolder {
        private AttacherView attacherView;

        public DetailViewHolder(View itemView) {
            super(itemView);
            attacherView = itemView.findViewById(R.id.image);
        }

        public void bind(int pos){
            // With prefix "p/" and path "a.png" the view gets "p/a.png"; an unset prefix adds
            // nothing, and pos is passed along with the URL.
            attacherView.setUrl((TextUtils.isEmpty(prefix)?"":prefix)+paths.get(pos), pos);
            attacherView.startAnimation();
        }
    }

    public void setPrefix(String path) {
        // Empty or null input is ignored, so a prefix once set cannot be cleared here; it applies
        // to items bound afterwards.
        if (!TextUtils.isEmpty(path)) {
            this.prefix = path;
        }
    }
}
