/*
 * Lists a user's albums in a RecyclerView and adds one extra tips row after the last album when
 * the list is non-empty. getItemViewType marks album positions as type 1 and the trailing position
 * as type 2, onCreateViewHolder inflates the matching layout, and only album rows receive data in
 * onBindViewHolder. Two flags shape the album rows: arrowVisible is read once when a holder is
 * built, while purchasedMode is read on every bind. Tapping an album row opens its detail page,
 * tapping its arrow posts an ItemPositionEvent, and tapping the tips row opens AlbumListActivity.
 */
package com.dalvotix.client.myhome.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.BasePathAdapter;
import com.jalratia.wsing.template.common.adapter.BasePathVH;
import com.dalvotix.client.R;
import com.dalvotix.client.album.b.AlbumInfo;
import com.dalvotix.client.myhome.event.ItemPositionEvent;
import com.dalvotix.client.myhome.ui.AlbumListActivity;
import com.dalvotix.client.myhome.visitor.MyHomeReport;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.widget.FrescoDraweeView;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;

public class AlbumListForBuyAdapter extends BasePathAdapter<RecyclerView.ViewHolder> {

    /**
     * Read in bind on every call, so a change shows on the next rebind: true shows the buyer name
     * and a purchased count, false shows the creation time and the song total.
     */
    private boolean purchasedMode = false;
    /**
     * Read only in the AlbumViewHolder constructor, so it must be set before rows are created;
     * holders that already exist keep their arrow state.
     */
    private boolean arrowVisible = false;

    public void setPurchasedMode(boolean purchasedMode) {
        this.purchasedMode = purchasedMode;
    }

    public void setArrowVisible(boolean arrowVisible) {
        this.arrowVisible = arrowVisible;
    }

    private ArrayList<AlbumInfo> albums = new ArrayList<>();

    /**
     * Keeps the caller's list reference rather than the default empty list, so changes to that
     * list show up after a notify; a null list yields zero rows.
     */
    public AlbumListForBuyAdapter(ArrayList<AlbumInfo> albums, PathInfo pathInfo) {
        super(pathInfo);
        this.albums = albums;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 1 comes from getItemViewType for positions inside the album list; anything else is
        // the trailing tips row.
        if (viewType == 1) {
            return new AlbumViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_buy_album_info, parent, false), this);
        } else {
            return new TipsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_buy_album_tips, parent, false), this);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The tips row has no per-position data, so only album rows are bound; position is always
        // below albums.size() here.
        if (holder instanceof AlbumViewHolder) {
            AlbumViewHolder albumViewHolder = (AlbumViewHolder) holder;
            albumViewHolder.bind(albums.get(position), position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 albums, positions 0 to 2 return 1 and position 3, the extra row, returns 2.
        if (position < albums.size()) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public int getItemCount() {
        // Adds one for the tips row: 3 albums give 4 rows, while an empty or null list gives 0, so
        // the tips row never shows alone.
        return albums != null && albums.size() > 0 ? albums.size() + 1 : 0;
    }

    /**
     * Trailing row under the albums; the whole row is clickable and leads to the full album list
     * screen.
     */
    private class TipsViewHolder extends BasePathVH implements View.OnClickListener {

        public TipsViewHolder(View inflate, PathInfo pathInfo) {
            super(inflate, pathInfo);

            View root = itemView;
            root.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(v.getContext(), AlbumListActivity.class);
            startActivity(intent);
        }
    }

    private class AlbumViewHolder extends BasePathVH implements View.OnClickListener {

        private RelativeLayout layout;
        private LinearLayout albumImgLayout;
        private FrescoDraweeView coverView;
        private TextView titleView;
        private ImageView arrowView;
        private TextView countView;
        private TextView authorView;
        private AlbumInfo album;

        public AlbumViewHolder(View inflate, PathInfo pathInfo) {
            super(inflate, pathInfo);

            layout = inflate.findViewById(R.id.layout_songlist);

            albumImgLayout = inflate.findViewById(R.id.album_img_layout);

            coverView = inflate.findViewById(R.id.iv_songlist);

            titleView = inflate.findViewById(R.id.songlist_name);

            arrowView = inflate.findViewById(R.id.arrow);

            countView = inflate.findViewById(R.id.album_count_tv);

            authorView = inflate.findViewById(R.id.album_author_tv);

            // Arrow visibility and its listener are fixed here at creation time, which is why
            // arrowVisible has no effect on holders already built.
            if (arrowVisible) {
                arrowView.setVisibility(View.VISIBLE);
                arrowView.setOnClickListener(this);
            } else {
                arrowView.setVisibility(View.GONE);
                arrowView.setOnClickListener(null);
            }

            View root = itemView;
            root.setOnClickListener(this);
        }

        public void bind(AlbumInfo album, int position) {
            this.album = album;
            // Stores the bound position on the arrow so onClick can read it back; rebinding a
            // recycled holder overwrites it.
            arrowView.setTag(position);
            coverView.setImageURI(album.getCover());
            titleView.setText(album.getTitle());

            // Chooses between a buyer view (owner name and a purchase count) and a catalogue view
            // (creation time and song total).
            if (purchasedMode) {
                authorView.setText(album.getAlbumUser().getName());
                //已购X张
                countView.setText(String.format("已购%s张", album.getUserBuyNum()));
            } else {
                authorView.setText(album.getCreateTime());
                //总量
                countView.setText(String.format("%s首", album.getTotal()));
            }

        }


        @Override
        public void onClick(View v) {
            // Any click not from the arrow comes from the row itself, and uses the album from the
            // last bind to report the click and open its detail page.
            if (v.getId() != R.id.arrow) {
                MyHomeReport.reportPurchasedMusicTabListClick("album");
                ActivityUtils.toAlbumDetailActivity(this, album.getAlbumCode(), album.getAlbumId(), new String[]{"我页面", "我的已购项目"});
            } else {
                // The tag is the position written in bind, so it matches the row as last bound.
                int clickPosition = (int) v.getTag();
                postEvent(clickPosition);
            }

        }

        /**
         * Posts an event with position fixed at 1 and the clicked row index in count; the arrow on
         * row 2 posts position 1, count 2.
         */
        private void postEvent(int clickPosition) {
            ItemPositionEvent event = new ItemPositionEvent();
            event.setPosition(1);
            event.setCount(clickPosition);
            EventBus.getDefault().post(event);
        }
    }
}
