/*
 * Lists recommended song lists from a SongListBean with cover, name and song count, and opens
 * DjListDetailActivity2 for the tapped list. Rows read songListBean.getSongLists() by position at
 * bind and tap time. Each tap also sends a click report for the song PlayerController currently
 * holds.
 */
package com.dalvotix.client.play.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.BasePathAdapter;
import com.zaltatro.common.player.PlayerController;
import com.dalvotix.client.R;
import com.dalvotix.client.adapter.BaseViewHolder;
import com.dalvotix.client.dj.DjListDetailActivity2;
import com.dalvotix.client.dj.entity.DJSongList;
import com.dalvotix.client.play.SongUmsReporter;
import com.dalvotix.client.play.entity.RecommendListEntity;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.FrescoDraweeView;

public class RecommendSongListAdapter extends BasePathAdapter {
    private RecommendListEntity.SongListBean songListBean;
    private Context context;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((BaseViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public RecommendSongListAdapter(Context context, RecommendListEntity.SongListBean songListBean, PathInfo pathInfo) {
        super(pathInfo);
        this.context = context;
        this.songListBean = songListBean;
    }

    public BaseViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(context, R.layout.player_recommend_list_item_songlist, null);
        VH vh = new VH(view, this);
        return vh;
    }

    public void bindHolder(BaseViewHolder holder, int position) {
        holder.bindData(position);
    }

    @Override
    public int getItemCount() {
        // A null bean, a null list or an empty one all count as zero rows.
        return songListBean != null
                && songListBean.getSongLists() != null
                && songListBean.getSongLists().size() > 0
                ? songListBean.getSongLists().size()
                : 0;
    }

    private class VH extends BaseViewHolder {
        private FrescoDraweeView coverView;
        private TextView nameView;
        private TextView countView;

        public VH(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);

            coverView = (FrescoDraweeView) itemView.findViewById(R.id.icon);
            nameView = (TextView) itemView.findViewById(R.id.songName);
            countView = (TextView) itemView.findViewById(R.id.djSongCount);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time, so the intent carries the list that
                    // occupies the row when it is tapped.
                    DJSongList l = songListBean.getSongLists().get(getAdapterPosition());
                    Intent intent = new Intent(context, DjListDetailActivity2.class);
                    // Tags the intent with the two source labels before the list itself is added
                    // as a Serializable under "djsonglist_bundle_data".
                    SingBaseCompatActivity.putPlayData(intent, "播放页", "相似歌单");
                    Bundle b = new Bundle();
                    b.putSerializable("djsonglist_bundle_data", l);
                    intent.putExtras(b);
                    // isSelf is always false for lists opened from this page.
                    intent.putExtra("isSelf", false);
                    context.startActivity(intent);
                    // The report carries the currently playing song from PlayerController, not the
                    // tapped list.
                    SongUmsReporter.reportSongClick20239(PlayerController.fetchCurrentSong());
                }
            });
        }

        @Override
        public void bindData(int position) {
            // Reads the item at the given position argument.
            DJSongList l = songListBean.getSongLists().get(position);
            nameView.setText(l.getName());
            // A positive count fills the "%s首" format with the number, so 12 fills in 12; zero or
            // less hides the count. Both branches set visibility because holders are recycled.
            if (l.getSongCount() > 0) {
                countView.setText(String.format("%s首", l.getSongCount()));
                countView.setVisibility(View.VISIBLE);
            } else {
                countView.setVisibility(View.GONE);
            }
            coverView.setCustomImgUrl(ToolUtils.getPhoto(l.getPhotoUrl(), 200, 200));
        }
    }
}
