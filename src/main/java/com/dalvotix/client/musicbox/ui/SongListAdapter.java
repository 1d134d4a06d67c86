/*
 * RecyclerView adapter for song-list cards. Each holder fills in the name, listener count, cover,
 * creator name and a badge from the entry at its position. Tapping a card reports a statistic and
 * opens DjListDetailActivity2 with that song list in the bundle under "djsonglist_bundle_data".
 * Tapping the creator's name instead opens the visitor page for a creator with a positive id.
 */
package com.dalvotix.client.musicbox.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvotix.client.R;
import com.dalvotix.client.dj.DJStatisticsUtils;
import com.dalvotix.client.dj.DjListDetailActivity2;
import com.dalvotix.client.dj.entity.DJSongList;
import com.dalvotix.client.model.User;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.FrescoDraweeView;

import java.util.ArrayList;
import java.util.List;

public class SongListAdapter extends RecyclerView.Adapter<SongListAdapter.SongListViewHolder> {
    private List<DJSongList> songLists;
    private Context context;
    private int itemWidth;
    private int coverWidth;

    public SongListAdapter(Context context, List<DJSongList> songLists) {
        this.context = context;
        // A null list becomes empty, so getItemCount and bind need no null checks. A non-null list
        // is kept by reference, so the caller's later changes show after a notify.
        this.songLists = songLists == null ? new ArrayList<DJSongList>() : songLists;
        // Half of the width from ToolUtils.getWidth, less dip2px(context, 30). For example, a
        // width of 1080 with dip2px returning 90 gives (1080 - 90) / 2 = 495.
        itemWidth = (ToolUtils.getWidth(context) - DisplayUtil.dip2px(context, 30)) / 2;
        coverWidth = itemWidth;
    }

    @Override
    public SongListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_songlib_songlist, parent, false);
        return new SongListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SongListViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return songLists.size();
    }

    public class SongListViewHolder extends RecyclerView.ViewHolder {
        public FrescoDraweeView cover;
        public TextView name;
        public TextView count;
        public TextView singer;
        private TextView gradeIcon;
        public SongListViewHolder(View view) {
            super(view);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sent on every card tap, even when the position check below then rejects it.
                    DJStatisticsUtils.reportSongListClick();
                    // getAdapterPosition returns NO_POSITION (-1) while a change is pending or
                    // after the item was removed. The bounds check stops get() from throwing in
                    // that case.
                    int position = getAdapterPosition();
                    if (songLists != null && position >= 0 && position < songLists.size()) {
                        Intent intent = new Intent(context, DjListDetailActivity2.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("djsonglist_bundle_data", songLists.get(position));
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }

                }
            });

            cover = (FrescoDraweeView) view.findViewById(R.id.iv_songlist_img);
            // A ratio of 1 makes the cover square.
            cover.setAspectRatio(1f);

            name = (TextView) view.findViewById(R.id.tv_songlist_name);
            count = (TextView) view.findViewById(R.id.tv_songlist_count);
            gradeIcon = itemView.findViewById(R.id.gradeIv);
            singer = itemView.findViewById(R.id.singer);
            // The name view handles its own click, so tapping it opens the creator page rather
            // than the song-list detail. clickListener is already set here, because Java runs
            // field initializers before the rest of the constructor body.
            singer.setOnClickListener(clickListener);

        }

        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //点击歌手的名称
                int position = getAdapterPosition();
                // Same NO_POSITION and out-of-range guard as the card click.
                if (position < 0 || position >= songLists.size()) {
                    return;
                }
                User author = songLists.get(position).getCreator();
                if (author != null) {
                    // Only creators with a positive id open a visitor page; zero or negative ids
                    // do nothing.
                    if (author.getId() > 0) {
                        ActivityUtils.toVisitorActivity(context, author.getId(), author);
                    }
                }
            }
        };



        public void bind(int position) {
            DJSongList songList = songLists.get(position);
            name.setText(songList.getName());
            // A count of zero or less shows empty text instead of "0".
            if (songList.getListenersCount() <= 0) {
                count.setText("");
            } else {
                count.setText(ToolUtils.getFormatNumber(songList.getListenersCount()));
            }
            // Asks ToolUtils.getPhoto for an 800 by 800 version of the photo url.
            cover.setCustomImgUrl(ToolUtils.getPhoto(songList.getPhotoUrl(), 800, 800));
            User creator = songList.getCreator();
            // Both branches set visibility, because recycled holders may carry the state of an
            // earlier row.
            if (creator != null) {
                singer.setText(creator.getName());
                singer.setVisibility(View.VISIBLE);
            } else {
                singer.setVisibility(View.GONE);
            }
            if (creator != null && creator.isTao()){
                gradeIcon.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE, unlike GONE for the name, keeps the badge's space so the layout does
                // not shift.
                gradeIcon.setVisibility(View.INVISIBLE);
            }

        }
    }
}
