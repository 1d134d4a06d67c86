/*
 * A list row that shows one DJ song list: its name, its song count and a cover image. A click on
 * the row tells the optional listener, sends two report events, then opens the song-list detail
 * screen. bindSongList stores the DJSongList that onClick later reads, so a row must be bound
 * before it can be clicked.
 */
package com.dalvotix.client.myhome.visitor.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.common.skin.SkinManager;
import com.dalvotix.client.R;
import com.dalvotix.client.dj.DjListDetailActivity2;
import com.dalvotix.client.dj.entity.DJSongList;
import com.dalvotix.client.live_audio.base.BaseViewHolder2;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.myhome.visitor.MyHomeReportUtils;
import com.dalvotix.client.widget.FrescoDraweeView;

public class SongListViewHolder extends BaseViewHolder2<Song> implements View.OnClickListener {

    private RelativeLayout layout;
    private TextView songCountView;
    private ImageView arrow;
    private View divider;
    private FrescoDraweeView iconView;
    private TextView nameView;
    private DJSongList songList;
    private VisitorWorkAdapter.ActionListener listener;

    public SongListViewHolder(View itemView, VisitorWorkAdapter.ActionListener listener) {
        super(itemView);
        // All child views are looked up once here and reused on every rebind, so the row layout
        // must contain each of these ids.
        this.layout = (RelativeLayout) itemView.findViewById(R.id.layout_songlist);
        songCountView = (TextView) itemView.findViewById(R.id.songs_count);
        arrow = (ImageView) itemView.findViewById(R.id.arrow);
        divider = itemView.findViewById(R.id.v_line);
        nameView = (TextView) itemView.findViewById(R.id.songlist_name);
        iconView = (FrescoDraweeView) itemView.findViewById(R.id.songlist_icon);
        // The click handler is set on the whole row view, not only on the inner layout.
        itemView.setOnClickListener(this);
        this.listener = listener;
    }

    /**
     * Does nothing. Rows are filled through bindSongList, which takes a DJSongList instead of a
     * Song.
     */
    @Deprecated
    @Override
    public void bind(Song data, int position) {
    }

    public void bindSongList(DJSongList data, int position) {
        // data is used here before the null check below and again on the name line, so callers
        // must pass a non-null list.
        songCountView.setText(data.getSongCount() + "首");
        // A null or empty URL shows the placeholder drawable from
        // the skin manager.
        if (data != null) {
            if (data.getPhotoUrl() != null && !data.getPhotoUrl().equals("")) {
                iconView.setImageURI(data.getPhotoUrl());
            } else {
                iconView.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.songlist_no_pic));
            }
        }
        // Kept for onClick, which reads its id and passes it to the detail screen.
        songList = data;
        nameView.setText(data.getName());
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // Passes the list's id to the listener only when one was given. Without a bound list,
            // songList.getId() would throw.
            listener.onAction("歌单", "", songList.getId());
        }
        MyHomeReportUtils.reportHomepageWork("SongList");
        MyHomeReportUtils.reportGuestSongSheetClick();
        Intent i = new Intent(context, DjListDetailActivity2.class);
        Bundle mBundle = new Bundle();
        // DjListDetailActivity2 reads the list back under this bundle key, so the key must match
        // on both sides.
        mBundle.putSerializable("djsonglist_bundle_data", songList);
        i.putExtras(mBundle);
        // context comes from BaseViewHolder2.
        context.startActivity(i);
    }
}
