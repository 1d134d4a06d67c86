/*
 * Shows a fan leaderboard in a RecyclerView, where each row is inflated from one layout and bound
 * to a DokiFansTopTenEntity held in the view holder's inherited data field. onCreateViewHolder
 * hands off to createTempletHolder, which always returns a TopTenViewHolder. bindView fills the
 * avatar, honor badge, nickname and level text from that entity. Tapping a row reports an event
 * and opens the visitor page for that fan, using the adapter's contextRef.
 */
package com.dalvotix.client.myhome.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter;
import com.jalratia.wsing.template.common.adapter.TempletViewHolder;
import com.dalvotix.client.R;
import com.dalvotix.client.doki.DokiEventReport;
import com.dalvotix.client.doki.entity.DokiFansTopTenEntity;
import com.dalvotix.client.live.util.HonorPicLoader;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.widget.FrescoDraweeView;

import java.util.ArrayList;

public class FansTopTenAdapter extends TempletRecyclerViewAdapter {


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.createTempletHolder(parent, viewType);
    }

    public class TopTenViewHolder extends TempletViewHolder<DokiFansTopTenEntity> {

        private FrescoDraweeView photoView;
        private ImageView vipIcon;
        private TextView nameView;
        private TextView cheeringView;

        public TopTenViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void initViews(View itemView) {
            photoView = itemView.findViewById(R.id.iv_photo);
            vipIcon = itemView.findViewById(R.id.user_v);
            nameView = itemView.findViewById(R.id.tv_name);
            cheeringView = itemView.findViewById(R.id.tv_cheering_value);
        }

        @Override
        protected void setupListeners() {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DokiEventReport.reportFansLeaderboardPortrait();
                    // The context is read through contextRef when the click happens, not kept in
                    // the holder. data is whatever entity the holder shows at click time, so a
                    // recycled holder opens the fan it currently displays.
                    ActivityUtils.toVisitorActivity((Context) FansTopTenAdapter.this.contextRef.get(), data.getID(), null);
                }
            });
        }

        @Override
        protected void bindView(int position) {
            photoView.setImageURI(data.getI());
            // The honor badge comes from the entity's getBigv value and is drawn into vipIcon.
            HonorPicLoader.loadHonorPic(data.getBigv(), vipIcon);
            nameView.setText(data.getNN());
            // Every entity must carry a user and a tag, since both are dereferenced with no check.
            // For level 3 with level name X the text reads "LV3 X".
            cheeringView.setText("LV" + data.getUser().getTag().getLevel() + " " + data.getUser().getTag().getLevelName());
        }
    }

    public FansTopTenAdapter(Context context, ArrayList dataList, String itemName) {
        super(context, dataList, itemName);
    }

    @Override
    public TempletViewHolder createTempletHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself; parent only
        // supplies layout params.
        View itemView = inflater.inflate(R.layout.item_top_ten_musician, parent, false);
        return new TopTenViewHolder(itemView);
    }
}
