/*
 * Shows an album list that can carry two extra rows on top, for the user's original songs and
 * cover songs, each of which opens MusicListActivity. While extraItemsVisible is true, positions 0
 * and 1 get view types 1 and 2 and are bound by the private VH with a null item. All album
 * positions shift down by two: getItemCount adds two rows and getItem subtracts two. Every other
 * position is delegated to CommonAlbumListAdapter. Only setExtraItemsVisible refreshes the list,
 * so a user or goods set later shows only on the next bind or click.
 */
package com.dalvotix.client.myhome.musiciantask.adapter;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.TempletBaseVH2;
import com.dalvotix.client.R;
import com.dalvotix.client.album.b.AlbumInfo;
import com.dalvotix.client.model.User;
import com.dalvotix.client.myhome.adapter.CommonAlbumListAdapter;
import com.dalvotix.client.myhome.musiciantask.MusicListActivity;
import com.dalvotix.client.myhome.musiciantask.MusicianTaskUmsLogger;
import com.dalvotix.client.myhome.musiciantask.entity.MusicianGoods;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.widget.FrescoDraweeView;

import java.util.ArrayList;

/**
 * 专辑列表adapter
 */

public class AlbumListAdapter extends CommonAlbumListAdapter {


    /**
     * Source of the counts for rows 0 and 1 (getTYC and getTFC); while null, the count text stays
     * empty as initViews left it.
     */
    private User user;

    /**
     * Sent as the "musician_key" extra when either extra row is clicked; it may still be null if
     * setGoods was never called.
     */
    private MusicianGoods goods;

    //是否显示我的原创歌曲和我的翻唱歌曲
    private boolean extraItemsVisible = false;


    public AlbumListAdapter(PathInfo pathInfo, ArrayList<AlbumInfo> data) {
        super(pathInfo, data);
    }


    @Override
    public TempletBaseVH2 createItemViewHolder(ViewGroup parent, int type) {
        // Types 1 and 2 are the ones getItemViewType returns for the two extra rows; both share
        // one layout and VH, which chooses its content by position.
        if (type == 2 || type == 1) {
            return new VH(pathInfo, inflate3(parent, R.layout.item_buy_album_info, false));
        } else {
            return super.createItemViewHolder(parent, type);
        }
    }


    /**
     * A full refresh is needed because the item count and every album position move by two.
     */
    public void setExtraItemsVisible(boolean extraItemsVisible) {
        this.extraItemsVisible = extraItemsVisible;
        notifyDataSetChanged();
    }

    /**
     * Does not refresh the list; rows already bound keep their old count until they are bound
     * again.
     */
    public void setUser(User user) {
        this.user = user;
    }

    public void setGoods(MusicianGoods goods) {
        this.goods = goods;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 maps to type 1 and position 1 to type 2.
        if (extraItemsVisible && (position == 0 || position == 1)) {
            return position != 0 ? 2 : 1;
        } else {
            return super.getItemViewType(position);
        }
    }


    @Override
    public void bindViewHolder(TempletBaseVH2 holder, int position) {
        // getItem returns null for these rows, so VH.bindView works from the position alone.
        if (extraItemsVisible && (position == 0 || position == 1)) {
            holder.bind(getItem(position), position);
        } else {
            super.bindViewHolder(holder, position);
        }
    }

    @Override
    public Object getItem(int position) {
        if (extraItemsVisible && (position == 0 || position == 1)) {
            return null;
        } else {
            // Example: with the extra rows shown, position 5 reads data index 3; with them hidden
            // it reads index 5.
            return data.get(extraItemsVisible ? position - 2 : position);
        }
    }


    @Override
    public int getItemCount() {
        // Adds the two extra rows on top of the parent's count, or nothing while they are hidden.
        return super.getItemCount() + (extraItemsVisible ? 2 : 0);
    }


    /**
     * Holder for the two extra rows; it fills the title, count and cover by position and opens the
     * song list on a click anywhere in the row.
     */
    private class VH extends TempletBaseVH2 implements View.OnClickListener {

        private FrescoDraweeView coverView;
        private TextView titleView;
        private ImageView arrowView;
        private TextView countView;
        private TextView authorView;
        private View albumImageView;


        public VH(PathInfo pathInfo, View itemView) {
            super(itemView, pathInfo);
        }

        @Override
        protected void initViews(View view) {
            coverView = view.findViewById(R.id.iv_songlist);
            titleView = view.findViewById(R.id.songlist_name);
            arrowView = view.findViewById(R.id.arrow);
            countView = view.findViewById(R.id.album_count_tv);
            authorView = view.findViewById(R.id.album_author_tv);
            albumImageView = view.findViewById(R.id.album_img);

            // The extra rows show no author.
            authorView.setVisibility(View.GONE);


            // Places the count below the title, between the album image and the arrow, with a 16dp
            // right margin and a 6dp top margin.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.rightMargin = DisplayUtil.dip2px(getContext(),16);
            lp.topMargin = DisplayUtil.dip2px(getContext(),6);
            lp.addRule(RelativeLayout.LEFT_OF,R.id.arrow);
            lp.addRule(RelativeLayout.RIGHT_OF,R.id.album_img);
            lp.addRule(RelativeLayout.BELOW, R.id.songlist_name);
            countView.setLayoutParams(lp);

            // Cleared so that a row bound without a user shows no count.
            countView.setText("");
        }

        @Override
        protected void setupListeners() {
            // The album image stays INVISIBLE, so it still takes space and the count keeps its
            // RIGHT_OF anchor.
            albumImageView.setVisibility(View.INVISIBLE);
            itemView.setOnClickListener(this);
            arrowView.setVisibility(View.VISIBLE);
            arrowView.setImageResource(R.drawable.arrow_6970);
        }

        @Override
        protected void bindView(int position) {
            switch (position) {
                case 0:
                    titleView.setText("我的原创歌曲");
                    // The count is written only when a user has been set.
                    if (user != null) {
                        countView.setText(String.format("", user.getTYC()));
                    }
                    coverView.setImageResId(R.drawable.cover_original_6970);
                    break;
                case 1:
                    if (user != null) {
                        countView.setText(String.format("", user.getTFC()));
                    }
                    titleView.setText("我的翻唱歌曲");
                    coverView.setImageResId(R.drawable.cover_cover_6970);
                    break;
            }

        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getContext(), MusicListActivity.class);
            // The type extra is the reverse of the view type: row 0 (original songs) sends 2 and
            // row 1 (cover songs) sends 1.
            intent.putExtra("type", getAdapterPosition() == 0 ? 2 : 1);
            intent.putExtra("musician_key", goods);
            startActivity(intent);
            // Row 0 logs click 4363; any other position logs 4364.
            if (getAdapterPosition() == 0) {
                MusicianTaskUmsLogger.sendClick4363();
            } else {
                MusicianTaskUmsLogger.sendClick4364();
            }
        }

    }
}
