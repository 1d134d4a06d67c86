/*
 * Lists a prop's price options, each row showing a name and the price with a currency suffix, and
 * keeps one single choice. A row tap stores its position and redraws every row so only that row is
 * marked selected. getSelectedPrice then reads the choice back from the list the caller passed in.
 */
package com.dalvotix.client.myhome.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvotix.client.R;
import com.dalvotix.client.newlive.entity.PriceEntity;

import java.util.ArrayList;

/**
 * The price options of a prop. Tapping one selects it; getSelectedPrice is null until then.
 */
public class PropsAdapter extends RecyclerView.Adapter<PropsAdapter.PriceViewHolder> {
    private final Context context;
    private final ArrayList<PriceEntity> prices;
    /**
     * -1 means nothing is chosen. This is a list index, so if the list changes underneath it, it
     * still points at the same index.
     */
    private int selectedPosition = -1;

    public PropsAdapter(Context context, ArrayList<PriceEntity> prices) {
        this.context = context;
        this.prices = prices;
    }

    public PriceEntity getSelectedPrice() {
        // Returns null for -1 and for a position the list no longer reaches, so a caller must
        // check before using the price.
        return selectedPosition >= 0 && selectedPosition < prices.size() ? prices.get(selectedPosition) : null;
    }

    @Override
    public PriceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PriceViewHolder(LayoutInflater.from(context).inflate(R.layout.item_vip_buy_price, parent, false));
    }

    @Override
    public void onBindViewHolder(PriceViewHolder holder, int position) {
        PriceEntity price = prices.get(position);
        holder.nameView.setText(price.getName());
        holder.priceView.setText(price.getPrice() + "金豆");
        // Rows other than the stored position are unmarked on every bind, which clears a recycled
        // view's old selected state.
        holder.itemView.setSelected(position == selectedPosition);
    }

    @Override
    public int getItemCount() {
        return prices == null ? 0 : prices.size();
    }

    class PriceViewHolder extends RecyclerView.ViewHolder {
        final TextView nameView;
        final TextView priceView;

        PriceViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.months);
            priceView = (TextView) itemView.findViewById(R.id.now);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition is NO_POSITION (-1) while a row is being removed, which
                    // resets the choice to none. Redrawing every row unmarks the previous pick.
                    selectedPosition = getAdapterPosition();
                    notifyDataSetChanged();
                }
            });
        }
    }
}
