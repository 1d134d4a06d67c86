/*
 * Shows tone choices as tiles with an image, a name and a selected mark. It is built on a template
 * adapter that owns the data list, the inflater and the item listener. When the adapter is
 * selectable, a tile tap reports its position and the whole data list to the listener through one
 * shared ItemHolder. When it is not, tiles are dimmed and ignore taps.
 */
package com.dalvotix.client.community.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalratia.wsing.template.common.adapter.ItemHolder;
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter;
import com.jalratia.wsing.template.common.adapter.TempletViewHolder;
import com.dalvotix.client.R;
import com.dalvotix.client.community.entity.ToneItem;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.widget.FrescoDraweeView;

import java.util.ArrayList;

public  class ToneItemAdapter extends TempletRecyclerViewAdapter<ToneItem> {
    private boolean selectable = true;
    /**
     * One holder reused for every tap; it is overwritten each time, so a listener that keeps it
     * sees later positions.
     */
    private ItemHolder selection = new ItemHolder();

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTempletHolder(parent, viewType);
    }

    public ToneItemAdapter(Context context, ArrayList list, String từTABKey) {
        super(context, list, từTABKey);
    }

    public boolean isSelectable() {
        return selectable;
    }

    /**
     * Takes effect on the next bind of each tile, since bindView reads it there.
     */
    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    @Override
    public TempletViewHolder createTempletHolder(ViewGroup parent, int position) {
        return new ToneViewHolder(inflater.inflate(R.layout.item_record_make, null));
    }

    private class ToneViewHolder extends TempletViewHolder<ToneItem> {
        private RelativeLayout itemLayout;
        private FrescoDraweeView toneImage;
        private TextView toneName;
        private ImageView SELeected;

        public ToneViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void initViews(View v) {
            toneImage = (FrescoDraweeView) v.findViewById(R.id.Tone_Item_Img);
            toneName = (TextView) v.findViewById(R.id.Tone_Item_ToneName);
            SELeected = (ImageView) v.findViewById(R.id.Tone_Item_Img_Sel);
            itemLayout = (RelativeLayout) v.findViewById(R.id.itemlayout);
        }

        @Override
        protected void setupListeners() {

        }

        @Override
        protected void bindView(final int position) {
            ToneItem toneItem = (ToneItem) ToneItemAdapter.this.data.get(position);
            if (isSelectable()) {
                itemLayout.setAlpha(1f);
                itemLayout.setOnClickListener(new DebouncedClickListener(1000) {
                    @Override
                    public void onDebouncedClick(View v) {
                            // The tap is reported only when a listener is set, and it carries the
                            // position captured at this bind.
                            if (listener != null) {
                                selection.setPosition(position);
                                selection.setData(data);
                                listener.itemCallBack(selection);
                            }
                    }
                });
            } else {
                // The listener is cleared here because the holder may be reused from a selectable
                // bind.
                itemLayout.setOnClickListener(null);
                itemLayout.setAlpha(0.6f);
            }

            toneName.setText(toneItem.getToneName());
            toneImage.setImageResId(toneItem.getImgDrawable());
            // The mark follows each tone's own flag, not the shared selection holder.
            if (toneItem.getIsSel()) {
                SELeected.setVisibility(View.VISIBLE);
            } else {
                SELeected.setVisibility(View.GONE);
            }
        }

    }

}
