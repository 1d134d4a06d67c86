/*
 * Shows hot search tags in a RecyclerView, one TextView per tag inflated from item_search_tag.
 * Each view holder remembers the tag from its last bind. Its click listener is set once at
 * creation. On a click it reports to two analytics helpers and posts a SearchEvent with the tag's
 * key and type on the default EventBus. Binding sets the selected state from the position and
 * shows the key as text.
 */
package com.dalvotix.client.search.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.UmengEventReporter;
import com.dalvotix.client.search.entity.HotTag;
import com.dalvotix.client.search.entity.SearchEvent;
import com.dalvotix.client.search.stats.SearchUmengReport;
import com.dalvotix.client.search.stats.SearchUmsReport;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;

public class HotTagAdapter extends RecyclerView.Adapter<HotTagAdapter.HotTagViewHolder> {

    private final LayoutInflater inflater;
    /**
     * Never null after construction: setTags swaps a null argument for an empty list, so
     * getItemCount can call size() directly.
     */
    private ArrayList<HotTag> tags;

    public HotTagAdapter(LayoutInflater inflater, ArrayList<HotTag> tags) {
        this.inflater = inflater;
        setTags(tags);
    }

    /**
     * Keeps the caller's list by reference and does not notify the RecyclerView, so callers must
     * call a notify method themselves after replacing the list.
     */
    public void setTags(ArrayList<HotTag> tags) {
        if (tags == null) {
            this.tags = new ArrayList<>();
        } else {
            this.tags = tags;
        }
    }

    public HotTagViewHolder createHolder(ViewGroup parent, int viewType) {
        return new HotTagViewHolder(inflater.inflate(R.layout.item_search_tag, parent, false));
    }

    public void bindHolder(HotTagViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return tags.size();
    }

    @Override public HotTagViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override public void onBindViewHolder(HotTagViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    public class HotTagViewHolder extends RecyclerView.ViewHolder {

        private TextView textView;
        /**
         * Set by bind and read by the click listener, so a click acts on the tag this holder
         * currently shows.
         */
        private HotTag tag;

        public HotTagViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView;
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SearchUmengReport.onLabelClick(MyApplication.getContext());
                    UmengEventReporter.reportSearchLabelEvent();
                    // Passes 1 as the second SearchEvent argument, while the history list passes
                    // 0, so receivers can tell the two click sources apart.
                    SearchEvent event = new SearchEvent(tag.getKey(), 1);
                    event.setHotType(tag.getType());
                    EventBus.getDefault().post(event);
                    SearchUmsReport.reportResultKeywordClick(tag.getKey());
                }
            });
        }

        public void bind(int position) {
            tag = tags.get(position);
            // The first three tags use the unselected style
            if (position < 3) {
                textView.setSelected(false);
            } else {
                textView.setSelected(true);
            }
            textView.setText(tag.getKey());
        }
    }
}
