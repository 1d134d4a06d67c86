/*
 * Shows up to three albums as cards, and tapping a card opens that album's detail page. The
 * showPrice flag, fixed at construction, picks the layout through getItemViewType and decides
 * whether the price text is visible. setAlbums only replaces the list, so callers must call
 * notifyDataSetChanged themselves.
 */
package com.dalvotix.client.album.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvotix.client.R;
import com.dalvotix.client.album.AlbumDetailStatistics;
import com.dalvotix.client.album.b.AlbumInfo;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.widget.FrescoDraweeView;

import java.util.ArrayList;

public class AlbumListAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Starts empty so counting is safe before setAlbums; a null passed in later is treated as
     * empty by getItemCount.
     */
    private ArrayList<AlbumInfo> albums=new ArrayList<>();
    private boolean showPrice=false;
    public AlbumListAdapter2(boolean showPrice){
        this.showPrice =showPrice;
    }

    public  void setAlbums(ArrayList<AlbumInfo> albums){
        this.albums=albums;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Type 1 comes only from showPrice being true; both layouts use the same holder and
            // the same view ids.
            if (viewType==1){
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_album_list_item, parent, false);
                return  new AlbumItemViewHolder(view);
            }else {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_album_list_item2, parent, false);
                return  new AlbumItemViewHolder(view);
            }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AlbumItemViewHolder holder1= (AlbumItemViewHolder) holder;
        holder1.bind(albums.get(position));
    }

    @Override
    public int getItemViewType(int position) {
        if (showPrice){
            return 1;
        }else {
            return 2;
        }

    }

    @Override
    public int getItemCount() {
        if (albums==null||albums.size()<=0){
            return 0;
        }
        // Caps the count at three: seven albums give 3, two give 2.
        return albums.size()>3?3:albums.size();
    }

    private class AlbumItemViewHolder extends   RecyclerView.ViewHolder implements View.OnClickListener {
        private FrescoDraweeView coverImage;
        private TextView memoText,nicknameText,priceText;
        private AlbumInfo album;

        public AlbumItemViewHolder(View itemView) {
            super(itemView);
            this.coverImage= (FrescoDraweeView) itemView.findViewById(R.id.iv_img);
            memoText= (TextView) itemView.findViewById(R.id.tv_memo);
            nicknameText= (TextView) itemView.findViewById(R.id.tv_nickname);
            priceText= (TextView) itemView.findViewById(R.id.tv_price);
            itemView.setOnClickListener(this);
        }

        /**
         * Stores the album so that onClick opens the one most recently bound to this recycled
         * view.
         */
        public void bind(AlbumInfo album){
            this.album=album;
            this.coverImage.setImageURI(album.getCover());
            nicknameText.setText(album.getAlbumUser().getName());
            memoText.setText(album.getTitle());
            if (showPrice){
                priceText.setVisibility(View.VISIBLE);
                priceText.setText(String.format("",album.getPrice()));
            }else {
                priceText.setVisibility(View.GONE);
            }

        }

        /**
         * Reports the tap, then opens the detail page for this holder's current album by both code
         * and id.
         */
        @Override
        public void onClick(View v) {
            AlbumDetailStatistics.reportOtherAlbum();
            ActivityUtils.toAlbumDetailActivity(itemView.getContext(),album.getAlbumCode(), album.getAlbumId());
        }
    }


}
