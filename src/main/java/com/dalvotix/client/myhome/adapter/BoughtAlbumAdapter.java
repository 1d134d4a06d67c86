/*
 * Lists albums as rows and adds one tips row at the end, which opens the full album list. Each
 * album row shows cover and title, plus either buyer name with purchase count or creation time
 * with track count, depending on purchasedMode. A row tap reports the click and opens the album
 * detail page. A tap on the optional arrow posts the row position on the default EventBus.
 * getItemViewType and getItemCount together place the tips row after the last album.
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

import com.dalvotix.client.R;
import com.dalvotix.client.album.entity.Album;
import com.dalvotix.client.myhome.state.PageRange;
import com.dalvotix.client.myhome.ui.AlbumListActivity;
import com.dalvotix.client.myhome.visitor.MyHomeReportUtils;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.FrescoDraweeView;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;

//已购专辑
public class BoughtAlbumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Read in bind, so a change affects only rows bound afterwards; the setter does not refresh
     * the list.
     */
    private boolean purchasedMode = false;//是否已购模式(否则为购买模式)
    /**
     * Read once in the AlbumHolder constructor, so it must be set before holders are created.
     * Holders that already exist keep their old arrow state.
     */
    private boolean arrowVisible = false;//小箭头是否显示
    private ArrayList<Album> albums = new ArrayList<>();

    /**
     * The list is kept by reference; a null list yields zero items through getItemCount.
     */
    public BoughtAlbumAdapter(ArrayList<Album> albums) {
        this.albums = albums;
    }

    public void setPurchasedMode(boolean purchasedMode) {
        this.purchasedMode = purchasedMode;
    }

    public void setArrowVisible(boolean arrowVisible) {
        this.arrowVisible = arrowVisible;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == Type.TYPE_NORMAL ? new AlbumHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_buy_album_info, parent, false))
                : new BoughtTipsHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_buy_album_tips, parent, false));

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The tips row needs no data, so only album rows are bound.
        if (holder instanceof AlbumHolder) {
            ((AlbumHolder) holder).bind(albums.get(position), position);
        }
    }

    /**
     * 最后一项是tip
     */
    @Override
    public int getItemViewType(int position) {
        // With 3 albums, positions 0 to 2 are album rows and position 3 is the tips row.
        return position < albums.size() ? Type.TYPE_NORMAL : Type.TYPE_TIPS;
    }

    @Override
    public int getItemCount() {
        // An empty or null list shows nothing, not even the tips row; otherwise one extra slot
        // holds the tips.
        return albums != null && albums.size() > 0 ? albums.size() + 1 : 0;
    }


    private class BoughtTipsHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public BoughtTipsHolder(View view) {
            super(view);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(v.getContext(), AlbumListActivity.class);
            v.getContext().startActivity(intent);
        }
    }

    private class AlbumHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private RelativeLayout layout;
        private FrescoDraweeView cover;
        private TextView title;
        private ImageView arrow;
        private TextView countText;
        private TextView authorText;
        private Album album;
        private LinearLayout imageLayout;

        public AlbumHolder(View view) {
            super(view);
            layout = view.findViewById(R.id.layout_songlist);
            imageLayout = view.findViewById(R.id.album_img_layout);
            cover = view.findViewById(R.id.iv_songlist);
            title = view.findViewById(R.id.songlist_name);
            arrow = view.findViewById(R.id.arrow);
            countText = view.findViewById(R.id.album_count_tv);
            authorText = view.findViewById(R.id.album_author_tv);

            // The arrow gets its own listener, which makes it clickable, so a tap on it is handled
            // as an arrow tap rather than a row tap.
            if (arrowVisible) {
                arrow.setVisibility(View.VISIBLE);
                arrow.setOnClickListener(this);
            } else {
                arrow.setVisibility(View.GONE);
                arrow.setOnClickListener(null);
            }
            view.setOnClickListener(this);
        }

        public void bind(Album album, int postion) {
            ToolUtils.setFirstMarginsInAdapter(itemView, postion, 30, 18);
            this.album = album;
            // The position is stored as the arrow's tag so that onClick can recover which row the
            // arrow belongs to.
            arrow.setTag(postion);
            cover.setImageURI(album.getCover());
            title.setText(album.getTitle());
            if (purchasedMode) {
                authorText.setText(album.getUser().getName());
                // A user buy count of 2 shows as "已购2张"; in the other mode, a total of 12 shows as
                // "12首".
                countText.setText(String.format("已购%s张", album.getUserBuyNum()));
            } else {
                authorText.setText(album.getCreateTime());
                countText.setText(String.format("%s首", album.getTotal()));
            }
        }

        @Override
        public void onClick(View v) {
            // The arrow reaches this method only when arrowVisible was true when the holder was
            // created; every other click comes from the row itself.
            switch (v.getId()) {
                case R.id.arrow:
                    postAlbumEvent((int) v.getTag());
                    break;
                default:
                    MyHomeReportUtils.reportPurchasedMusicTabListClick("album");
                    ActivityUtils.toAlbumDetailActivity(v.getContext(), album.getId(), album.getAlbumId(),
                            new String[]{"我页面", "我的已购项目"});
                    break;
            }

        }

        /**
         * 通过EventBus发送所点击项的位置
         */
        private void postAlbumEvent(int postion) {
            // The clicked position travels in the page-size field, with the page index fixed at 1,
            // so PageRange subscribers must read it from there.
            PageRange range = new PageRange();
            range.setPageIndex(1);
            range.setPageSize(postion);
            EventBus.getDefault().post(range);
        }
    }

    private static class Type {
        private static final int TYPE_NORMAL = 1;
        private static final int TYPE_TIPS = 2;
    }
}
