/*
 * Lays out a gift wall as mixed rows, with each GiftWallEntity's viewType choosing the row kind.
 * buildViewHolder maps type 1 to a header showing a style name, type 2 to a gift cell and any
 * other type to a line row. bindItem fills headers and gift cells and sends gift-cell clicks to
 * the listener's sendGift. An empty or null list reports type 0.
 */
package com.dalvotix.client.myhome.visitor.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalratia.wsing.base.contract.PathInfo;
import com.dalvotix.client.R;
import com.dalvotix.client.live_audio.base.KKBaseAdapter;
import com.dalvotix.client.live_audio.base.KKBaseViewHolder;
import com.dalvotix.client.myhome.entity.GiftWallEntity;

import java.util.List;

public class GiftWallAdapter extends KKBaseAdapter {

    /**
     * Optional; gift clicks do nothing while it is null.
     */
    private GiftWallAdapterListener listener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // All binding goes through bindItem, which picks its work by the holder's class.
        bindItem((KKBaseViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return buildViewHolder(parent, viewType);
    }

    public void setListener(GiftWallAdapterListener listener) {
        this.listener = listener;
    }

    public GiftWallAdapter(List<GiftWallEntity> items, PathInfo pathInfo) {
        super(pathInfo);
        setItems(items);
    }

    public KKBaseViewHolder<GiftWallEntity> buildViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gift_wall_head,
                    parent, false);
            // The adapter itself is passed as the holder's PathInfo.
            return new GiftWallViewHeadHolder(view, this);
        } else if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gift_wall,
                    parent, false);
            return new GiftWallViewHold(view, this);
        } else {
            // Every other type, including 0, gets a line holder, which has nothing to bind.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gift_wall_line,
                    parent, false);
            return new GiftWallLineHolder(view, this);
        }
    }

    @Override
    public void bindItem(KKBaseViewHolder holder, int position) {
        if (holder instanceof GiftWallViewHeadHolder) {
            GiftWallEntity giftWall = (GiftWallEntity) getItems().get(position);
            ((GiftWallViewHeadHolder) holder).bindData(giftWall, position);
        } else if (holder instanceof GiftWallViewHold) {
            GiftWallViewHold viewHold = (GiftWallViewHold) holder;
            viewHold.bindData((GiftWallEntity) getItems().get(position), position);
            viewHold.rootView2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener is read at click time, so setListener still takes effect for
                    // rows bound earlier.
                    GiftWallAdapterListener currentListener = listener;
                    if (currentListener != null) {
                        // The item is looked up when the click happens, using the position
                        // captured at bind time.
                        currentListener.sendGift((GiftWallEntity) getItems().get(position));
                    }
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (getItems() == null || getItems().size() == 0) {
            return 0;
        }
        // The row type comes from the entity itself, so the list order alone decides where
        // headers, cells and lines appear.
        return ((GiftWallEntity) getItems().get(position)).getViewType();
    }

    public interface GiftWallAdapterListener {
        void sendGift(GiftWallEntity gift);
    }
}
