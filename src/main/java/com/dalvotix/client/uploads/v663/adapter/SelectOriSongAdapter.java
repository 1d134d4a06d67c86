/*
 * Lists original songs as full-width "song - singer" rows and hands the tapped song to a
 * SongSelectListener. Each holder sizes its title once, in its constructor. A click looks up the
 * song through the holder's current adapter position.
 */
package com.dalvotix.client.uploads.v663.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalratia.wsing.template.common.adapter.BasePathAdapter;
import com.jalratia.wsing.base.contract.PathInfo;
import com.dalvotix.client.R;
import com.dalvotix.client.adapter.BaseViewHolder;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.live_audio.widget.present.layout.ScreenMetrics;
import com.dalvotix.client.uploads.v663.model.OriSong;
import com.dalvotix.client.util.DisplayUtil;

import java.util.ArrayList;

public class SelectOriSongAdapter extends BasePathAdapter {
    ArrayList<OriSong> songs;
    private Context context;
    private int itemHeight;
    private SongSelectListener listener;

    public SelectOriSongAdapter(Context context, ArrayList<OriSong> songs, SongSelectListener listener,PathInfo pathInfo) {
        super(pathInfo);
        this.songs = songs;
        this.context = context;
        this.listener = listener;
        // 40dp converted to pixels for the device density, used as the height of every row title.
        itemHeight = DisplayUtil.dip2px(context, 40.0F);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the layout's root params are not applied, and the holder
        // sizes the title itself.
        View inflate = View.inflate(context, R.layout.item_ori, null);
        // The adapter itself is passed in as the holder's PathInfo.
        return new SongViewHolder(inflate,this);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((BaseViewHolder) holder).bindData(position);
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    private class SongViewHolder extends BaseViewHolder {
        private TextView titleView;

        public SongViewHolder(View itemView, PathInfo pathInfo) {
            super(itemView,pathInfo);

            // Width is the screen width from ScreenMetrics and height is the 40dp value, both
            // fixed once per holder.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ScreenMetrics.screenWidth, itemHeight);
            titleView = (TextView) itemView.findViewById(R.id.textView);
            titleView.setLayoutParams(params);

            itemView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View view) {
                    // The song is looked up at click time by adapter position, so it matches
                    // whatever this holder is currently bound to.
                    listener.select(songs.get(getAdapterPosition()));
                }
            });
        }

        @Override
        public void bindData(int position) {
            OriSong song = songs.get(position);
            // For example, a song named "Song" by "Singer" shows as "Song - Singer".
            titleView.setText(String.format("%s - %s", song.songName, song.singerName));
        }
    }

    /**
     * Receives the OriSong of the row that was tapped.
     */
    public interface SongSelectListener {
        void select(OriSong song);
    }
}
