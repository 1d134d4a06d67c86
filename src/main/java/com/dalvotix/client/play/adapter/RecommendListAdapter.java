/*
 * Builds the player page's recommendation section from one RecommendListEntity as up to four rows:
 * a title row and a nested list row for recommended songs, and the same pair for recommended song
 * lists. getItemCount decides which sections have data, getItemViewType maps each position to a
 * type code, and createHolder turns the code into a TitleVH or an ItemVH. Each ItemVH hosts a
 * nested RecyclerView whose RecommendSongAdapter or RecommendSongListAdapter is rebuilt from the
 * entity on every bind. setEntity only stores the entity and does not notify the view.
 */
package com.dalvotix.client.play.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.BasePathAdapter;
import com.dalvotix.client.R;
import com.dalvotix.client.adapter.BaseViewHolder;
import com.dalvotix.client.play.entity.RecommendListEntity;

public class RecommendListAdapter extends BasePathAdapter {
   private RecommendListEntity entity;
   private LayoutInflater inflater;
   private Context context;

   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      bindHolder((BaseViewHolder) holder, position);
   }

   @Override
   public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return createHolder(parent, viewType);
   }

   public RecommendListAdapter(Context context, PathInfo pathInfo) {
      super(pathInfo);
      this.context = context;
      inflater = LayoutInflater.from(context);
   }

   public void setEntity(RecommendListEntity entity) {
      this.entity = entity;
   }

   @Override
   public int getItemViewType(int position) {
      int count = getItemCount();
      // Type codes: 1 is the song title, 2 the song row, 3 the song-list title, 4 the song-list
      // row. With both sections present the song lists come first, giving 3, 4, 1, 2.
      if (count == 4) {
         if (position == 0) return 3;
         if (position == 1) return 4;
         if (position == 2) return 1;
         if (position == 3) return 2;
      } else if (count == 2) {
         if (entity != null
                 && entity.getSong() != null
                 && entity.getSong().getSongs() != null
                 && entity.getSong().getSongs().size() > 0) {
            if (position == 0) return 1;
            if (position == 1) return 2;
         } else if (entity != null
                 && entity.getSongList() != null
                 && entity.getSongList().getSongLists() != null
                 && entity.getSongList().getSongLists().size() > 0) {
            if (position == 0) return 3;
            if (position == 1) return 4;
         }
      }

      // Any other count or position yields 0, which createHolder turns into an empty placeholder
      // row.
      return 0;
   }

   @Override
   public int getItemCount() {
      if (entity != null) {
         // Four rows when songs and song lists are both non-empty, two when only one of them is,
         // otherwise none; for example 5 songs and an empty song-list list give 2.
         if (entity != null
                 && entity.getSong() != null
                 && entity.getSong().getSongs() != null
                 && entity.getSong().getSongs().size() > 0
                 && entity.getSongList() != null
                 && entity.getSongList().getSongLists() != null
                 && entity.getSongList().getSongLists().size() > 0) {
            return 4;
         } else if (entity != null
                 && entity.getSong() != null
                 && entity.getSong().getSongs() != null
                 && entity.getSong().getSongs().size() > 0) {
            return 2;
         } else if (entity != null
                 && entity.getSongList() != null
                 && entity.getSongList().getSongLists() != null
                 && entity.getSongList().getSongLists().size() > 0) {
            return 2;
         }
      }

      return 0;
   }

   public BaseViewHolder createHolder(ViewGroup parent, int viewType) {
      // View type 2 maps to ItemVH type 1 (songs) and view type 4 to ItemVH type 2 (song lists),
      // so the two numberings differ.
      switch (viewType) {
         case 1:
            // Titles are read from entity when the holder is created, and again each time TitleVH
            // binds, so a changed entity shows its titles in reused holders.
            return new TitleVH(entity.getSong().getTitle(),inflater.inflate(R.layout.player_recommend_list_item_title, parent, false), this, viewType);
         case 2:
            return new ItemVH(1, View.inflate(context, R.layout.player_recommend_list_item, null), this);
         case 3:
            return new TitleVH(entity.getSongList().getTitle(),inflater.inflate(R.layout.player_recommend_list_item_title, parent, false), this, viewType);
         case 4:
            return new ItemVH(2, View.inflate(context, R.layout.player_recommend_list_item, null), this);
      }
      // View type 0 gets a bare TextView holder that binds nothing.
      return new BaseViewHolder(new TextView(context),this) {
         @Override
         public void bindData(int position) {
         }
      };
   }

   public void bindHolder(BaseViewHolder holder, int position) {
      holder.bindData(position);
   }

   private class TitleVH extends BaseViewHolder {
      private TextView titleView;
      private String title;
      private int type;

      public TitleVH(String title, View itemView, PathInfo pathInfo, int type) {
         super(itemView,pathInfo);
         this.title = title;
         // Holds the view type (1 or 3) so bindData knows whether to read the song title or the
         // song-list title.
         this.type = type;
         titleView = (TextView) itemView.findViewById(R.id.tvTitle);
         titleView.setText(title);
      }

      @Override
      public void bindData(int position) {
         title = type == 1 ? entity.getSong().getTitle() : entity.getSongList().getTitle();
         titleView.setText(title);
      }
   }

   private class ItemVH extends BaseViewHolder {
      private RecyclerView recyclerView;
      private int type;

      public ItemVH(int type, View itemView, PathInfo pathInfo) {
         super(itemView,pathInfo);
         this.type = type;
         recyclerView = (RecyclerView) itemView.findViewById(R.id.recyclerView);
         // LinearLayoutManager built with only a context lays the nested list out vertically.
         recyclerView.setLayoutManager(new LinearLayoutManager(context));
      }

      @Override
      public void bindData(int position) {
         // Each bind builds a new nested adapter from the current entity and passes this holder as
         // its PathInfo, so the nested rows always reflect the latest entity.
         switch (type) {
            case 1:
               //播放器页推荐单曲
               RecommendSongAdapter songAdapter = new RecommendSongAdapter(context, entity.getSong(),this);
               recyclerView.setAdapter(songAdapter);
               break;
            case 2:
               //播放器页推荐歌单
               RecommendSongListAdapter adapter = new RecommendSongListAdapter(context, entity.getSongList(),this);
               recyclerView.setAdapter(adapter);
               break;
         }
      }
   }
}
