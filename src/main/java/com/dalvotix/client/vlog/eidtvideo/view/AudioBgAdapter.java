/*
 * Draws a horizontal strip of background tiles whose count may be fractional. setItems stores a
 * float count and a tile width, getItemCount rounds the count up, and each bound holder resizes
 * itself so that only the last tile is cut down to the fractional remainder. setItems does not
 * notify the RecyclerView, so the caller must refresh the list for new values to appear.
 */
package com.dalvotix.client.vlog.eidtvideo.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalvotix.client.R;

public class AudioBgAdapter extends RecyclerView.Adapter<AudioBgAdapter.AudioBgViewHolder> {

    private Context context;
    /**
     * Fractional tile count; a value of 3.4 shows four items.
     */
    private float itemCount = 0f;
    private int itemWidth;
    private double fraction;

    public AudioBgAdapter(Context context) {
        this.context = context;
    }

    public void setItems(float itemCount, int itemWidth) {
        this.itemWidth = itemWidth;
        this.itemCount = itemCount;
        // Keeps only the part after the decimal point: 3.4 gives about 0.4, and 3.0 gives 0, which
        // leaves the last tile at full size.
        fraction = itemCount - Math.floor(itemCount);
    }

    @NonNull
    @Override
    public AudioBgViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new AudioBgViewHolder(LayoutInflater.from(context).inflate(R.layout.item_audio_bg, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull AudioBgViewHolder holder, int position) {
        holder.updateLayout();
    }

    @Override
    public int getItemCount() {
        return (int) Math.ceil(itemCount);
    }

    public class AudioBgViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;

        public AudioBgViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image);
        }

        public void updateLayout() {
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            // 最后一项只占剩余的小数部分宽度
            if (getAdapterPosition() == getItemCount() - 1 && fraction > 0) {
                layoutParams.width = (int) (itemWidth * fraction);
            } else {
                layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            itemView.setLayoutParams(layoutParams);
        }
    }
}
