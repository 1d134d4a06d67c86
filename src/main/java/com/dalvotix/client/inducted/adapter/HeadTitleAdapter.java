/*
 * Draws a numbered step indicator, one row per step title, joined by connector lines, and
 * highlights each step up to the current one. Rows read currentStep at bind time.
 */
package com.dalvotix.client.inducted.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter;
import com.jalratia.wsing.template.common.adapter.TempletViewHolder;
import com.zaltatro.common.skin.SkinManager;
import com.dalvotix.client.R;

import java.util.ArrayList;

public class HeadTitleAdapter extends TempletRecyclerViewAdapter {

    /**
     * Counts steps from 1, so the default highlights only the first row.
     */
    private int currentStep = 1;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTempletHolder(parent, viewType);
    }

    public HeadTitleAdapter(Context context, ArrayList data, String tags) {
        super(context, data, tags);
    }

    @Override
    public TempletViewHolder createTempletHolder(ViewGroup parent, int viewType) {
        return new HeadTitleViewHolder(inflater.inflate(R.layout.item_inducted_head, parent, false), tag);
    }

    public void setCurrentStep(int step) {
        // Does not trigger a rebind; the caller must refresh the adapter for the new step to show.
        this.currentStep = step;
    }

    public class HeadTitleViewHolder extends TempletViewHolder<String> {

        private View leftLine;
        private View rightLine;
        private TextView stepView;
        private TextView titleView;

        public HeadTitleViewHolder(View itemView, String tags) {
            super(itemView, tags);
        }

        @Override
        protected void initViews(View view) {
            stepView = (TextView) view.findViewById(R.id.head_step);
            titleView = (TextView) view.findViewById(R.id.head_title);
            leftLine = view.findViewById(R.id.leftLine);
            rightLine = view.findViewById(R.id.rightLine);
        }

        @Override
        protected void bindView(int position) {
            // The first row hides its left connector and the last hides its right one. A
            // single-item list takes the first branch, so its right line stays visible.
            if (position == 0) {
                leftLine.setVisibility(View.INVISIBLE);
                rightLine.setVisibility(View.VISIBLE);
            } else if (position == getItemCount() - 1) {
                leftLine.setVisibility(View.VISIBLE);
                rightLine.setVisibility(View.INVISIBLE);
            } else {
                leftLine.setVisibility(View.VISIBLE);
                rightLine.setVisibility(View.VISIBLE);
            }
            // Step labels are 1-based, so position 0 shows "1".
            stepView.setText(String.valueOf(position + 1));
            titleView.setText(data);

            // Rows whose position is below currentStep are done or current. For example, with
            // currentStep 2, rows 0 and 1 are highlighted and row 2 onward uses the muted colour.
            if (position < currentStep) {
                stepView.setSelected(true);
                titleView.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_c8));
            } else {
                stepView.setSelected(false);
                titleView.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_t3));
            }
        }

        @Override
        protected void setupListeners() {
        }
    }
}
