/*
 * Renders user search results in a RecyclerView on top of BaseSearchAdapter and TempletBaseVH2.
 * The adapter creates VH holders from item_search_user and passes each bind the item at that
 * position plus the adapter's current keyword. The holder's bindView fills the avatar, honor
 * badge, follow view, highlighted name and rq line. A row click opens VisitorActivity for that
 * user id and reports the click. The showCare flag and the login and follow state decide whether
 * the follow view or the more arrow shows, and which one the name and rq text are constrained
 * against.
 */
package com.dalvotix.client.search.adapter;

import android.content.Intent;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.TempletBaseVH2;
import com.zaltatro.common.skin.SkinManager;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.live.util.HonorPicLoader;
import com.dalvotix.client.model.User;
import com.dalvotix.client.myhome.visitor.VisitorActivity;
import com.dalvotix.client.search.stats.SearchUmsReport;
import com.dalvotix.client.util.SearchKeywordUtil;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.BoldTextView;
import com.dalvotix.client.widget.FrescoDraweeView;
import com.dalvotix.client.widget.business.CareView;

import java.util.ArrayList;

public class SearchUserRecyclerAdapter extends BaseSearchAdapter {


    public SearchUserRecyclerAdapter(PathInfo pathInfo, ArrayList<User> dataList) {
        super(pathInfo, dataList);
    }

    public TempletBaseVH2 createHolder(ViewGroup parent, int viewType) {
        // Passes this adapter as the PathInfo that the VH constructor requires.
        return new VH(inflate3(parent, R.layout.item_search_user, false), this);
    }

    @Override
    public void bindViewHolder(TempletBaseVH2 holder, int position) {
        ((SearchBaseVH) holder).bindData(getItem(position), position, keyword);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only returns holders from createHolder, which
        // builds VH instances typed as TempletBaseVH2.
        bindViewHolder((TempletBaseVH2) holder, position);
    }

    public static class VH extends SearchBaseVH<User> {
        private RelativeLayout rootLayout;
        private FrescoDraweeView iconView;
        private ImageView vipView;
        private BoldTextView nameView;
        private TextView rqView;
        private CareView careView;
        private View moreView;
        /**
         * False by default, so unless setShowCare(true) is called the follow view is hidden and
         * the more arrow is shown.
         */
        private boolean showCare = false;
        /**
         * Reused across binds to build the rq text; setRqText clears it first, so no text carries
         * over between rows.
         */
        private SpannableStringBuilder builder = new SpannableStringBuilder();

        public VH(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);
        }

        /**
         * Returns the holder so the call can be chained after construction.
         */
        public VH setShowCare(boolean showCare) {
            this.showCare = showCare;
            return this;
        }

        @Override
        protected void initViews(View root) {
            rootLayout = (RelativeLayout) root.findViewById(R.id.root_layout);
            iconView = (FrescoDraweeView) root.findViewById(R.id.iv_search_user_icon);
            vipView = (ImageView) root.findViewById(R.id.user_v);
            nameView = (BoldTextView) root.findViewById(R.id.tv_search_user_name);
            rqView = (TextView) root.findViewById(R.id.tv_search_user_rq);
            careView = (CareView) root.findViewById(R.id.care_tv);
            moreView = root.findViewById(R.id.rightmore);
        }

        @Override
        protected void setupListeners() {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openVisitor();
                }
            });
        }

        protected void openVisitor() {
            Intent i = new Intent();
            i.setClass(getContext(), VisitorActivity.class);
            // Passes the user id under this extra key; data is the item set by the most recent
            // bind.
            i.putExtra("com.dalvotix.client.userId", data.getId());
            startActivity(i);
            SearchUmsReport.reportTypeClick("", String.valueOf(data.getId()));
        }

        @Override
        protected void bindView(int position) {
            iconView.setImageURI(data.getPhoto());
            HonorPicLoader.loadHonorPic(data.getBigv(), vipView);
            careView.bind(data);
            // The params are cast to ConstraintLayout params, so both views must sit directly in a
            // ConstraintLayout. They are edited in place below and set back at the end so the new
            // constraints take effect.
            ConstraintLayout.LayoutParams nameLp = (ConstraintLayout.LayoutParams) nameView.getLayoutParams();
            ConstraintLayout.LayoutParams rqLp = (ConstraintLayout.LayoutParams) rqView.getLayoutParams();
            // Highlights the keyword inside the user's name using the skin colour b_color_c8.
            nameView.setText(SearchKeywordUtil.matcherSearchTitle(SkinManager.getInstance().getInteger(R.color.b_color_c8),
                    data.getName(),
                    keyword));
            setRqText(rqView, String.format("", ToolUtils.getFormatNumber2(data.getRq())));
            if (showCare) {
                // A logged-in viewer with getIsFollow of 1 or -1 sees the more arrow. Any other
                // value, or being logged out, shows the follow view. For example, logged in with
                // getIsFollow 0 shows the care view and anchors name and rq to its left.
                if (MyApplication.getInstance().isLogin && (data.getIsFollow() == 1 || data.getIsFollow() == -1)) {
                    careView.setVisibility(View.GONE);
                    moreView.setVisibility(View.VISIBLE);
                    nameLp.rightToLeft = R.id.rightmore;
                    rqLp.rightToLeft = R.id.rightmore;
                } else {
                    careView.setVisibility(View.VISIBLE);
                    moreView.setVisibility(View.GONE);
                    nameLp.rightToLeft = R.id.care_tv;
                    rqLp.rightToLeft = R.id.care_tv;
                }
            } else {
                careView.setVisibility(View.GONE);
                moreView.setVisibility(View.VISIBLE);
                nameLp.rightToLeft = R.id.rightmore;
                rqLp.rightToLeft = R.id.rightmore;
            }
            // Setting the params again makes the views lay out with the changed rightToLeft
            // anchors.
            nameView.setLayoutParams(nameLp);
            rqView.setLayoutParams(rqLp);
        }

        /**
         * Writes a single space followed by the text sized at 11 dip (the true flag), after
         * clearing the view's padding.
         */
        public void setRqText(TextView textView, String text) {
            builder.clear();
            textView.setPadding(0, 0, 0, 0);

            SpannableString spannablePrefix = new SpannableString(" ");
            builder.append(spannablePrefix);

            SpannableString spannableText = new SpannableString(text);
            // SPAN_EXCLUSIVE_EXCLUSIVE covers the whole text but does not grow when characters are
            // inserted at either end.
            spannableText.setSpan(new AbsoluteSizeSpan(11, true), 0, spannableText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(spannableText);

            textView.setText(builder);
        }
    }
}
