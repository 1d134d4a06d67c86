/*
 * Lists WithdrawalsEntity records one per row, from the list given to the constructor.
 * onCreateViewHolder and onBindViewHolder forward to createHolder and bindHolder, and each VH
 * fills four text views from its entity: elapsed time since it was added, amount, remark, and a
 * status text colored by status code.
 */
package com.dalvotix.client.myhome.adapter;

import android.content.Context;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.BasePathAdapter;
import com.zaltatro.framework.component.utils.DateUtil;
import com.dalvotix.client.R;
import com.dalvotix.client.adapter.BaseViewHolder;
import com.dalvotix.client.myhome.entity.WithdrawalsEntity;

import java.util.ArrayList;

public class WithdrawalsListAdapter extends BasePathAdapter {

    private ArrayList<WithdrawalsEntity> entities;
    private Context context;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((BaseViewHolder) holder,position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public WithdrawalsListAdapter(ArrayList<WithdrawalsEntity> entities, Context context, PathInfo mPath) {
        super(mPath);
        this.entities = entities;
        this.context = context;
    }

    public BaseViewHolder createHolder(ViewGroup parent, int viewType) {
        // The row's PathInfo is the adapter itself.
        return new VH(View.inflate(context, R.layout.item_withdrawals_list, null),this);
    }

    public void bindHolder(BaseViewHolder holder, int position) {
        holder.bindData(position);
    }

    @Override
    public int getItemCount() {
        // The list is held as passed, so later changes by the caller show after a notify.
        return entities.size();
    }

    private class VH extends BaseViewHolder {
        private TextView tipsView;
        private TextView numView;
        private TextView timerView;
        private TextView stateView;

        public VH(View itemView, PathInfo mPath) {
            super(itemView, mPath);
            tipsView = itemView.findViewById(R.id.tips);
            numView = itemView.findViewById(R.id.num);
            timerView = itemView.findViewById(R.id.timer);
            stateView = itemView.findViewById(R.id.state);
        }

        @Override
        public void bindData(int position) {
            WithdrawalsEntity entity = entities.get(position);
            // getAddTime is multiplied by 1000L as a long, turning seconds into milliseconds
            // without int overflow; e.g. 1,600,000,000 × 1000 is far beyond the int maximum of
            // 2,147,483,647.
            timerView.setText(DateUtil.twoDateDistance(context, entity.getAddTime() * 1000L, System.currentTimeMillis()));
            // The currency sign is prefixed to the money value as it comes, with no number
            // formatting.
            numView.setText("￥" + entity.getMoney() );
            tipsView.setText(entity.getRemark());
            stateView.setText(entity.getStatusText());
            // Statuses -1 and 4 share one color, 1 and 2 another, 3 a third; any other status sets
            // no color, so a recycled row keeps the color of the record it showed before.
            switch (entity.getStatus()){
                case -1:
                case 4:
                    stateView.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.music_detail_anew ,null));
                    break;
                case 2:
                case 1:
                    stateView.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.price_num_color ,null));
                    break;
                case 3:
                    stateView.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.holo_blue ,null));
                    break;
            }
        }
    }

}
