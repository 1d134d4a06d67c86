/*
 * Binds VisitorItem rows into adapter_child_layout views: an icon drawn from data.id, a name, an
 * optional count text and a "news" indicator. Each holder is created with this adapter as its
 * PathInfo. A debounced click on the whole row hands the bound item to listener7, if one is set.
 */
package com.dalvotix.client.myhome.visitor;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.TempletBaseVH2;
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter2;
import com.dalvotix.client.R;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.myhome.visitor.model.VisitorItem;

public class MyHomeItemAdapter extends TempletRecyclerViewAdapter2 {
    private ItemClickListener listener7;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Delegates to createHolder, so both creation paths produce the same VH.
        return createHolder(parent, viewType);
    }

    @Override
    public TempletBaseVH2 createHolder(ViewGroup parent, int viewType) {
        // The base result is discarded; a new VH is always returned, with this adapter passed as
        // its PathInfo.
        super.createHolder(parent, viewType);
        return new VH(inflater.inflate(R.layout.adapter_child_layout, parent, false), this);
    }

    protected MyHomeItemAdapter() {
        // Both base constructor arguments are null.
        super(null, null);
    }

    public interface ItemClickListener {
        void onItemClick(VisitorItem item);
    }

    private class VH extends TempletBaseVH2<VisitorItem> {
        private ImageView iconView;
        private TextView textView;
        private TextView countView;
        private View newsView;
        private View seatView;

        public VH(View itemView, PathInfo path) {
            super(itemView, path);
            // The listener sits on the whole row, so a tap anywhere in the row counts as an item
            // click.
            itemView.setOnClickListener(clickListener);
        }

        @Override
        protected void initViews(View view) {
            iconView = (ImageView) view.findViewById(R.id.icon);
            textView = (TextView) view.findViewById(R.id.text);
            countView = (TextView) view.findViewById(R.id.count);
            seatView = view.findViewById(R.id.seatView);
            newsView = view.findViewById(R.id.news);

        }

        @Override
        protected void bindView(int position) {
            // data.id is a drawable resource id, and it is also compared below to pick out one
            // specific entry.
            iconView.setImageResource(data.id);
            textView.setText(data.name);
            // Non-empty avatar text is shown as the count and the seat view is hidden. With no
            // text, the seat view shows only for the myhome_taomusic icon.
            if (!TextUtils.isEmpty(data.avatar)) {
                countView.setVisibility(View.VISIBLE);
                countView.setText(data.avatar);
                seatView.setVisibility(View.GONE);
            } else {
                if (data.id == R.drawable.myhome_taomusic) {
                    seatView.setVisibility(View.VISIBLE);
                } else {
                    seatView.setVisibility(View.GONE);
                }
                countView.setVisibility(View.GONE);
            }
            // The selected flag alone drives the news indicator.
            if (data.selected) {
                newsView.setVisibility(View.VISIBLE);
            } else {
                newsView.setVisibility(View.GONE);
            }
        }

        @Override
        protected void setupListeners() {
        }

        /**
         * Clicks are debounced, and nothing happens while listener7 is null.
         */
        private DebouncedClickListener clickListener = new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (listener7 != null) {
                    listener7.onItemClick(data);
                }
            }
        };
    }
}
