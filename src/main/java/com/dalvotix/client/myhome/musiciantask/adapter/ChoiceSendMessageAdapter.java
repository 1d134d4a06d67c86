/*
 * Lists plain strings as tappable rows. A debounced tap wraps the row's string in an ItemHolder
 * and hands it to the adapter's listener. The last row gets 20dp of bottom padding and a hidden
 * divider.
 */
package com.dalvotix.client.myhome.musiciantask.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.ItemHolder;
import com.jalratia.wsing.template.common.adapter.TempletBaseVH2;
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter3;
import com.dalvotix.client.R;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.util.DisplayUtil;

import java.util.ArrayList;

/**
 * 选择送的话
 *
 */

public class ChoiceSendMessageAdapter extends TempletRecyclerViewAdapter3 {


    public ChoiceSendMessageAdapter(PathInfo pathInfo, ArrayList data) {
        super(pathInfo, data);
    }


    @Override
    public TempletBaseVH2 onCreateViewHolder(ViewGroup parent, int viewType) {
        // The adapter itself is passed as the holder's PathInfo.
        return new VH(inflate3(parent, R.layout.item_choice_send_message, false),this);
    }


    public class VH extends TempletBaseVH2<String> {

        private TextView textView;
        private View lineView;

        public VH(View itemView, PathInfo pathInfo) {
            super(itemView,pathInfo);
        }

        @Override
        protected void initViews(View view) {
            textView = view.findViewById(R.id.text);
            lineView = view.findViewById(R.id.lineView);
        }

        @Override
        protected void setupListeners() {
            // Debounced; when no listener is set, the tap does nothing.
            itemView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    if (ChoiceSendMessageAdapter.this.listener != null) {
                        ItemHolder itemHolder = new ItemHolder();
                        // VH.this.data is the string bound to this holder at the time of the tap.
                        itemHolder.setData(VH.this.data);
                        ChoiceSendMessageAdapter.this.listener.itemCallBack(itemHolder);
                    }
                }
            });
        }

        @Override
        protected void bindView(int position) {
            textView.setText(data);
            // Both branches reset padding and divider because holders are recycled. Example: with
            // three items, position 2 gets 20dp of bottom padding and an invisible line, while
            // positions 0 and 1 get none and a visible line.
            if (position==ChoiceSendMessageAdapter.this.data.size()-1){
                itemView.setPadding(0,0,0,DisplayUtil.dip2px(getContext(),20));
            }else {
                itemView.setPadding(0,0,0,0);
            }
            if (position == getItemCount()-1){
                lineView.setVisibility(View.INVISIBLE);
            }else {
                lineView.setVisibility(View.VISIBLE);
            }
        }

    }
}
