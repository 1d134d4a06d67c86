/*
 * Lists NamedLink items in a RecyclerView, one PowerHolder row each, using a single layout
 * whatever the view type. The framework callbacks hand off to createHolder and bindHolder, which
 * build the row and fill it from the list at that position. mode picks the name text colour from
 * SkinManager, and the context passed in is held only weakly for the row's click action.
 */
package com.dalvotix.client.myhome.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.common.skin.SkinManager;
import com.dalvotix.client.R;
import com.dalvotix.client.myhome.object.NamedLink;
import com.dalvotix.client.myhome.ui.SongExtensionActivity;
import com.dalvotix.client.widget.FrescoDraweeView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class VipPowerAdapter extends RecyclerView.Adapter {
    /**
     * Held weakly so the adapter does not keep the context reachable; the click handler reads it
     * back with get().
     */
    private WeakReference<Context> contextRef;
    private ArrayList<NamedLink> cars;
    private LayoutInflater inflater;
    /**
     * Values 1 and 2 select a name colour in bind; other values keep the layout's colour or
     * whatever a recycled row last had.
     */
    private int mode;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder comes from createHolder.
        bindHolder((PowerHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public VipPowerAdapter(Context context, ArrayList<NamedLink> cars,int mode) {
        contextRef = new WeakReference<>(context);
        inflater = LayoutInflater.from(context);
        this.mode = mode;
        setCars(cars);
    }

    /**
     * Null becomes an empty list; otherwise the list is adopted by reference. No notify call is
     * made, so callers that change data after setup must refresh the view.
     */
    public void setCars(ArrayList<NamedLink> cars) {
        if (cars == null)
            this.cars = new ArrayList<>();
        else
            this.cars = cars;
    }

    public PowerHolder createHolder(ViewGroup parent, int viewType) {
        return new PowerHolder(inflater.inflate(R.layout.item_vip_power, parent, false));
    }

    public void bindHolder(PowerHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return cars.size();
    }

    public class PowerHolder extends RecyclerView.ViewHolder {
        private FrescoDraweeView powerImage;
        private final TextView nameText;
        private NamedLink item;
        private TextView extText;

        public PowerHolder(View itemView) {
            super(itemView);
            powerImage = itemView.findViewById(R.id.iv_power);
            nameText = itemView.findViewById(R.id.tv_name);
            extText = itemView.findViewById(R.id.to_ext_card);
            // Starts SongExtensionActivity from the weakly held context, not the view's own
            // context.
            extText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(contextRef.get(), SongExtensionActivity.class);
                    contextRef.get().startActivity(intent);
                }
            });
        }

        public void bind(int position) {
            item = cars.get(position);
            // The image URI comes from getName and the label from getUrl.
            powerImage.setImageURI(item.getName());
            nameText.setText(item.getUrl());
            // Only a size of 1 shows the extension link; visibility is set both ways so a recycled
            // row does not keep the last row's state.
            if(item.getSize() == 1){
                extText.setVisibility(View.VISIBLE);
            }else {
                extText.setVisibility(View.GONE);
            }
            if (mode==1) {
                nameText.setTextColor(SkinManager.getInstance().getInteger(R.color.b_buy_btn_color));
            }else if(mode == 2){
                nameText.setTextColor(SkinManager.getInstance().getInteger(R.color.b_buy_white_item_txt_color));
            }
        }

    }

}
