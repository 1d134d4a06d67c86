/*
 * Builds each row in code rather than from a layout: a vertical LinearLayout holding an image view
 * and two text views, which the holder keeps so that binding needs no view lookups. The list is
 * kept by reference, so the caller must notify the RecyclerView after changing it. Binding fills
 * the views from the Funding at the given position. It also sets a click listener that starts
 * HelpActivity_ with the project's detail URL, and the listener does nothing when that URL is
 * empty.
 */
package com.dalvotix.client.active.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvotix.client.active.entity.Funding;
import com.dalvotix.client.setting.HelpActivity_;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.FrescoDraweeView;

import java.util.List;

/**
 * The crowdfunding projects: one row per project with its picture, name, target and days left. A
 * tap opens the project's detail page.
 */
public class FundingListAdapter extends RecyclerView.Adapter<FundingListAdapter.FundingHolder> {
    private final Context context;
    private final List<Funding> items;

    public FundingListAdapter(Context context, List<Funding> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be created before data arrives, and
        // onBindViewHolder is then never called.
        return items == null ? 0 : items.size();
    }

    @Override
    public FundingHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The padding is whatever dip2px returns for 12, and the picture height is twelve times
        // it; for example, a return of 36 gives a 432 px picture.
        int padding = ToolUtils.dip2px(context, 12);
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        row.setPadding(padding, padding, padding, padding);
        // RecyclerView.LayoutParams are needed because this row is the item view added straight to
        // the RecyclerView; it is full width and as tall as its children.
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        FrescoDraweeView photoView = new FrescoDraweeView(context);
        row.addView(photoView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, padding * 12));
        TextView nameView = new TextView(context);
        TextView infoView = new TextView(context);
        row.addView(nameView);
        row.addView(infoView);
        return new FundingHolder(row, photoView, nameView, infoView);
    }

    @Override
    public void onBindViewHolder(FundingHolder holder, int position) {
        // The position comes from the RecyclerView and is below getItemCount, so the list is
        // non-null whenever this runs.
        final Funding funding = items.get(position);
        holder.photoView.setImageURI(funding.getFileName625());
        holder.nameView.setText(funding.getItemName());
        // With a target of 500 and 3 days, for example, this shows "目标 500  剩余 3 天".
        holder.infoView.setText("目标 " + funding.getTargetnum() + "  剩余 " + funding.getLastDay() + " 天");
        // A new listener is made on each bind and captures this row's Funding, so a recycled row
        // opens the project it now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Projects without a detail URL ignore taps.
                if (TextUtils.isEmpty(funding.getDetailUrl())) {
                    return;
                }
                // The constructor's context starts the activity, so it should be an Activity
                // context; starting an activity from any other context without
                // FLAG_ACTIVITY_NEW_TASK throws.
                Intent intent = new Intent(context, HelpActivity_.class);
                intent.putExtra("TYPE", 6);
                intent.putExtra("URL", funding.getDetailUrl());
                context.startActivity(intent);
            }
        });
    }

    /**
     * Holds the three child views made in onCreateViewHolder so that each bind reuses them.
     */
    static class FundingHolder extends RecyclerView.ViewHolder {
        final FrescoDraweeView photoView;
        final TextView nameView;
        final TextView infoView;

        FundingHolder(View itemView, FrescoDraweeView photoView, TextView nameView, TextView infoView) {
            super(itemView);
            this.photoView = photoView;
            this.nameView = nameView;
            this.infoView = infoView;
        }
    }
}
