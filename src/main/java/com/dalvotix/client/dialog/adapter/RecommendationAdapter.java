/*
 * Shows recommended songs with cover, name and uploader, and lets a tap play, pause or resume them
 * through PlayerController. Both the click handler and bindView decide whether a row is the
 * current song by comparing its key with the application's current song. Rows only change when
 * they are redrawn, so the owner has to call refreshList when the player state changes. A tap also
 * records the tapped position for getSelectedPosition and notifies the base adapter's listener.
 */
package com.dalvotix.client.dialog.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.ItemHolder;
import com.jalratia.wsing.template.common.adapter.TempletBaseVH2;
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter3;
import com.zaltatro.common.player.PlayerController;
import com.zaltatro.common.skin.SkinManager;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.ums.events.PageEvents;
import com.dalvotix.client.widget.FrescoDraweeView;

import java.util.ArrayList;

public class RecommendationAdapter extends TempletRecyclerViewAdapter3 {
    /**
     * -1 until the first tap; after that, the adapter position of the last tapped row, kept even
     * when that tap paused the song.
     */
    private int selectedPosition=-1;

    public RecommendationAdapter(PathInfo pathInfo, ArrayList dataList) {
        super(pathInfo, dataList);
    }

    @Override
    public TempletBaseVH2 createItemViewHolder(ViewGroup parent, int viewType) {
        return new VH(inflate2(R.layout.recommendation_adapter,parent,false),pathInfo);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void refreshList() {
        notifyDataSetChanged();
    }

    private class VH extends TempletBaseVH2<Song> {
        private FrescoDraweeView coverView;
        private TextView nameView;
        private TextView userNameView;
        private ImageView playIconView;
        private View loadingView;

        public VH(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);
        }

        @Override
        protected void initViews(View itemView) {
            coverView = (FrescoDraweeView) itemView.findViewById(R.id.cover);
            nameView = (TextView) itemView.findViewById(R.id.name);
            userNameView = (TextView) itemView.findViewById(R.id.userName);
            playIconView = (ImageView) itemView.findViewById(R.id.playIcon);
            loadingView = itemView.findViewById(R.id.loading_song);
        }

        @Override
        protected void setupListeners() {
            itemView.setOnClickListener(new DebouncedClickListener(800) {

                @Override
                public void onDebouncedClick(View v) {
                    // The click is reported with the song's type string and id before any player
                    // call.
                    PageEvents.reportClick20140(data.getStrType(),data.getId());
                    selectedPosition=getAdapterPosition();

                    // If the current song has the same key, it is paused while it plays and
                    // resumed while it is paused. Any other song queues the whole list starting at
                    // this row.
                    if(MyApplication.getInstance().getCurrentPlaySong()!=null&&
                            (MyApplication.getInstance().getCurrentPlaySong().getKey().equals(data.getKey()))){
                        if (PlayerController.isPlaying()) {
                            PlayerController.pause();
                        }else if(PlayerController.isPaused()){
                            PlayerController.resume();
                        }
                    }else{
                        PlayerController.playSongList(RecommendationAdapter.this.data,getAdapterPosition(),true);
                    }
                    // The listener gets an empty ItemHolder, so it learns only that a tap
                    // happened; it can read getSelectedPosition to find which row.
                    if(RecommendationAdapter.this.listener!=null){
                        RecommendationAdapter.this.listener.itemCallBack(new ItemHolder());
                    }
                }
            });
        }

        @Override
        protected void bindView(int i) {
            // The song must have a user, because both the cover and the uploader name come from
            // it.
            coverView.setImageURI(data.getUser().getPhoto());
            nameView.setText(data.getName());
            userNameView.setText(data.getUser().getName());

            if((MyApplication.getInstance().getCurrentPlaySong()!=null)&&(MyApplication.getInstance().getCurrentPlaySong().getKey().equals(data.getKey()))){
                // Read once, so the icon and loading choices below use the same state value.
                int stateTemp = PlayerController.getPlayerState();

                // The icon shows play only when nothing is playing and the state is not 3. A
                // paused song shows play, while state 3 picks pause even if isPlaying is false; in
                // that case the icon is hidden behind the loading view.
                if (!PlayerController.isPlaying() && stateTemp != 3) {
                    playIconView.setImageResource(R.drawable.recommendation_play);
                } else {
                    playIconView.setImageResource(R.drawable.recommendation_paus);
                }

                // State 3 swaps the icon for the loading view.
                if(stateTemp==3){
                    loadingView.setVisibility(View.VISIBLE);
                    playIconView.setVisibility(View.INVISIBLE);
                }else{
                    loadingView.setVisibility(View.GONE);
                    playIconView.setVisibility(View.VISIBLE);
                }
                userNameView.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_c8));
                nameView.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_c8));
            }else{
                loadingView.setVisibility(View.GONE);
                playIconView.setVisibility(View.VISIBLE);
                playIconView.setImageResource(R.drawable.recommendation_play);
                userNameView.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_t3));
                nameView.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_t1));
            }

        }

    }

}
