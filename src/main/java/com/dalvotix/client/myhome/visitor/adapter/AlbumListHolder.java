/*
 * Shows one album row in a visitor's works list and opens that album's detail page when the row is
 * tapped. bindAlbum stores the AlbumInfo that onClick reads later. The constructor hides the arrow
 * view and clears its listener, so taps come from the root view and go to the default branch. That
 * branch reports to the optional listener, logs an "album" event and opens the detail page.
 */
package com.dalvotix.client.myhome.visitor.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvotix.client.R;
import com.dalvotix.client.album.b.AlbumInfo;
import com.dalvotix.client.live_audio.base.BaseViewHolder2;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.myhome.state.PageRange;
import com.dalvotix.client.myhome.visitor.MyHomeReportUtils;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.widget.FrescoDraweeView;
import com.ypy.eventbus.EventBus;

/**
 * 类概述:传说中的专辑
 */
public class AlbumListHolder extends BaseViewHolder2<Song> implements View.OnClickListener {
    private RelativeLayout layout;
    private FrescoDraweeView cover;
    private TextView title;
    private ImageView arrow;
    private TextView countText, authorText;
    private LinearLayout albumImgLayout;
    /**
     * Set by bindAlbum; onClick reads both of its ids, so the row must be bound before it is
     * tapped.
     */
    private AlbumInfo album;
    private VisitorWorkAdapter.ActionListener listener;

    public AlbumListHolder(View root, VisitorWorkAdapter.ActionListener listener) {
        super(root);
        layout = root.findViewById(R.id.layout_songlist);
        albumImgLayout = (LinearLayout) root.findViewById(R.id.album_img_layout);
        cover = (FrescoDraweeView) root.findViewById(R.id.iv_songlist);
        title = (TextView) root.findViewById(R.id.songlist_name);
        arrow = root.findViewById(R.id.arrow);
        arrow.setVisibility(View.GONE);
        arrow.setOnClickListener(null);
        countText = root.findViewById(R.id.album_count_tv);
        authorText = root.findViewById(R.id.album_author_tv);
        root.setOnClickListener(this);
        this.listener = listener;
    }

    @Override
    public void bind(Song object, int position) {
    }

    public void bindAlbum(AlbumInfo song, int position) {
        this.album = song;
        cover.setImageURI(song.getCover());
        title.setText(song.getTitle());
        // The author text view is filled with the album's creation time.
        authorText.setText(song.getCreateTime());
        // Example: a total of 12 displays as "12首".
        countText.setText(String.format("%s首", song.getTotal()));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.arrow:
                // Needs an Integer tag on the view; a missing tag is null and fails when unboxed.
                int position = (int) v.getTag();
                postEvent(position);
                break;
            default:
                if (listener != null) {
                    listener.onAction("专辑" , "",album.getId());
                }
                MyHomeReportUtils.reportHomepageWork("album");
                // Both getId and getAlbumId are passed, together with an empty extra-argument
                // array.
                ActivityUtils.toAlbumDetailActivity(v.getContext(), album.getId(), album.getAlbumId(), new String[0]);
        }
    }

    /**
     * Posts a PageRange on the default EventBus with page index 1 and the given position as page
     * size, for any PageRange subscriber to receive.
     */
    private void postEvent(int position) {
        PageRange pageRange = new PageRange();
        pageRange.setPageIndex(1);
        pageRange.setPageSize(position);
        EventBus.getDefault().post(pageRange);
    }
}
