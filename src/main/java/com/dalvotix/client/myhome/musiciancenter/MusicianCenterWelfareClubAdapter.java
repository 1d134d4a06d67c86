/*
 * Shows musician goods as cards in a RecyclerView and opens WelfareClubActivity when a card is
 * tapped. The adapter creates VH holders from the goods layout, passing itself as their PathInfo,
 * and each holder binds one MusicianGoods entry. Binding switches between two looks. Goods with
 * isStart set show the discount number and a struck-through original price. The others show only
 * the plain number, with a new badge for some pid values. A tap puts both the adapter's whole list
 * and the tapped item into the intent.
 */
package com.dalvotix.client.myhome.musiciancenter;

import android.content.Intent;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.TempletBaseVH2;
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter3;
import com.dalvotix.client.R;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.myhome.musiciantask.WelfareClubActivity;
import com.dalvotix.client.myhome.musiciantask.entity.MusicianGoods;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.BoldTextView;
import com.dalvotix.client.widget.FrescoDraweeView;

import java.io.Serializable;
import java.util.ArrayList;

public class MusicianCenterWelfareClubAdapter extends TempletRecyclerViewAdapter3 {
    public MusicianCenterWelfareClubAdapter(PathInfo pathInfo, ArrayList dataList) {
        super(pathInfo, dataList);
    }

    public TempletBaseVH2 createHolder(ViewGroup parent, int viewType) {
        // The adapter itself is passed as the holder's PathInfo.
        return new VH(inflate2(R.layout.item_musician_center_goods, parent, false),this);
    }

    class VH extends TempletBaseVH2<MusicianGoods>{
        private FrescoDraweeView photoView;
        private BoldTextView nameView;
        private TextView countView;
        private TextView changeView;
        private ImageView discountIconView;
        private ImageView discountNewView;
        private View cardView;
        private LinearLayout needsLayout;
        private TextView discountTextView;
        private int itemMargin = DisplayUtil.dip2px(getContext(),3);

        public VH(View view,PathInfo pathInfo) {
            super(view,pathInfo);
        }

        @Override
        protected void initViews(View inflated) {
            photoView = (FrescoDraweeView) inflated.findViewById(R.id.photo);
            nameView = (BoldTextView) inflated.findViewById(R.id.name);
            countView = (TextView) inflated.findViewById(R.id.count);
            changeView = (TextView) inflated.findViewById(R.id.change);
            discountIconView = (ImageView) inflated.findViewById(R.id.discountIv);
            discountNewView = (ImageView) inflated.findViewById(R.id.discountNew);
            discountTextView = (TextView) inflated.findViewById(R.id.discountTv);
            cardView = inflated.findViewById(R.id.cardView);
            needsLayout = (LinearLayout) inflated.findViewById(R.id.needs);
            // The strike-through flag is added once when the views are found, so whenever the
            // original price is visible it is drawn crossed out.
            discountTextView.setPaintFlags(discountTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }

        @Override
        protected void setupListeners() {
            itemView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    Intent intent = new Intent(getContext(),WelfareClubActivity.class);
                    // MusicianCenterWelfareClubAdapter.this.data is the adapter's list and
                    // VH.this.data is the bound item; the qualifiers choose between two fields
                    // with the same name. The item goes under "show" through a Serializable cast.
                    intent.putExtra("list",MusicianCenterWelfareClubAdapter.this.data);
                    intent.putExtra("show",(Serializable) VH.this.data);
                    startActivity(intent);
                }
            });
        }

        @Override
        protected void bindView(int position) {
            photoView.setImageURI(data.getImage());
            nameView.setText(data.getTitle());

            // The same params object is changed in either branch and applied at the end, so the
            // needs row follows the rule chosen here.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) needsLayout.getLayoutParams();
            // isStart selects the discount look: discount icon and original price shown, new badge
            // hidden, and the needs row no longer placed above the change view.
            if(data.isStart()){
                params.removeRule(RelativeLayout.ABOVE);
                discountIconView.setImageResource(R.drawable.musician_center_discount);
                discountIconView.setVisibility(View.VISIBLE);
                discountTextView.setVisibility(View.VISIBLE);
                discountNewView.setVisibility(View.GONE);

                // The discount number is turned into a string and passed through subZeroAndDot;
                // the trailing space is part of the displayed text.
                countView.setText(String.format("%s ", ToolUtils.subZeroAndDot(String.valueOf( data.getDiscountNumber()))));
                discountTextView.setText(String.format("%s音豆",data.getNumber()));
            }else{
                // Without a discount, pid 5 or 6 shows the new badge, and every other pid hides
                // both icons.
                if(data.getPid()==5 || data.getPid()==6){
                    discountIconView.setVisibility(View.GONE);
                    discountNewView.setVisibility(View.VISIBLE);
                }else{
                    discountIconView.setVisibility(View.GONE);
                    discountNewView.setVisibility(View.GONE);
                }
                // The needs row is anchored above the change view only in this branch, where the
                // original price is hidden.
                params.addRule(RelativeLayout.ABOVE,R.id.change);
                discountTextView.setVisibility(View.GONE);
                countView.setText(String.format("%s ",data.getNumber()));
            }
            // Both branches set or remove the ABOVE rule because a holder is reused for other
            // items. Without this, a row could keep the layout of the item it showed before, and
            // setLayoutParams applies whichever rule is current.
            needsLayout.setLayoutParams(params);
        }
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Delegates to createHolder, so every row uses the goods layout.
        return createHolder(parent,viewType);
    }
}
