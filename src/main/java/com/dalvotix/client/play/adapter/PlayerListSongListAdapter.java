/*
 * Lists DJSongList playlists as rows with a cover image and a name, and opens
 * DjListDetailActivity2 for a tapped playlist after reporting its name through PlayPageStatistics.
 * Creation and binding pass through createHolder and bindHolder to a ViewHolder that reads
 * playlists by position. The constructor is protected and passes a null PathInfo to the base
 * class.
 */
package com.dalvotix.client.play.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.BasePathAdapter;
import com.dalvotix.client.R;
import com.dalvotix.client.adapter.BaseViewHolder;
import com.dalvotix.client.dj.DjListDetailActivity2;
import com.dalvotix.client.dj.entity.DJSongList;
import com.dalvotix.client.play.statistics.PlayPageStatistics;
import com.dalvotix.client.search.SearchSonglistFragment;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.FrescoDraweeView;

import java.util.ArrayList;

public class PlayerListSongListAdapter extends BasePathAdapter {
    private ArrayList<DJSongList> playlists;
    private Context context;

    protected PlayerListSongListAdapter() {
        super(null);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((BaseViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public BaseViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(context, R.layout.item_player_songlist, null);
        ViewHolder vh = new ViewHolder(view,this);
        return vh;
    }

    public void bindHolder(BaseViewHolder holder, int position) {
        holder.bindData(position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return playlists == null ? 0 : playlists.size();
    }

    private class ViewHolder extends BaseViewHolder {
        private FrescoDraweeView coverView;
        private TextView titleView;
        private View dividerView;

        public ViewHolder(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);

            coverView = (FrescoDraweeView) itemView.findViewById(R.id.iv_songlist);
            titleView = (TextView) itemView.findViewById(R.id.songlist_name);
            dividerView = itemView.findViewById(R.id.v_line);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time, not captured at bind, so the intent
                    // carries the playlist that occupies the row when it is tapped.
                    DJSongList item = playlists.get(getAdapterPosition());
                    PlayPageStatistics.reportRecommend(item.getName());
                    Intent intent = new Intent(context, DjListDetailActivity2.class);
                    Bundle b = new Bundle();
                    // The playlist travels as a Serializable under "djsonglist_bundle_data", and
                    // "fromWhere" carries the class name of SearchSonglistFragment.
                    b.putSerializable("djsonglist_bundle_data", item);
                    intent.putExtra("fromWhere", SearchSonglistFragment.class.getName());
                    intent.putExtras(b);
                    context.startActivity(intent);
                }
            });
        }

        @Override
        public void bindData(int position) {
            DJSongList songlist = playlists.get(position);
            coverView.setCustomImgUrl(ToolUtils.getPhoto(songlist.getPhotoUrl(), 200, 200));
            titleView.setText(songlist.getName());
            // Only the last row hides its divider: with 3 playlists, position 2 hides it and
            // positions 0 and 1 show it. Both branches are needed because holders are recycled.
            if (position == playlists.size() - 1) {
                dividerView.setVisibility(View.GONE);
            } else {
                dividerView.setVisibility(View.VISIBLE);
            }
        }
    }
}
