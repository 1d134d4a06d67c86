/*
 * Lists purchase options for a VIP tier, of which only one can be selected. A row tap marks its
 * SelectableInfo selected, clears all the others and redraws the list. bindView maps isSelected
 * onto the selected state of the row and its container, which ColorStateLists use to pick text
 * colors, and onto a dot image. vipType 1 chooses one set of drawables and colors, and any other
 * value chooses the platinum set.
 */
package com.dalvotix.client.myhome.adapter;

import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.TempletBaseVH2;
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter2;
import com.zaltatro.common.skin.SkinManager;
import com.dalvotix.client.R;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.myhome.object.SelectableInfo;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.BoldTextView;

import java.util.ArrayList;

public class VipBuyPriceAdapter extends TempletRecyclerViewAdapter2<SelectableInfo> {

    /**
     * Read in the VH constructor and in initViews, so it must be set before holders are created;
     * holders built earlier keep the backgrounds they got then. It is also read on every bind for
     * colors and the dot.
     */
    private int vipType;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public VipBuyPriceAdapter(PathInfo pathInfo, ArrayList datas) {
        super(pathInfo, datas);
    }

    public void setVipType(int vipType) {
        this.vipType = vipType;
    }

    @Override
    public TempletBaseVH2 createHolder(ViewGroup parent, int viewType) {
        super.createHolder(parent, viewType);
        // attachToRoot is false because RecyclerView attaches the row view itself.
        return new VH(inflater.inflate(
                R.layout.item_vip_buy_price, parent, false)
                , this);
    }

    private class VH extends TempletBaseVH2<SelectableInfo> {
        private TextView monthsView, oldPriceView, priceIconView;
        private BoldTextView nowPriceView;
        private ImageView dotView;
        private View containerView;

        public VH(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);

            itemView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    // Matching uses ==, so only the tapped object is selected even if another
                    // option is equal to it by equals. For example, tapping the second of three
                    // options leaves selections false, true, false. notifyDataSetChanged then
                    // rebinds every row so the old selection loses its colors and dot.
                    for (SelectableInfo info : VipBuyPriceAdapter.this.data) {
                        if (info == VH.this.data) {
                            info.setSelected(true);
                        } else {
                            info.setSelected(false);
                        }
                    }
                    notifyDataSetChanged();
                }
            });

            // The stroke background is chosen once, when the holder is built, from the vipType at
            // that moment.
            if (vipType == 1) {
                itemView.setBackgroundResource(R.drawable.b_shape_vip_buy_price_stroke);
            } else {
                itemView.setBackgroundResource(R.drawable.b_shape_platinumvip_buy_price_stroke);
            }
        }

        @Override
        protected void initViews(View itemView) {
            monthsView = (TextView) itemView.findViewById(R.id.months);
            nowPriceView = (BoldTextView) itemView.findViewById(R.id.now);
            oldPriceView = (TextView) itemView.findViewById(R.id.old);
            priceIconView = (TextView) itemView.findViewById(R.id.priceIcon);
            dotView = (ImageView) itemView.findViewById(R.id.dot);
            containerView = itemView.findViewById(R.id.nullView);

            // ORing in STRIKE_THRU_TEXT_FLAG keeps the paint's other flags while striking through
            // the old price.
            oldPriceView.setPaintFlags(oldPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

            if (vipType == 1) {
                containerView.setBackgroundResource(R.drawable.b_shape_vip_buy_price);
            } else {
                containerView.setBackgroundResource(R.drawable.b_shape_platinumvip_buy_price);
            }
        }

        @Override
        protected void setupListeners() {

        }

        @Override
        protected void bindView(int position) {
            if (data.getCount() > 0) {
                monthsView.setText(String.format("", data.getCount()));
            } else {
                monthsView.setText("");
            }

            if (!TextUtils.isEmpty(data.getLabel())) {
                oldPriceView.setText(String.format("", data.getLabel()));
            } else {
                oldPriceView.setText("");
            }

            if (data.getRatio() > 0) {
                // The ratio is converted with String.valueOf before formatting, so a ratio of 30.0
                // reaches ToolUtils as "30.0".
                nowPriceView.setText(ToolUtils.subZeroAndDot(String.valueOf(data.getRatio())));
            } else {
                nowPriceView.setText("");
            }

            // The colors are state lists, so the selected state set on the following lines decides
            // which color each view shows.
            applyColors();

            itemView.setSelected(data.isSelected());
            containerView.setSelected(data.isSelected());

            // A selected row shows a gold dot for tier 1 and a blue dot for other tiers; an
            // unselected row shows a grey dot.
            dotView.setImageResource(data.isSelected() ?
                    (vipType == 1 ? R.drawable.dot_gold : R.drawable.dot_blue) : R.drawable.dot_grey);
        }

        /**
         * Tier 1 gives the price, the price icon and the months line one shared normal/selected
         * pair. Other tiers give the price and icon the platinum pair, and the months line its own
         * normal color with the same selected color.
         */
        private void applyColors() {
            if (vipType == 1) {
                SkinManager.getInstance();
                int normalColor = SkinManager.getInstance().getInteger(R.color.b_vip_buy_price_normal);
                SkinManager.getInstance();
                int selectedColor = SkinManager.getInstance().getInteger(R.color.b_vip_buy_price_select);

                setPriceColors(normalColor, selectedColor, true);
            } else {
                SkinManager.getInstance();
                int normalColor = SkinManager.getInstance().getInteger(R.color.b_platinumvip_buy_price_normal);
                SkinManager.getInstance();
                int selectedColor = SkinManager.getInstance().getInteger(R.color.b_platinumvip_buy_price_select);

                setPriceColors(normalColor, selectedColor, false);

                SkinManager.getInstance();
                int textNormalColor = SkinManager.getInstance().getInteger(R.color.b_platinumvip_buy_price_text_normal);
                SkinManager.getInstance();
                ColorStateList textColors = createColorStateList(
                        textNormalColor,
                        SkinManager.getInstance().getInteger(R.color.b_platinumvip_buy_price_select)
                );
                monthsView.setTextColor(textColors);
            }
        }

        /**
         * ColorStateList takes the first spec that matches the view's state. An unselected view
         * matches the -state_selected entry, a selected view matches the state_selected entry, and
         * the empty spec catches anything else. For example, with normal grey and selected gold, a
         * selected row shows gold.
         */
        private ColorStateList createColorStateList(int normal, int selected) {
            int[] colors = new int[]{
                    normal,      // not selected
                    selected,    // selected
                    normal       // default
            };
            int[][] states = new int[][]{
                    new int[]{-android.R.attr.state_selected},
                    new int[]{android.R.attr.state_selected},
                    new int[]{}
            };
            return new ColorStateList(states, colors);
        }

        /**
         * When applyToMonths is false, the months line keeps whatever color the caller sets on it
         * separately.
         */
        public void setPriceColors(int normalColor, int selectedColor, boolean applyToMonths) {
            ColorStateList priceColors = createColorStateList(normalColor, selectedColor);
            nowPriceView.setTextColor(priceColors);
            priceIconView.setTextColor(priceColors);

            if (applyToMonths) {
                monthsView.setTextColor(priceColors);
            }
        }
    }

}
