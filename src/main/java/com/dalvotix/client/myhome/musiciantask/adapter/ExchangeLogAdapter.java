/*
 * Shows exchange records (ExchangeLogListEntity) with title, creation time and status text,
 * colouring the status by its numeric code. A details link is shown only for some good ids.
 * Tapping it opens ExchangeDetailActivity with the entity as the Serializable extra "key", then
 * logs the click for certain good ids.
 */
package com.dalvotix.client.myhome.musiciantask.adapter;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.TempletBaseVH2;
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter3;
import com.zaltatro.common.skin.SkinManager;
import com.dalvotix.client.R;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.myhome.musiciantask.ExchangeDetailActivity;
import com.dalvotix.client.myhome.musiciantask.MusicianTaskUmsLogger;
import com.dalvotix.client.myhome.musiciantask.entity.ExchangeLogListEntity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 兑换记录列表
 *
 */

public class ExchangeLogAdapter extends TempletRecyclerViewAdapter3 {

    public ExchangeLogAdapter(PathInfo pathInfo, ArrayList data) {
        super(pathInfo, data);
    }

    @Override
    public TempletBaseVH2 onCreateViewHolder(ViewGroup parent, int viewType) {
        // The adapter itself is passed as the holder's PathInfo.
        return new VH(inflate3(parent, R.layout.item_exchangelog, false),this);
    }


    private class VH extends TempletBaseVH2<ExchangeLogListEntity> {

        private TextView titleView;
        private TextView timeView;
        private TextView stateView;
        private TextView detailsView;

        public VH(View itemView, PathInfo pathInfo) {
            super(itemView,pathInfo);
        }

        @Override
        protected void initViews(View view) {
            titleView = view.findViewById(R.id.title);
            timeView = view.findViewById(R.id.create_time);
            stateView = view.findViewById(R.id.state);
            detailsView = view.findViewById(R.id.details);

        }

        @Override
        protected void setupListeners() {

            // Only the details link reacts to taps; the row itself has no listener.
            detailsView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    Intent intent = new Intent(getContext(), ExchangeDetailActivity.class);
                    // The cast requires the bound entity to implement Serializable; otherwise it
                    // throws ClassCastException at the moment of the tap.
                    intent.putExtra("key", (Serializable) data);
                    startActivity(intent);

                    // Only good ids 1, 3 and 4 send the click event; any other id opens the detail
                    // screen without logging.
                    switch (data.getGood_id()) {
                        case 1:
                            MusicianTaskUmsLogger.sendTypeClick4354("");
                            break;
                        case 3:
                            MusicianTaskUmsLogger.sendTypeClick4354("");
                            break;
                        case 4:
                            MusicianTaskUmsLogger.sendTypeClick4354("");
                            break;
                    }
                }
            });
        }

        @Override
        protected void bindView(int position) {

            titleView.setText(data.getTitle());
            timeView.setText(data.getCreate_time());
            stateView.setText(data.getStatus());

            // The link is visible for good ids 1, 3, 5 and 6. INVISIBLE keeps its layout space,
            // and both branches are set because holders are recycled.
            if (data.getGood_id() == 1 || data.getGood_id() == 3 || data.getGood_id() == 5||data.getGood_id()==6) {
                detailsView.setVisibility(View.VISIBLE);
            } else {
                detailsView.setVisibility(View.INVISIBLE);
            }
            // Status codes 0, 1 and 2 map to the skin colours c8, c36 and t3. Any other code keeps
            // the text colour the view already had, which may come from an earlier bound record.
            switch (data.getStatus_int()) {
                case 0:
                    stateView.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_c8));
                    break;
                case 1:
                    stateView.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_c36));
                    break;
                case 2:
                    stateView.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_t3));
                    break;
                default:
                    break;
            }

        }

    }

}
