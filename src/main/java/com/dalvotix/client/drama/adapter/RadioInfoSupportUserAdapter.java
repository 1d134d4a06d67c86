/*
 * Shows the top-three supporter avatars inside RadioInfoAdapter's support cell. Each holder binds
 * one User from the list that setSupportUsers prepares. That list may end with a placeholder whose
 * id is negative. Real users get a rank badge by position and open their visitor page when tapped.
 * The placeholder hides the badge and, when tapped, opens the full support list for the song
 * passed through setSong.
 */
package com.dalvotix.client.drama.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.TempletBaseVH2;
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter3;
import com.dalvotix.client.R;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.model.User;
import com.dalvotix.client.play.SongUmsReporter;
import com.dalvotix.client.play.ui.SupportListActivity;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.widget.FrescoDraweeView;

import java.util.ArrayList;

public class RadioInfoSupportUserAdapter extends TempletRecyclerViewAdapter3 {

    /**
     * Set by the parent cell on every bind; it is needed only for the placeholder's tap.
     */
    private Song song;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every avatar uses the same layout, so viewType is not used when creating holders.
        return createItemViewHolder(parent, viewType);
    }

    public RadioInfoSupportUserAdapter(PathInfo pathInfo, ArrayList data) {
        super(pathInfo, data);
    }

    /**
     * The parent calls notifyDataSetChanged after this, so no refresh happens here.
     */
    public void setSong(Song song) {
        this.song = song;
    }

    public TempletBaseVH2 createItemViewHolder(ViewGroup parent, int viewType) {
        return new VH(inflate2(R.layout.item_radio_info_support_item, parent, false), this);
    }

    class VH extends TempletBaseVH2<User> {

        private FrescoDraweeView avatar;
        private TextView nameText;
        private ImageView vipIcon;

        public VH(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);
        }

        @Override
        protected void initViews(View rootView) {
            avatar = rootView.findViewById(R.id.photo);
            vipIcon = rootView.findViewById(R.id.user_v);
            nameText = rootView.findViewById(R.id.name);
        }

        @Override
        protected void setupListeners() {
            itemView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    // A negative id marks the placeholder (id -1) that RadioInfoAdapter appends
                    // when there are fewer than three supporters.
                    if (data.getId() < 0) {
                        // Without a song there is no id or type to open the list with, so the tap
                        // is ignored.
                        if (song == null) {
                            return;
                        }
                        // Opens the same screen, with the same extras, as tapping the whole
                        // support cell in RadioInfoAdapter.
                        startActivity(new Intent(getContext(), SupportListActivity.class).putExtra("id", song.getId()).putExtra("type", song.getType()));
                        SongUmsReporter.reportSongClick20234(song);
                    } else {
                        ActivityUtils.toVisitorActivity(VH.this, data.getId(), data);
                    }
                }
            });
        }

        @Override
        protected void bindView(int position) {
            avatar.setImageURI(data.getPhoto());
            nameText.setText(data.getName());
            // The placeholder has no rank, so its badge is hidden.
            if (data.getId() < 0) {
                vipIcon.setVisibility(View.GONE);
            } else {
                // The badge is made visible again because recycled holders may have hidden it for
                // a placeholder.
                vipIcon.setVisibility(View.VISIBLE);
                // Positions 0, 1 and 2 get the first-, second- and third-place badges; the list
                // never holds more than three entries.
                switch (position) {
                    case 0:
                        vipIcon.setImageResource(R.drawable.support_rank_1_61030);
                        break;
                    case 1:
                        vipIcon.setImageResource(R.drawable.support_rank_2_61030);
                        break;
                    case 2:
                        vipIcon.setImageResource(R.drawable.support_rank_3_61030);
                        break;
                }
            }
        }
    }
}
