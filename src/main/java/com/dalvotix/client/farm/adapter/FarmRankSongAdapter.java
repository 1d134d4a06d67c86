package com.dalvotix.client.farm.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalratia.wsing.template.common.adapter.BasePathAdapter;
import com.jalratia.wsing.template.common.adapter.BasePathVH;
import com.dalvotix.client.R;
import com.dalvotix.client.model.Song;
import com.jalratia.wsing.base.contract.PathInfo;
import com.dalvotix.client.util.ToolUtils;
import com.zaltatro.common.player.PlayerController;

import java.util.ArrayList;
import java.util.List;

/**
 * A rank of songs: rank number, name and singer on each row. A tap plays the whole rank from that
 * song and opens the song's page or the player.
 */
public class FarmRankSongAdapter extends BasePathAdapter<FarmRankSongAdapter.VH> {
    private List<Song> songs;
    private int rankType;

    public FarmRankSongAdapter(PathInfo pathInfo, List<Song> songs) {
        super(pathInfo);
        this.songs = songs != null ? songs : new ArrayList<Song>();
    }

    /** The rank shown (3: accompaniment). */
    public void setRankType(int rankType) {
        this.rankType = rankType;
    }

    public void setSongs(List<Song> songs) {
        this.songs = songs != null ? songs : new ArrayList<Song>();
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VH(LayoutInflater.from(parent.getContext()).inflate(R.layout.mylist_song_rank_adapter, parent, false), this);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        Song song = songs.get(position);
        holder.rankNumTv.setText(String.valueOf(position + 1));
        holder.playNameTv.setText(song.getName());
        holder.playUserTv.setText(song.getUser() != null ? song.getUser().getName() : song.getUserName());
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    class VH extends BasePathVH {
        TextView playNameTv;
        TextView playUserTv;
        TextView rankNumTv;

        VH(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);
            playNameTv = (TextView) itemView.findViewById(R.id.play_name);
            playUserTv = (TextView) itemView.findViewById(R.id.play_user);
            rankNumTv = (TextView) itemView.findViewById(R.id.rank_num);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getLayoutPosition();
                    PlayerController.playSongList(songs, position, true);
                    ToolUtils.toMusicDetailOrPlayer(v.getContext(), songs.get(position));
                }
            });
        }
    }
}
