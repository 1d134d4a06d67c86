/*
 * Lists bean change records with one row layout for every record, showing title, creation time and
 * a signed, styled amount. bindView builds the amount as a spannable. The sign and colour come
 * from the change type, the number is bold italic at 16dp, and a plain unit suffix follows.
 */
package com.dalvotix.client.myhome.musiciantask.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.TempletBaseVH2;
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter3;
import com.zaltatro.common.skin.SkinManager;
import com.dalvotix.client.R;
import com.dalvotix.client.myhome.musiciantask.entity.YdlogEntity;
import com.dalvotix.client.widget.BoldTextView;

import java.util.ArrayList;

public class YdlogAdapter extends TempletRecyclerViewAdapter3 {
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createItemViewHolder(viewGroup, viewType);
    }

    public YdlogAdapter(PathInfo pathInfo, ArrayList data) {
        super(pathInfo, data);
    }

    /**
     * Every view type gets the same holder, with the adapter passed as its PathInfo.
     */
    public TempletBaseVH2 createItemViewHolder(ViewGroup viewGroup, int viewType) {
        return new ViewHolder(inflate3(viewGroup, R.layout.item_ydlog, false), this);
    }

    /**
     * Binds one YdlogEntity row; it has no click handling.
     */
    private class ViewHolder extends TempletBaseVH2<YdlogEntity> {

        private BoldTextView title;
        private TextView createTime;
        private TextView changeNum;

        public ViewHolder(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);
        }

        @Override
        protected void initViews(View itemView) {
            title = (BoldTextView) itemView.findViewById(R.id.title);
            createTime = (TextView) itemView.findViewById(R.id.create_time);
            changeNum = (TextView) itemView.findViewById(R.id.changeNum);
        }

        @Override
        protected void setupListeners() {

        }

        @Override
        protected void bindView(int position) {
            title.setText(data.getTitle());
            createTime.setText(data.getCreate_time());

            SpannableStringBuilder changeNumContent = new SpannableStringBuilder();
            // change type 1 is an income, 2 an expense
            String changeText = data.getChange_type() ==1?"+" + data.getMusician_bean_change():(data.getChange_type() == 2 ? "-" + data.getMusician_bean_change() : data.getMusician_bean_change());
            SpannableString spannableString = new SpannableString(changeText);

            // Only type 1 gets the c38 colour; expenses and any unknown type share c8.
            if(data.getChange_type() ==1){
                int color = SkinManager.getInstance().getInteger(R.color.b_color_c38);
                spannableString.setSpan(new ForegroundColorSpan(color), 0, spannableString.length(),Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }else{
                int color = SkinManager.getInstance().getInteger(R.color.b_color_c8);
                spannableString.setSpan(new ForegroundColorSpan(color), 0, spannableString.length(),Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }

            // All spans end exclusive, so the unit suffix appended afterwards keeps the default
            // style.
            spannableString.setSpan(new StyleSpan(android.graphics.Typeface.BOLD_ITALIC), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The true flag makes 16 a dip size, so the amount scales with screen density.
            AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(16, true);
            spannableString.setSpan(absoluteSizeSpan, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            changeNumContent.append(spannableString);
            changeNumContent.append(" 音豆");

            changeNum.setText(changeNumContent);
        }
    }
}
