/*
 * RecyclerView adapter that shows each SvRecordSpeedEntity label in an equal-width cell and
 * colours the cell at selectedIndex differently. Creation goes through inflateViewHolder, and
 * binding goes through bindItem, which runs the base class binding before setting the label and
 * colour.
 */
package com.zaltatro.record.speed.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.common.adapter.BaseRecyclerAdapter;
import com.zaltatro.record.speed.entity.SvRecordSpeedEntity;
import com.zaltatro.res.R;
import com.zaltatro.svcommon.utils.DeviceInfo;

public class SpeedAdapter extends BaseRecyclerAdapter {

    private Context context;
    /**
     * Starts at 0 until setSelectedIndex is called; changing it redraws nothing by itself, so
     * callers follow it with notifyDataSetChanged.
     */
    private int selectedIndex;

    public SpeedAdapter(Context context){
        this.context = context;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((BaseRecyclerAdapter.BaseViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public BaseRecyclerAdapter.BaseViewHolder<SvRecordSpeedEntity> inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sv_record_limit_mode_adapter_layout,parent,false);
        return new SpeedViewHolder(view);
    }

    @Override
    public void bindItem(BaseRecyclerAdapter.BaseViewHolder holder, int position) {
        super.bindItem(holder, position);
        ((SpeedViewHolder)holder).bind((SvRecordSpeedEntity) getItem(position),position);
    }

    public void setSelectedIndex(int selectedIndex){
        this.selectedIndex = selectedIndex;
    }

    class SpeedViewHolder extends BaseRecyclerAdapter.BaseViewHolder<SvRecordSpeedEntity>{

        private TextView label;

        SpeedViewHolder(View itemView) {
            super(itemView);
            label = (TextView)itemView.findViewById(R.id.sv_record_mode_tv);
            // The width is fixed when the holder is created, using the item count at that moment:
            // on a 1080px screen at density 3, 30dp is 90px, so five items give (1080 - 90) / 5 =
            // 198px each.
            int count = getItemCount();
            int itemWidth = (DeviceInfo.getScreenWidth() - DeviceInfo.dipToPx(context,10*3))/count;
            ViewGroup.LayoutParams params = label.getLayoutParams();
            params.width = itemWidth;
            label.setLayoutParams(params);
        }

        void bind(SvRecordSpeedEntity speed,int position){
            label.setText(speed.label);
            // The colour depends only on position, so a holder reused for another row picks up the
            // right colour on each bind.
            if (selectedIndex==position){
                label.setTextColor(0xFF00BBB3);
            } else {
                label.setTextColor(0xFFFDFDFD);
            }
        }

        @Override
        public void bindData(SvRecordSpeedEntity datas) {

        }
    }
}
