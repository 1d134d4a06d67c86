/*
 * Shows one album with its cover, title, company and track count, and opens the album detail page
 * when the row is tapped. The constructor hides the arrow, clears its click listener and registers
 * this holder as the row's OnClickListener. bindAlbum stores the AlbumInfo that onClick reads, so
 * it must run first.
 */
package com.dalvotix.client.myhome.visitor.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvotix.client.R;
import com.dalvotix.client.album.b.AlbumInfo;
import com.dalvotix.client.live_audio.base.KKBaseViewHolder;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.myhome.event.ItemPositionEvent;
import com.dalvotix.client.myhome.visitor.MyHomeReport;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.widget.FrescoDraweeView;
import com.jalratia.wsing.base.contract.PathInfo;
import com.ypy.eventbus.EventBus;

public class VisitorAlbumViewHolder extends KKBaseViewHolder<Song> implements View.OnClickListener {

    private RelativeLayout songlistLayout;
    private LinearLayout albumImgLayout;
    private FrescoDraweeView coverImage;
    private TextView titleText;
    private ImageView arrowView;
    private TextView countText;
    private TextView authorText;

    private WorkSongVisitorAdapter.EventReporter listener;
    private AlbumInfo albumInfo;


    public VisitorAlbumViewHolder(View parent, WorkSongVisitorAdapter.EventReporter listener, PathInfo pathInfo) {
        super(parent, pathInfo);
        songlistLayout = (RelativeLayout) parent.findViewById(R.id.layout_songlist);
        albumImgLayout = (LinearLayout) parent.findViewById(R.id.album_img_layout);
        coverImage = (FrescoDraweeView) parent.findViewById(R.id.iv_songlist);
        titleText = (TextView) parent.findViewById(R.id.songlist_name);
        arrowView = (ImageView) parent.findViewById(R.id.arrow);
        // The arrow is hidden and has no listener, so taps reach onClick through the row.
        arrowView.setVisibility(View.GONE);
        arrowView.setOnClickListener(null);
        countText = (TextView) parent.findViewById(R.id.album_count_tv);
        authorText = (TextView) parent.findViewById(R.id.album_author_tv);

        parent.setOnClickListener(this);
        this.listener = listener;
    }

    public void bindAlbum(AlbumInfo entity, int index) {
        albumInfo = entity;
        coverImage.setImageURI(entity.getCover());
        titleText.setText(entity.getTitle());
        authorText.setText(entity.getCompany());
        // The total is inserted through %s before the unit character, e.g. 10 gives "10首".
        countText.setText(String.format("%s首", entity.getTotal()));
    }

    @Override
    public void onClick(View v) {
        // For the arrow, the view's tag is read as an Integer, unboxed to int, and posted as a
        // count.
        if (v.getId() == R.id.arrow) {
            postEvent((int) v.getTag());
        } else {
            // Reports the album code to the reporter, if any, then reports a homepage work event
            // tagged "album".
            if (listener != null) {
                listener.report("专辑", "", albumInfo.getAlbumCode());
            }
            MyHomeReport.reportHomepageWork("album");
            //进入专辑
            ActivityUtils.toAlbumDetailActivity(v.getContext(), albumInfo.getAlbumCode(), albumInfo.getAlbumId());
        }
    }

    @Override
    public void bindData(Song data, int position) {

    }


    /**
     * Posts an ItemPositionEvent on the default EventBus with position fixed at 1 and the given
     * count.
     */
    private void postEvent(int count) {
        ItemPositionEvent evt = new ItemPositionEvent();
        evt.setPosition(1);
        evt.setCount(count);
        EventBus.getDefault().post(evt);
    }

}
