/*
 * Lists menu entries in a dialog; each row shows a skin-tinted icon, a title and an optional
 * description, and forwards taps to its MenuItem. A song can be set to grey out certain entries.
 * Rows are redrawn whenever the entries or the song change, and bindData works out each row's
 * enabled state and opacity from both.
 */
package com.dalvotix.client.dialog.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.BasePathAdapter;
import com.zaltatro.common.skin.SkinManager;
import com.dalvotix.client.R;
import com.dalvotix.client.adapter.BaseViewHolder;
import com.dalvotix.client.dialog.entity.MenuItem;
import com.dalvotix.client.model.Song;

import java.util.ArrayList;
import java.util.List;

/***
 * 菜单 Adapter
 */
public class MenuItemAdapter extends BasePathAdapter{

    /**
     * An owned list that setMenuItems refills; getMenuItems hands out this same list, so changes
     * made through it need a notifyDataSetChanged before they show.
     */
    private ArrayList<MenuItem> menuItems;
    private Context context;
    private Song song;

    public MenuItemAdapter(Context context, PathInfo pathInfo) {
        super(pathInfo);
        menuItems = new ArrayList<>();
        this.context = context;
    }

    public void setMenuItems(List<MenuItem> menuItems) {
        if (null != menuItems) {
            if (!this.menuItems.isEmpty()) {
                this.menuItems.clear();
            }
            this.menuItems.addAll(menuItems);
            notifyDataSetChanged();
        }
    }

    /**
     * Null is allowed and means no song-based disabling.
     */
    public void setSong(Song song) {
        this.song = song;
        notifyDataSetChanged();
    }

    public ArrayList<MenuItem> getMenuItems(){
        return menuItems;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The adapter itself is passed as the holder's PathInfo.
        return new VH(LayoutInflater.from(context).inflate(R.layout.meun_dialog_item, parent, false),this);
    }

    @Override
    public void onBindViewHolder(android.support.v7.widget.RecyclerView.ViewHolder baseViewHolder, int position) {
        ((BaseViewHolder) baseViewHolder).bindData(position);
    }
    @Override
    public int getItemCount() {
        return null == menuItems ? 0 : menuItems.size();
    }

    private class VH extends BaseViewHolder {
         private ImageView menuIcon;
         private TextView menuTitle, menuDes;

        public VH(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);
            menuIcon = (ImageView) itemView.findViewById(R.id.menuIv);
            menuTitle = (TextView) itemView.findViewById(R.id.menuTv);
            menuDes = (TextView) itemView.findViewById(R.id.desTv);
            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The item is looked up by the holder's adapter position at tap time, not by
                    // the position it was bound with.
                    MenuItem menuItem = menuItems.get(getAdapterPosition());
                    if (null != menuItem) menuItem.onClick(itemView);

                }
            });
        }
        @Override
        public void bindData(int position) {
            MenuItem menuItem = menuItems.get(position);
            // When the song is local or post-UGC, the entries with ids 1, 2, 8, 9, 10 and 11 are
            // disabled at 0.3 opacity even if their own enabled flag is set; for a local song, id
            // 8 is greyed out while id 3 follows its flag.
            if (null != song && (song.isLocal() || song.isPostUGC())
                    && (menuItem.getId() == 1 || menuItem.getId() == 2 ||
                        menuItem.getId() == 8 || menuItem.getId() == 9 ||
                        menuItem.getId() == 10 || menuItem.getId() == 11)) {
                itemView.setEnabled(false);
                itemView.setAlpha(0.3f);
            } else if (menuItem.isEnabled()) {
                itemView.setEnabled(true);
                itemView.setAlpha(1f);
            } else {
                itemView.setEnabled(false);
                itemView.setAlpha(0.5f);
            }
            menuIcon.setImageResource(menuItem.getImageId());
            // SRC_IN replaces the icon's colours with the skin colour, so every icon gets the same
            // tint whatever its drawable colours.
            menuIcon.setColorFilter(new PorterDuffColorFilter(SkinManager.getInstance().getInteger(R.color.b_color_t1), PorterDuff.Mode.SRC_IN));
            menuTitle.setText(menuItem.getTitle());
            menuDes.setVisibility(menuItem.getVisibility());
            menuDes.setText(menuItem.getDescription());
        }


    }
}
