/*
 * Base holder for the local video grid; each subclass fills its own views in bind from an adapter
 * position.
 */
package com.dalvotix.client.vlog.localvideo;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class LocalVideoViewHolder extends RecyclerView.ViewHolder {

    public LocalVideoViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bind(int position);
}
