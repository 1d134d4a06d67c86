/*
 * Lays out a horizontal row of visitor entries, each an icon with an optional count text and a
 * title, and spaces the items from the screen width. The constructor derives margins and an item
 * step in pixels, adjustItemStep widens that step until six items overrun the screen, and bindView
 * sets each item's right margin by position. With more than five items it also records totalWidth,
 * which getTotalWidth exposes; with five or fewer it spreads the items evenly across the screen.
 * Taps go to the ItemClickListener set by setListener.
 */
package com.dalvotix.client.myhome.visitor.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalratia.wsing.template.common.adapter.TempletBaseVH2;
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter3;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.myhome.visitor.MyHomeItemAdapter;
import com.dalvotix.client.myhome.visitor.model.VisitorItem;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.BoldTextView;
import com.jalratia.wsing.base.contract.PathInfo;

import java.util.ArrayList;

public class TopMoreAddapter extends TempletRecyclerViewAdapter3 {

    /**
     * Pixel sizes fixed in the constructor: itemWidth is a 48dp icon plus the 16dp edge margin,
     * and itemStep starts at itemWidth and is widened by adjustItemStep.
     */
    private int screenWidth, edgeMargin, endMargin, itemWidth, itemStep, startOffset;

    /**
     * Set in bindView only when there are more than five items; stays 0 otherwise.
     */
    private int totalWidth;

    private MyHomeItemAdapter.ItemClickListener clickListener;


    public int getTotalWidth() {
        return totalWidth;
    }

    private boolean compact;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public TopMoreAddapter(PathInfo pathInfo, ArrayList data) {
        super(pathInfo, data);
        screenWidth = ToolUtils.getWidth(MyApplication.getContext());
        edgeMargin = DisplayUtil.dip2px(MyApplication.getContext(), 16);
        endMargin = DisplayUtil.dip2px(MyApplication.getContext(), 16);
        itemWidth = edgeMargin + DisplayUtil.dip2px(MyApplication.getContext(), 48);
        itemStep = itemWidth;
        adjustItemStep();
        // Negative offset of 16dp minus the screen width, so totalWidth measures how far n steps
        // run past one screen width, plus 16dp.
        startOffset = DisplayUtil.dip2px(MyApplication.getContext(), 16) - screenWidth;
    }

    /**
     * 逐次将步进值增加1dp，直到6个步进的宽度超出屏幕宽度至少半个步进
     */
    private void adjustItemStep() {
        // At 1080px width and 3x density, itemWidth is 192: 6x192-1080=72 < 96, so the step grows
        // to 195 (90 < 97), then to 198 (108 ≥ 99), where the recursion stops.
        if (itemStep * 6 - ToolUtils.getWidth(MyApplication.getContext()) < (itemStep / 2)) {
            itemStep += DisplayUtil.dip2px(MyApplication.getContext(), 1);
            adjustItemStep();
        }
    }

    public TempletBaseVH2 createItemViewHolder(ViewGroup parent, int viewType) {
        return new VH(inflate2(R.layout.adapter_top_item, parent, false), pathInfo);
    }

    public void setListener(MyHomeItemAdapter.ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Holder for one VisitorItem; data is the bound item passed to onItemClick.
     */
    private class VH extends TempletBaseVH2<VisitorItem> {

        private ImageView iconView;
        private BoldTextView countText;
        private TextView titleText;

        public VH(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);
        }

        @Override protected void initViews(View v) {
            iconView = (ImageView) v.findViewById(R.id.icon);
            countText = (BoldTextView) v.findViewById(R.id.count);
            titleText = (TextView) v.findViewById(R.id.title);
        }

        @Override
        protected void setupListeners() {
            itemView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    if (clickListener != null) clickListener.onItemClick(data);
                }
            });
        }

        @Override protected void bindView(int position) {
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            // More than five items scroll: every item but the last gets the edge margin plus the
            // extra step width as its gap, and the last gets endMargin.
            if (TopMoreAddapter.this.data.size() > 5) {
                if (position == TopMoreAddapter.this.data.size() - 1) {
                    lp.rightMargin = endMargin;
                } else {
                    lp.rightMargin = edgeMargin + (itemStep - itemWidth);
                }
                // Recomputed on every bind; e.g. 7 items at step 198 on a 1080px screen give -1032
                // + 1386 = 354px.
                totalWidth = startOffset + itemStep * TopMoreAddapter.this.data.size();
            } else {
                // Five or fewer items share the width left after the items and endMargin equally;
                // 4 items of 192 on 1080px give (1080-768-48)/4 = 66px each, with integer division
                // dropping any remainder.
                lp.rightMargin = (screenWidth - itemWidth * TopMoreAddapter.this.data.size() - endMargin)
                        / TopMoreAddapter.this.data.size();
            }
            // A non-empty avatar string is shown as the count text beside the icon whose drawable
            // resource is data.id; three or more characters get 9dp and shorter ones 10dp, set on
            // every bind because holders are recycled.
            if (!TextUtils.isEmpty(data.avatar)) {
                iconView.setImageResource(data.id);
                countText.setText(data.avatar);
                if (countText.length() >= 3) {
                    countText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
                } else {
                    countText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
                }
            } else {
                // With no count, the text is cleared and the fans medal icon is swapped for its
                // like variant; every other entry keeps its own icon.
                countText.setText("");
                if(data.id == R.drawable.myhome_fans_medal_v2){
                    iconView.setImageResource(R.drawable.myhome_fans_medal_like_v2);
                }else {
                    iconView.setImageResource(data.id);
                }
            }
            titleText.setText(data.name);
            // After each bind, the inherited listener field, if set, is called with null.
            if(TopMoreAddapter.this.listener!=null){
                TopMoreAddapter.this.listener.itemCallBack(null);
            }
        }
    }

    public void setCompact(boolean compact) {
        this.compact = compact;
    }
}
