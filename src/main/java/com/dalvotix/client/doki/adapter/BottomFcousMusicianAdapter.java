/*
 * A RecyclerView adapter that lists cheering musicians and ends with one extra "more" footer row.
 * getItemCount reports one slot more than the data, getItemViewType marks that last slot as type
 * 1, and createTempletHolder builds either a musician row or the footer to match. A musician row
 * shows the photo, the name and the cheering number, and opens the visitor page when tapped. The
 * footer has no data of its own and opens FcousRankActivity when tapped.
 */
package com.dalvotix.client.doki.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter;
import com.jalratia.wsing.template.common.adapter.TempletViewHolder;
import com.dalvotix.client.R;
import com.dalvotix.client.doki.FcousRankActivity;
import com.dalvotix.client.doki.entity.CheeringMusician;
import com.dalvotix.client.model.User;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.widget.FrescoDraweeView;

public class BottomFcousMusicianAdapter extends TempletRecyclerViewAdapter<CheeringMusician> {

    @Override
    public TempletViewHolder createTempletHolder(ViewGroup parent, int viewType) {
        // The default label sits on the case 0 branch, so any view type other than 1 builds a
        // musician row, not only type 0.
        switch (viewType) {
            default:
            case 0:
                return new CheeringMusicianViewHolder(inflater.inflate(R.layout.item_bottom_fcous_cheering_musician, parent, false));
            case 1:
                return new MoreFooterViewHolder(inflater.inflate(R.layout.item_bottom_fcous_more, parent, false));
        }
    }

    /**
     * Row for one musician. The base holder supplies the bound CheeringMusician as data, and every
     * listener and bind step reads from it.
     */
    public class CheeringMusicianViewHolder extends TempletViewHolder<CheeringMusician> {

        private FrescoDraweeView photoView;
        private TextView nameText;
        private TextView cheeringValueText;
        private TextView hitRankText;

        public CheeringMusicianViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void initViews(View itemView) {
            photoView = (FrescoDraweeView) itemView.findViewById(R.id.iv_photo);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            cheeringValueText = (TextView) itemView.findViewById(R.id.tv_cheering_value);
            hitRankText = (TextView) itemView.findViewById(R.id.tv_hit_rank);
        }

        @Override
        protected void setupListeners() {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes the bound item to the visitor page as a User, along with its id.
                    ActivityUtils.toVisitorActivity(contextRef.get(), data.getId(), (User) data);
                }
            });
        }

        @Override
        protected void bindView(int position) {
            photoView.setImageURI(data.getPhoto());
            nameText.setText(data.getName());
            // A cheering number of 3 is shown as "NO.3".
            cheeringValueText.setText("NO." + data.getCheeringNo());
        }
    }

    /**
     * Footer row with no bound item, so initViews and bindView have nothing to do and only the
     * click listener matters.
     */
    public class MoreFooterViewHolder extends TempletViewHolder {
        public MoreFooterViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void initViews(View itemView) {

        }

        @Override
        protected void setupListeners() {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(contextRef.get(), FcousRankActivity.class);
                    contextRef.get().startActivity(intent);
                }
            });
        }

        @Override
        protected void bindView(int position) {

        }
    }

    @Override
    public Object getItem(int position) {
        // The footer slot sits at index data.size() and has no item, so it returns null. With 4
        // musicians, positions 0 to 3 return items and position 4 returns null.
        return position < data.size() ? data.get(position) : null;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the single slot just past the data is the footer. With 4 musicians, position 4 is
        // type 1 and positions 0 to 3 are type 0.
        return position == data.size() ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        // The +1 is the footer slot, so an empty list still shows one row, which is the footer
        // alone.
        return data.size() + 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Holder creation goes through createTempletHolder, so the view-type switch there is the
        // only place rows are chosen.
        return createTempletHolder(parent, viewType);
    }

    protected BottomFcousMusicianAdapter() {
        super(null, null, null);
    }
}
