/*
 * Shows one header row with three balances read from a Money item, each with its own tip line and
 * action button, plus a history link and an explanation block. The adapter keeps the hosting
 * TrsasureActivity. Each click handler in ItemVH first reports through MyHomeReport and then
 * starts an activity from that host. fromPage decides whether the GetDDActivity launch waits for a
 * result. The tips and the explanation are built by setupTexts during initViews, apart from the
 * bound data, so bindView only refreshes the three numbers.
 */
package com.dalvotix.client.myhome.adapter;

import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.TempletBaseVH2;
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter3;
import com.dalvotix.client.R;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.myhome.GetDDActivity;
import com.dalvotix.client.myhome.PayLogActivity;
import com.dalvotix.client.myhome.TrsasureActivity;
import com.dalvotix.client.myhome.entity.Money;
import com.dalvotix.client.myhome.ui.BePayActivity;
import com.dalvotix.client.myhome.ui.WithdrawalsActivity2;
import com.dalvotix.client.myhome.visitor.MyHomeReport;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.ToolUtils;

import java.util.ArrayList;

public class TrsasureAdapter extends TempletRecyclerViewAdapter3{
    private TrsasureActivity activity;
    /**
     * Compared in openGetDD to decide how GetDDActivity is started.
     */
    private String fromPage;
    private String source = "";

    public TrsasureAdapter(TrsasureActivity activity, ArrayList<Money> beans, String fromPage) {
        super(activity, beans);
        this.activity = activity;
        this.fromPage = fromPage;
    }

    public void setSource(String source){
        this.source = source;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public TempletBaseVH2 createItemViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the trsasure_head layout; viewType is not read.
        return new ItemVH(inflate2(
                R.layout.trsasure_head, parent,false)
                ,this);
    }

    private class ItemVH extends TempletBaseVH2<Money> {
        private TextView ddNumView;
        private TextView ddGetButton;
        private TextView ddTipsView;
        private TextView jdNumView;
        private TextView jdGetButton;
        private TextView jdTipsView;
        private TextView ldNumView;
        private TextView ldGetButton;
        private TextView ldTipsView;
        private TextView listView,explainView;

        public ItemVH(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);
        }

        @Override
        protected void initViews(View itemView) {
            ddNumView = (TextView) itemView.findViewById(R.id.ddNum);
            ddGetButton = (TextView) itemView.findViewById(R.id.bt_get_dd);
            ddTipsView = (TextView) itemView.findViewById(R.id.ddTips);
            jdNumView = (TextView) itemView.findViewById(R.id.jdNum);
            jdGetButton = (TextView) itemView.findViewById(R.id.bt_get_jd);
            jdTipsView = (TextView) itemView.findViewById(R.id.jdTips);
            ldNumView = (TextView) itemView.findViewById(R.id.ldNum);
            ldGetButton = (TextView) itemView.findViewById(R.id.bt_get_ld);
            ldTipsView = (TextView) itemView.findViewById(R.id.ldTips);
            listView = (TextView) itemView.findViewById(R.id.listTv);
            explainView = (TextView) itemView.findViewById(R.id.explainTv);

            // The texts do not depend on the bound Money, so they are set when the views are
            // looked up rather than on each bind.
            setupTexts();
        }

        @Override
        protected void setupListeners() {
            listView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View view) {
                    openPayLog();
                }
            });

            ddGetButton.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View view) {
                    openGetDD();
                }
            });

            jdGetButton.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View view) {
                    openBePay();
                }
            });

            ldGetButton.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View view) {
                    openWithdrawals();
                }
            });
        }

        private void setupTexts() {
            // The second argument of buildBoldText counts characters from the end of the text, so
            // here the last 4 characters are made bold.
            ddTipsView.setText(buildBoldText(
                    "\u4e2a\u4eba\u4e2d\u5fc3\u7b7e\u5230/\u91d1\u8c46\u5151\u6362\u83b7\u5f97\uff0c\u53ef\u7528\u4e8e\u6b4c\u66f2\u652f\u6301\uff0c\u4e0d\u80fd\u63d0\u73b0",
                    4
            ));

            jdTipsView.setText(buildBoldText(
                    "",
                    8
            ));
            ldTipsView.setText(buildBoldText(
                    "\u4e50\u8c46\u662f\u97f3\u4e50\u4eba\u6536\u76ca\uff0c\u552f\u4e00\u53ef\u4ee5\u63d0\u73b0\u7684\u8d27\u5e01",
                    9
            ));

            // The explanation is one builder: a segment carrying a ClickableSpan that opens an H5
            // page through ActivityUtils.toH5Page, followed by two appended lines. The span covers
            // exactly str's length with SPAN_EXCLUSIVE_EXCLUSIVE, so the text appended after it is
            // not clickable.
            SpannableStringBuilder builder = new SpannableStringBuilder();
            SpannableString str = new SpannableString("");
            str.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    ActivityUtils.toH5Page(activity, "https://app.example/topic/help/beans.html");
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // super is not called, so the default link color of ClickableSpan is not
                    // applied; only the underline is set.
                    ds.setUnderlineText(true);//设置超链接下划线
                }
            }, 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(str);
            builder.append("2.\u91d1\u8c46\u4e3a1\u5143/\u9897\uff1b\u5145\u503c\u6210\u529f\u540e\u4e00\u822c\u572830\u5206\u949f\u5185\u5230\u8d26\n");
            builder.append("3.\u91d1\u8c46\u5151\u6362\u4e50\u8c46\u8bf7\u5728PC\u7aef\u64cd\u4f5c");
            explainView.setText(builder);
            // Without LinkMovementMethod a TextView does not pass taps to ClickableSpan, and the
            // link would not respond.
            explainView.setMovementMethod(LinkMovementMethod.getInstance());
        }

        /**
         * Bolds the last start characters, from content.length() - start to the end. For example,
         * a 30-character text with start 9 has characters 21 to 29 bold.
         */
        private SpannableStringBuilder buildBoldText(String content, int start) {
            SpannableStringBuilder builder = new SpannableStringBuilder(content);
            builder.setSpan(new StyleSpan(Typeface.BOLD), content.length() - start,
                    content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return builder;
        }

        @Override
        protected void bindView(int position) {
            ddNumView.setText(ToolUtils.subZeroAndDot(data.getDd()));
            jdNumView.setText(ToolUtils.subZeroAndDot(data.getJd()));
            ldNumView.setText(ToolUtils.subZeroAndDot(data.getLd()));
        }

        /**
         * Reports the visit before starting PayLogActivity; both calls use the hosting activity.
         */
        private void openPayLog() {
            MyHomeReport.reportWealthHistory(activity);
            Intent intent = new Intent(activity, PayLogActivity.class);
            activity.startActivity(intent);
        }

        private void openWithdrawals() {
            MyHomeReport.reportWithdrawals();
            activity.startActivity(new Intent(activity, WithdrawalsActivity2.class));
        }

        private void openGetDD() {
            MyHomeReport.reportBeanClick(activity);
            Intent intent = new Intent(activity, GetDDActivity.class);
            double mdd;
            // The value sent on is parsed from the button's own label, not from ddNumView. A label
            // such as "5" gives 5.0, and any non-numeric label gives -1.0.
            try {
                mdd = Double.parseDouble(ddGetButton.getText().toString());
            } catch (NumberFormatException e) {
                e.printStackTrace();
                mdd = -1.0;
            }
            intent.putExtra("", mdd);
            // isEmpty also guards against a null fromPage. Only for the matching marker is the
            // marker forwarded and startActivityForResult used, so the result comes back to
            // TrsasureActivity under request code 9999. Any other fromPage uses a plain start.
            if(!TextUtils.isEmpty(fromPage)&&fromPage.equals("music_detail_doudou_not_enough")){
                intent.putExtra("isFromPage", "music_detail_doudou_not_enough");
                activity.startActivityForResult(intent, 9999);
            }else{
                activity.startActivity(intent);
            }
        }

        private void openBePay() {
            MyHomeReport.reportGoldBeanClick(activity);
            Intent intent = new Intent(activity, BePayActivity.class);
            // -1.0f is set before parsing, so a label that is not a number leaves -1.0f; the
            // exception is discarded.
            float mjd = -1.0f;
            try {
                mjd = Float.parseFloat(jdGetButton.getText().toString());
            } catch (NumberFormatException e) {
            }
            intent.putExtra("", mjd);
            // buy_type 0 is always sent from this button.
            intent.putExtra("buy_type", 0);
            activity.startActivity(intent);
        }
    }
}
