/*
 * Shows song lists, each with a cover image, a name and a song count. A tap sends two report
 * events, opens DjListDetailActivity2 with the song list placed in a bundle, then logs an
 * analytics event. The holder keeps the bound item, so its click handler knows which list to open.
 */
package com.dalvotix.client.myhome.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.common.skin.SkinManager;
import com.dalvotix.client.R;
import com.dalvotix.client.dj.DjListDetailActivity2;
import com.dalvotix.client.dj.entity.DJSongList;
import com.dalvotix.client.myhome.visitor.MyHomeReport;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.FrescoDraweeView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class SongListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<DJSongList> songLists = new ArrayList<>();

    public SongListAdapter(ArrayList<DJSongList> lists) {
        // Keeps the caller's list reference without copying it, so getItemCount and binding read
        // that same list.
        this.songLists = lists;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mysonglist, parent, false);
        return new SongListHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((SongListHolder) holder).bind(songLists.get(position));
    }

    @Override
    public int getItemCount() {
        return songLists.size();
    }

    private class SongListHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private Context context;
        private FrescoDraweeView coverView;
        private TextView countText;
        private DJSongList songList;
        private View divider;
        private TextView nameText;
        private ImageView arrowView;
        private RelativeLayout songListLayout;

        public SongListHolder(View itemView) {
            super(itemView);
            // The item view's context is kept for the photo helper and for starting the detail
            // activity.
            context = itemView.getContext();
            songListLayout = (RelativeLayout) itemView.findViewById(R.id.layout_songlist);
            countText = (TextView) itemView.findViewById(R.id.songs_count);
            arrowView = (ImageView) itemView.findViewById(R.id.arrow);
            divider = itemView.findViewById(R.id.v_line);
            nameText = (TextView) itemView.findViewById(R.id.songlist_name);
            coverView = (FrescoDraweeView) itemView.findViewById(R.id.songlist_icon);
            // The holder handles its own clicks. The listener is set once and uses whatever item
            // was bound last.
            itemView.setOnClickListener(this);
        }

        public void bind(DJSongList item) {
            // Appends the count unit to the number; for example, a count of 12 is shown as "12首".
            countText.setText(String.format("%s首", item.getSongCount()));
            // A null or empty URL shows the skin's "no picture" drawable. A non-empty URL is first
            // passed through ToolUtils.getPhoto.
            if (item.getPhotoUrl() != null && !item.getPhotoUrl().equals("")) {
                coverView.setImageURI(ToolUtils.getPhoto(item.getPhotoUrl(), context));
            } else {
                coverView.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.songlist_no_pic));
            }

            // Remembered for onClick. Setting it on every bind makes a recycled row open the list
            // it currently shows.
            this.songList = item;
            nameText.setText(item.getName());
        }

        @Override
        public void onClick(View v) {
            MyHomeReport.reportGuestSongSheetClick();
            MyHomeReport.reportOtherHomepageTabListClick("songList");
            Intent songlistIntent = new Intent(context, DjListDetailActivity2.class);
            Bundle songlistBb = new Bundle();
            // The whole song list is passed as a Serializable under this key.
            songlistBb.putSerializable("djsonglist_bundle_data", songList);
            songlistIntent.putExtras(songlistBb);
            context.startActivity(songlistIntent);
            // The analytics event is sent after startActivity is called.
            MobclickAgent.onEvent(context, "v4_5_0_self_songlist");
        }
    }
}
