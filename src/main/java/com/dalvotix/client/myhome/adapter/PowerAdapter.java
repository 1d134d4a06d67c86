/*
 * Shows a list of PowerItem entries in a RecyclerView, each row inflated from item_vip_power with
 * an icon loaded from the item's URL and its name. The RecyclerView callbacks hand off to
 * createHolder and bindHolder. The inner holder reads the adapter's items list and itemStyle
 * directly when it binds. The style given at construction picks the name's text color through
 * SkinManager: 1 and 2 select two skin colors, and any other value keeps the layout's own color.
 */
package com.dalvotix.client.myhome.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.common.skin.SkinManager;
import com.dalvotix.client.R;
import com.dalvotix.client.myhome.vip.PowerItem;
import com.dalvotix.client.widget.FrescoDraweeView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class PowerAdapter extends RecyclerView.Adapter{

    /**
     * Never null after construction, because setItems puts an empty list in place of null, so
     * getItemCount returns 0 rather than throwing.
     */
    private ArrayList<PowerItem> items;
    private LayoutInflater inflater;
    private WeakReference<Context> contextRef;
    private int itemStyle;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates PowerViewHolder instances.
        PowerViewHolder holder1 = (PowerViewHolder)holder;
        bindHolder(holder1, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public PowerAdapter (Context context, ArrayList<PowerItem> list, int itemStyle) {
        contextRef = new WeakReference<>(context);
        inflater = LayoutInflater.from(context);
        this.itemStyle = itemStyle;
        setItems(list);
    }

    /**
     * Keeps the caller's list itself, not a copy, so later changes to that list appear the next
     * time rows are counted or bound.
     */
    public void setItems (ArrayList<PowerItem> list) {
        if (list == null) {
            items = new ArrayList<PowerItem>();
        } else {
            items = list;
        }
    }

    public PowerViewHolder createHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so RecyclerView can attach the row itself, while parent is still
        // passed so the row's layout params are resolved against it.
        View view = inflater.inflate(R.layout.item_vip_power, parent, false);
        PowerViewHolder holder = new PowerViewHolder(view);
        return holder;
    }

    public void bindHolder(PowerViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class PowerViewHolder extends RecyclerView.ViewHolder{

        private final TextView nameView;
        private FrescoDraweeView iconView;
        private PowerItem item;

        public PowerViewHolder (View itemView) {
            super(itemView);
            iconView = (FrescoDraweeView)itemView.findViewById(R.id.iv_power);
            nameView = (TextView)itemView.findViewById(R.id.tv_name);
        }

        public void bind(int position) {
            // Reads the adapter's current list at bind time, so position must be below
            // items.size() or get throws.
            item = items.get(position);
            iconView.setImageURI(item.getIconUrl());
            nameView.setText(item.getName());
            if (itemStyle == 1) {
                nameView.setTextColor(SkinManager.getInstance().getInteger(R.color.b_buy_btn_color));
            } else if (itemStyle == 2) {
                nameView.setTextColor(SkinManager.getInstance().getInteger(R.color.b_buy_white_item_txt_color));
            }
        }
    }
}
