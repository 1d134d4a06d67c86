/*
 * Lists funding orders by item name, and tapping a row opens FundOrderDetailActivity for that
 * order's id. Each holder remembers the order it last bound, which its click listener reads. The
 * context is held weakly and also builds the inflater.
 */
package com.dalvotix.client.active.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvotix.client.R;
import com.dalvotix.client.active.FundOrderDetailActivity;
import com.dalvotix.client.active.entity.FundingOrder;
import com.dalvotix.client.util.ToolUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class FundingOrderAdapter extends RecyclerView.Adapter<FundingOrderAdapter.FundingOrderViewHolder> {
    public class FundingOrderViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        /**
         * Order from the latest bind; the click handler sends its id under the "id" key.
         */
        private FundingOrder order;

        public FundingOrderViewHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(contextRef.get(), FundOrderDetailActivity.class);
                    i.putExtra("id", order.getOrderid());
                    // The context comes from a weak reference, so it has to still be alive when
                    // the row is tapped.
                    contextRef.get().startActivity(i);
                }
            });
        }

        private void bindViews(View itemView) {
            nameView = (TextView) itemView.findViewById(R.id.funding_name);
        }

        public void bind(int position) {
            // ToolUtils.setFirstMarginsInAdapter gets the row position with 18 and 0, and runs on
            // every bind because a recycled holder moves to new positions.
            ToolUtils.setFirstMarginsInAdapter(itemView, position, 18, 0);
            order = orders.get(position);
            nameView.setText(order.getItemname());
        }
    }

    private final LayoutInflater inflater;
    private ArrayList<FundingOrder> orders;
    private final WeakReference<Context> contextRef;

    public FundingOrderAdapter(Context context, ArrayList<FundingOrder> orders) {
        this.contextRef = new WeakReference<>(context);
        this.inflater = LayoutInflater.from(contextRef.get());
        setOrders(orders);
    }

    /**
     * A null list is replaced with an empty one so getItemCount returns 0; nothing is refreshed
     * here.
     */
    public void setOrders(ArrayList<FundingOrder> orders) {
        if (orders == null)
            this.orders = new ArrayList<>();
        else
            this.orders = orders;
    }

    @Override
    public FundingOrderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FundingOrderViewHolder(inflater.inflate(R.layout.item_funding_order, parent, false));
    }

    @Override
    public void onBindViewHolder(FundingOrderViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return orders.size();
    }
}
