/*
 * Lists recommended songs from a SongBean with cover, name and singer name, and starts playback of
 * the whole list from the tapped row, then reports the tapped song. Rows are read from
 * songBean.getSongs() by position at bind and tap time; RecommendListAdapter's ItemVH builds a new
 * instance of this adapter each time it binds.
 */
package com.dalvotix.client.play.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.BasePathAdapter;
import com.zaltatro.common.player.PlayerController;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.R;
import com.dalvotix.client.adapter.BaseViewHolder;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.play.SongUmsReporter;
import com.dalvotix.client.play.entity.RecommendListEntity;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.FrescoDraweeView;

import java.util.List;

public class RecommendSongAdapter extends BasePathAdapter {
   private RecommendListEntity.SongBean songBean;
   private Context context;

   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      bindHolder((BaseViewHolder) holder, position);
   }

   @Override
   public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return createHolder(parent, viewType);
   }

   public RecommendSongAdapter(Context context, RecommendListEntity.SongBean entity, PathInfo pathInfo) {
      super(pathInfo);
      this.context = context;
      songBean = entity;
   }

   public BaseViewHolder createHolder(ViewGroup parent, int viewType) {
      View view = View.inflate(context, R.layout.player_recommend_list_item_songs, null);
      VH vh = new VH(view, this);
      return vh;
   }

   public void bindHolder(BaseViewHolder holder, int position) {
      holder.bindData(position);
   }

   @Override
   public int getItemCount() {
      // A null bean, a null song list or an empty one all count as zero rows.
      return songBean != null && songBean.getSongs() != null
              && songBean.getSongs().size() > 0
              ? songBean.getSongs().size()
              : 0;
   }

   private class VH extends BaseViewHolder {
      private FrescoDraweeView coverView;
      private TextView nameView;
      private TextView userView;

      public VH(View itemView, PathInfo pathInfo) {
         super(itemView, pathInfo);

         coverView = (FrescoDraweeView) itemView.findViewById(R.id.icon);
         nameView = (TextView) itemView.findViewById(R.id.songName);
         userView = (TextView) itemView.findViewById(R.id.songUser);
         itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               List<Song> songs = songBean.getSongs();
               // The whole list is handed to the player together with the tapped index, so
               // playback continues through the following recommendations.
               PlayerController.playSongList(songs, getAdapterPosition(), true);
               int position = getAdapterPosition();
               // The position is read again and checked against the list size, so an index past
               // the end only skips the click report.
               if (position < songs.size()) {
                  Song s = songs.get(position);
                  SongUmsReporter.reportSongClick20240(s);
               }
            }
         });
      }

      @Override
      public void bindData(int position) {
         Song s = songBean.getSongs().get(position);
         nameView.setText(s.getName());
         userView.setText(s.getUserName());
         String photo = ToolUtils.getPhoto(s.getPhoto(), 200, 200);
         // Logs the resolved cover URL at debug level before it is shown.
         KGLog.d("photo:" + photo);
         coverView.setCustomImgUrl(photo);
      }
   }
}
