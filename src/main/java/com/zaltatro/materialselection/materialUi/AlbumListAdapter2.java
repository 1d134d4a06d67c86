/*
 * Binds each album bucket to a list row that shows its cover image (loaded through Glide), its
 * name and its item count, and marks one row as chosen with a tick image. A row click records that
 * row's position as the chosen one and passes the position and bucket to the OnAlbumSelectListener
 * given at construction. The tick is redrawn from the stored position only when rows are bound
 * again.
 */
package com.zaltatro.materialselection.materialUi;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.materialselection.R;
import com.zaltatro.common.adapter.BaseListAdapter;
import com.zaltatro.common.util.ViewHolderHelper;
import com.zaltatro.materialselection.data.AlbumBucket;
import com.zaltatro.svcommon.utils.FileUtils2;

import java.util.ArrayList;

/**
 * 专辑列表的adapter
 */
public class AlbumListAdapter2 extends BaseListAdapter<AlbumBucket> {

    private final LayoutInflater inflater;
    /**
     * Position of the row that shows the tick. It starts at 0, so the first bucket is marked
     * before any click, and only a row click changes it.
     */
    private int selectedPosition = 0;
    /**
     * May be null; a row click then only updates selectedPosition.
     */
    private OnAlbumSelectListener listener;

    public AlbumListAdapter2(Context context, ArrayList<AlbumBucket> albumlist,
                             OnAlbumSelectListener listener) {
        super(albumlist);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final AlbumBucket bucket = getItem(position);
        // The list may pass in a recycled row, so every view state below is set again for each
        // position instead of being trusted from inflation.
        if (convertView == null) {
            convertView =
                    inflater.inflate(R.layout.sv_multi_images_album_list_item, parent, false);
        }
        ImageView imageView = (ImageView) ViewHolderHelper.get(convertView, R.id.album_item_image);
        TextView tvName = (TextView) ViewHolderHelper.get(convertView, R.id.album_item_name);
        TextView tvCount = (TextView) ViewHolderHelper.get(convertView, R.id.album_item_count);
        ImageView isSelect = (ImageView) ViewHolderHelper.get(convertView, R.id.album_select);
        isSelect.setVisibility(View.GONE);
        Glide.with(inflater.getContext()).load(FileUtils2.toFileUrl(bucket.coverPath))
                .asBitmap()
                .placeholder(R.drawable.kg_multi_images_item_default)
                .into(imageView);

        tvName.setText(bucket.name);
        tvCount.setText(String.valueOf(bucket.count));
        // A new listener is set on every bind so the captured position and bucket match this row's
        // current data, not the data a recycled row held before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPosition = position;
                if (listener != null) {
                    listener.onAlbumSelected(position, bucket);
                }
            }
        });
        // This replaces the GONE set above. A recycled row that once showed the tick loses it
        // unless its new position equals selectedPosition.
        if (selectedPosition == position) {
            isSelect.setVisibility(View.VISIBLE);
        } else {
            isSelect.setVisibility(View.GONE);
        }
        return convertView;
    }

    public interface OnAlbumSelectListener {

        void onAlbumSelected(int position, AlbumBucket bucket);
    }
}
