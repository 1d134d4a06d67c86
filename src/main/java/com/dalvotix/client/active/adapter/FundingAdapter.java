/*
 * Binds crowdfunding projects to rows showing a cover image, title, HTML brief, supporter count,
 * raised-versus-target progress, days left and a coloured status badge. The adapter passes itself
 * as the PathInfo to each holder it creates, and the holders read the shared items list and one
 * lazily made share dialog. Tapping a row reports statistics and opens the project's detail URL in
 * FarmTopicActivity as a Topic. Status code 2 is split by FundingStatusUtils.isExpired on the
 * start time, and that split drives both the days line and the badge.
 */
package com.dalvotix.client.active.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.BasePathAdapter;
import com.jalratia.wsing.template.common.adapter.BasePathVH;
import com.zaltatro.common.share.HorizontalShareDialog;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.dalvotix.client.R;
import com.dalvotix.client.active.entity.NewFunding;
import com.dalvotix.client.active.funding.FundingStatistics;
import com.dalvotix.client.active.funding.adapter.FundingStatusUtils;
import com.dalvotix.client.farm.FarmTopicActivity;
import com.dalvotix.client.farm.RecommendStatistics;
import com.dalvotix.client.farm.model.Topic;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.FrescoDraweeView;
import com.dalvotix.client.videorecord.widget.MediaSeekBar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

@SuppressWarnings("unused")
public class FundingAdapter extends BasePathAdapter<FundingAdapter.VH> {

    public class VH extends BasePathVH {
        private FrescoDraweeView iconView;
        private TextView finishView, titleView, typeView, describeView, progressView, daysView, joinCountView;
        private MediaSeekBar progressBar;
        /**
         * Project from the latest bindItem call; both click handlers read it.
         */
        private NewFunding funding;
        private TextView shareView;

        public VH(final View itemView, PathInfo geter) {
            super(itemView, geter);
            bindViews(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both statistics events are reported before the URL check, so a tap on a
                    // project with no detail URL is still counted.
                    RecommendStatistics.reportCrowdFundingClick();
                    FundingStatistics.reportPayClick();
                    if (TextUtils.isEmpty(funding.getDetail_url())) {
                        ToastUtils.show(getContext(), "缺少url地址");
                        return;
                    }
                    // The second cover (index 1) becomes the topic image and the share image; with
                    // fewer than two covers, or a null list, an empty string is used instead.
                    ArrayList<String> covers = funding.getCoverList();

                    Topic topic = new Topic("-1", funding.getTitle(), funding.getDetail_url(),
                        covers != null && covers.size() >= 2 ? covers.get(1) : "", -1L, null);
                    topic.setShareImageUrl(covers != null && covers.size() >= 2 ? covers.get(1) : "");
                    Intent intent = new Intent();
                    intent.setClass(activityRef.get(), FarmTopicActivity.class);
                    intent.putExtra("topic", topic);
                    // The Topic carries the fixed id "-1" and -1L, and the intent adds type 21301
                    // alongside it.
                    intent.putExtra("type", 21301);
                    startActivity(intent);
                }
            });

            shareView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FundingStatistics.reportCancelClick();
                    // The dialog is built on the first share tap with that row's project and kept
                    // on the adapter; later taps only replace its content, so one dialog serves
                    // every row.
                    if (shareDialog == null)
                        shareDialog = new HorizontalShareDialog(activityRef.get(), funding);
                    shareDialog.setShareContent(funding);
                    shareDialog.show();

                }
            });
        }

        private void bindViews(View itemView) {
            iconView = (FrescoDraweeView) itemView.findViewById(R.id.iv_icon);
            finishView = (TextView) itemView.findViewById(R.id.iv_finish);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            typeView = (TextView) itemView.findViewById(R.id.funding_type);
            describeView = (TextView) itemView.findViewById(R.id.tv_describe);
            progressBar = (MediaSeekBar) itemView.findViewById(R.id.pb_progressbar);
            progressView = (TextView) itemView.findViewById(R.id.tv_progress);
            daysView = (TextView) itemView.findViewById(R.id.tv_have_days);
            joinCountView = (TextView) itemView.findViewById(R.id.tv_joincount);
            shareView = (TextView) itemView.findViewById(R.id.share);
        }

        public void bindItem(int position) {
            funding = items.get(position);
            ArrayList<String> covers = funding.getCoverList();
            // Same second-cover rule as the click handler; a row with fewer than two covers gets
            // an empty URI.
            String coverUrl = covers != null && covers.size() >= 2 ? covers.get(1) : "";
            iconView.setImageURI(coverUrl);
            titleView.setText(funding.getTitle());
            describeView.setText(Html.fromHtml(funding.getBrief_intro()));
            joinCountView.setText(String.format("%s人参与", funding.getTotal_support()));
            // If the formatted amounts are 120 and 500, the text is "已筹120/500". The span starts
            // at index 2, just past the two-character prefix, and stops at the slash, so only
            // "120" is coloured.
            SpannableString text = new SpannableString(String.format("已筹%s/%s", ToolUtils.subZeroAndDot(String.valueOf(funding.getTotal_amount())), ToolUtils.subZeroAndDot(String.valueOf(funding.getTarget_price()))));
            text.setSpan(new ForegroundColorSpan(SkinManager.getInstance().getInteger(R.color.b_color_c18)), 2, text.toString().indexOf("/"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            progressView.setText(text);
            try {
                // A zero amount or a zero target gives 0, which also keeps the division from
                // running with a zero target. Otherwise a percentage above 10 is rounded down and
                // one up to 10 is rounded up, so 7.4 shows 8 and 99.6 shows 99. A small positive
                // percentage therefore never shows as 0.
                int progress = funding.getTotal_amount() == 0 || funding.getTarget_price() == 0 ? 0 : (int) (funding.getTotal_amount() / funding.getTarget_price() * 100 > 10 ? Math.floor(funding.getTotal_amount() / funding.getTarget_price() * 100) : Math.ceil(funding.getTotal_amount() / funding.getTarget_price() * 100));
                progressBar.setCurrentProgress(progress);
            } catch (NumberFormatException e) {
                progressBar.setCurrentProgress(0);
                e.printStackTrace();
            }
            // Reset before the checks below because holders are recycled and a previous row may
            // have hidden the view.
            daysView.setVisibility(View.VISIBLE);

            if (funding.getStatus() != 2)
                daysView.setVisibility(View.GONE);
            else if (FundingStatusUtils.isExpired(funding.getCf_starttime())) {
                SpannableString daysText = new SpannableString(String.format("还剩%s天", funding.getLeftday()));
                // The span runs from index 2 to length minus 1 and colours only the count: in
                // "还剩12天" that is "12".
                daysText.setSpan(new ForegroundColorSpan(SkinManager.getInstance().getInteger(R.color.b_color_c18)), 2, daysText.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                daysView.setText(daysText);
            } else {
                daysView.setVisibility(View.GONE);
            }

            FundingStatusUtils.setTypeLabel(funding, typeView);

            // 标记众筹完成
            finishView.setVisibility(View.VISIBLE);
            // Visibility is reset above because statuses 0 and unknown hide the badge on recycled
            // rows. mutate() gives this view its own background state, so the colour set below
            // does not recolour other views sharing the drawable. The background must be a
            // GradientDrawable or the cast fails.
            GradientDrawable bg = (GradientDrawable) finishView.getBackground().mutate();
            // Each listed status gets its own label and skin colour; status 0 and any unlisted
            // code hide the badge.
            switch (funding.getStatus()) {
                case 5:
                    finishView.setText("审核通过");
                    bg.setColor(SkinManager.getInstance().getInteger(R.color.b_color_c12));
                    break;
                case 3:
                    finishView.setText("兑现中");
                    bg.setColor(SkinManager.getInstance().getInteger(R.color.b_color_c10));
                    break;
                case 2:
                    // Uses the same isExpired split as the days line: true gives the in-progress
                    // label in colour c10, false the warm-up label in c12.
                    if (FundingStatusUtils.isExpired(funding.getCf_starttime())) {
                        finishView.setText("进行中");
                        bg.setColor(SkinManager.getInstance().getInteger(R.color.b_color_c10));
                    } else {
                        finishView.setText("预热中");
                        bg.setColor(SkinManager.getInstance().getInteger(R.color.b_color_c12));
                    }
                    break;
                case 1:
                    finishView.setText("待审核");
                    bg.setColor(SkinManager.getInstance().getInteger(R.color.b_color_c12c));
                    break;
                case 0:
                    finishView.setVisibility(View.GONE);
                    break;
                case -1:
                    finishView.setText("审核不通过");
                    bg.setColor(SkinManager.getInstance().getInteger(R.color.b_color_c3));
                    break;
                case 4:
                    finishView.setText("已结束");
                    bg.setColor(SkinManager.getInstance().getInteger(R.color.b_color_c3));
                    break;
                default:
                    finishView.setVisibility(View.GONE);
                    break;
            }
        }
    }

    private final LayoutInflater inflater;
    private final WeakReference<Activity> activityRef;
    private ArrayList<NewFunding> items;
    private HorizontalShareDialog shareDialog;

    /**
     * The activity is held weakly and also supplies the inflater; a null item list becomes an
     * empty one.
     */
    public FundingAdapter(Activity activity, ArrayList<NewFunding> items, PathInfo geter) {
        super(geter);
        this.activityRef = new WeakReference<>(activity);
        this.inflater = LayoutInflater.from(activityRef.get());
        setItems(items);
    }

    /**
     * Keeps the given list itself rather than a copy and does not refresh the view, so callers
     * notify the adapter after replacing it.
     */
    public void setItems(ArrayList<NewFunding> items) {
        if (items == null)
            this.items = new ArrayList<>();
        else
            this.items = items;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VH(inflater.inflate(R.layout.item_funding, parent, false), this);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        holder.bindItem(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
