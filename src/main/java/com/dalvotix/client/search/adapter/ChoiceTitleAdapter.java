/*
 * Shows a list of title strings in which one row, by default the first, is drawn as selected. Each
 * TitleViewHolder compares its position with selectedPosition while binding, and when tapped it
 * wraps its own string in an ItemHolder and passes it to the listener inherited from the base
 * adapter.
 */
package com.dalvotix.client.search.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalratia.wsing.template.common.adapter.ItemHolder;
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter;
import com.jalratia.wsing.template.common.adapter.TempletViewHolder;
import com.dalvotix.client.R;

import java.util.ArrayList;

public class ChoiceTitleAdapter extends TempletRecyclerViewAdapter {

    /**
     * Compared in bindView, so a new value shows only on rows that are bound after it is set.
     */
    private int selectedPosition = 0;

    public ChoiceTitleAdapter(Context context, ArrayList<String> data, String activityTag) {
        super(context, data, activityTag);
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public TempletViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TitleViewHolder(inflater.inflate(R.layout.item_choice_title, parent, false));
    }

    public class TitleViewHolder extends TempletViewHolder<String> {

        private TextView titleView;

        public TitleViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void initViews(View itemView) {
            titleView = (TextView) itemView.findViewById(R.id.title);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Taps are ignored when no listener has been attached.
                    if (listener != null) {
                        ItemHolder holder = new ItemHolder();
                        holder.setData(data);
                        listener.itemCallBack(holder);
                    }
                }
            });
        }

        @Override
        protected void setupListeners() {

        }

        @Override
        protected void bindView(int position) {
            // The selected state is set both ways because a recycled holder may still carry the
            // state of an earlier row.
            if (position == selectedPosition) {
                titleView.setSelected(true);
            } else {
                titleView.setSelected(false);
            }
            titleView.setText(data);
        }
    }
}
