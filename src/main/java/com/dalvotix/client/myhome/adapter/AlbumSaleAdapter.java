/*
 * Shows album entities in a RecyclerView with one of two row layouts picked by the constructor
 * flags. Each row binds cover, owner nickname, title and an optional price. A tap opens either a
 * purchase screen or a detail screen, again depending on those flags. The holder reads the
 * adapter's two flags both when binding and when routing clicks. setAlbums only swaps the list, so
 * the caller must refresh the RecyclerView itself.
 */
package com.dalvotix.client.myhome.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvotix.client.R;
import com.dalvotix.client.musicbox.AlbumEvents;
import com.dalvotix.client.myhome.entity.AlbumSaleEntity;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.widget.FrescoDraweeView;

import java.util.ArrayList;

public class AlbumSaleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Starts empty; setAlbums may replace it with any list, including null, which getItemCount
     * treats as zero rows.
     */
    private ArrayList<AlbumSaleEntity> albumList = new ArrayList<>();
    private boolean showPrice = false;
    private boolean isMyAlbums = false;

    public AlbumSaleAdapter(boolean showPrice, boolean isMyAlbums) {
        this.showPrice = showPrice;
        this.isMyAlbums = isMyAlbums;
    }

    /**
     * Stores the given list reference without copying it and without calling notifyDataSetChanged.
     */
    public void setAlbums(ArrayList<AlbumSaleEntity> list) {
        this.albumList = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 1 is returned only when prices are shown and the list is not the user's own. Both
        // layouts feed the same holder, so each must provide the same view ids.
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_album_list_item, parent, false);
            return new AlbumSaleHolder(view);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_album_list_item2, parent, false);
        return new AlbumSaleHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((AlbumSaleHolder) holder).bind(albumList.get(position));
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends only on the constructor flags, so every row in one adapter uses the
        // same layout. For example, showPrice true with isMyAlbums false gives 1, while isMyAlbums
        // true gives 2 whatever showPrice is.
        return ((!this.isMyAlbums && this.showPrice) ? 1 : 2);
    }

    @Override
    public int getItemCount() {
        // A null or empty list yields zero rows, so onBindViewHolder is never asked for a missing
        // item.
        if (albumList != null && albumList.size() > 0) {
            return albumList.size();
        }
        return 0;
    }

    private class AlbumSaleHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private AlbumSaleEntity album;
        private FrescoDraweeView coverView;
        private TextView nicknameText;
        private TextView priceText;
        private TextView titleText;

        public AlbumSaleHolder(View itemView) {
            super(itemView);
            coverView = ((FrescoDraweeView) itemView.findViewById(R.id.iv_img));
            titleText = ((TextView) itemView.findViewById(R.id.tv_memo));
            nicknameText = ((TextView) itemView.findViewById(R.id.tv_nickname));
            priceText = ((TextView) itemView.findViewById(R.id.tv_price));
            // The holder is its own click listener. It acts on the album field set by the latest
            // bind, so a recycled row opens the item it currently shows.
            itemView.setOnClickListener(this);
        }

        public void bind(AlbumSaleEntity album) {
            this.album = album;
            coverView.setImageURI(album.getCover());
            nicknameText.setText(album.getUser().getNN());
            titleText.setText(album.getTitle());
            // The price appears only when prices are enabled and the price string is non-empty.
            // Otherwise it is set to GONE, so a recycled row never keeps a previous album's price.
            if (showPrice && !TextUtils.isEmpty(album.getPrice())) {
                priceText.setVisibility(View.VISIBLE);
                priceText.setText(String.format("￥%s", album.getPrice()));
            } else {
                priceText.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View view) {
            // With prices enabled or on the user's own albums, a tap reports a selling event and
            // opens the buy screen. Otherwise it reports a library event and opens the detail
            // screen with two fixed path labels.
            if (showPrice || isMyAlbums) {
                AlbumEvents.reportAlbumListSelling();
                ActivityUtils.toBuyAlbumActivity(this.itemView.getContext(), album.getId(),
                        album.getCover(), album.getAlbumId());
            } else {
                AlbumEvents.reportAlbumListLibrary();
                ActivityUtils.toAlbumDetailActivity(this.itemView.getContext(), album.getId(), album.getAlbumId(),
                        new String[]{"我页面", "我的已购项目"});
            }
        }
    }
}
