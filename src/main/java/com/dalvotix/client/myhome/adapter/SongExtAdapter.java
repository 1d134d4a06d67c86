/*
 * Lists song external-link log records, one row type per record. Each row shows the song name, the
 * part of the add time before the first whitespace, and the status text coloured by its numeric
 * code. The details link opens SongExtDetailActivity with the bound record passed as a
 * Serializable extra under "key".
 */
package com.dalvotix.client.myhome.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.TempletBaseVH2;
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter3;
import com.zaltatro.common.skin.SkinManager;
import com.dalvotix.client.R;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.myhome.entity.SongExtLog;
import com.dalvotix.client.myhome.ui.SongExtDetailActivity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 歌曲外链记录
 */

public class SongExtAdapter extends TempletRecyclerViewAdapter3 {

    public SongExtAdapter(PathInfo pathInfo, ArrayList data) {
        super(pathInfo, data);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public TempletBaseVH2 createHolder(ViewGroup parent, int viewType) {
        return new VH(inflate3(parent, R.layout.item_ext_song_log, false),this);
    }

    private class VH extends TempletBaseVH2<SongExtLog> {

        private TextView titleText;
        private TextView createTimeText;
        private TextView stateText;
        private TextView detailsText;

        public VH(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);
        }

        @Override
        protected void initViews(View itemView) {
            titleText = (TextView) itemView.findViewById(R.id.title);
            createTimeText = (TextView) itemView.findViewById(R.id.create_time);
            stateText = (TextView) itemView.findViewById(R.id.state);
            detailsText = (TextView) itemView.findViewById(R.id.details);

        }

        @Override
        protected void setupListeners() {
            detailsText.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    Intent intent = new Intent(getContext(), SongExtDetailActivity.class);
                    // Passes the record bound at click time. The entity must implement
                    // Serializable or this cast throws.
                    intent.putExtra("key",(Serializable)data);
                    startActivity(intent);
                }
            });
        }

        @Override
        protected void bindView(int position) {
            if (data == null) {
                return;
            }
            titleText.setText(data.getSong_name());

            if (!TextUtils.isEmpty(data.getAdd_time())) {
                // Keeps only the text before the first whitespace character. Example: "A B" shows
                // "A".
                createTimeText.setText(data.getAdd_time().split("\\s")[0]);
            } else {
                createTimeText.setText("");
            }
            stateText.setText(data.getStatus());
            detailsText.setVisibility(View.VISIBLE);
            // Codes 0, 1 and 2 each pick a skin colour. Any other code leaves the text colour as
            // it was, which on a recycled row is the colour from its previous record.
            switch (data.getStatus_int()) {
                case 0:
                    stateText.setTextColor(SkinManager.getInstance()
                            .getInteger(R.color.b_color_c8));
                    break;
                case 1:
                    stateText.setTextColor(SkinManager.getInstance()
                            .getInteger(R.color.b_color_c36));
                    break;
                case 2:
                    stateText.setTextColor(SkinManager.getInstance()
                            .getInteger(R.color.b_color_t3));
                    break;
            }
        }

    }
}
