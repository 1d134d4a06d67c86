/*
 * Lists the user's own funding projects, one row per NewFunding. Each item's status code decides
 * its coloured status badge, whether its share button shows, and what a click does. bindView sets
 * the badge text and colour and hides sharing for statuses at or below 1 and for 5. The row click
 * routes on the same status: it shows a toast, opens the draft or detail page in
 * FarmTopicActivity, or hands an approved item back to the adapter's listener. One ShareDialog is
 * kept per adapter and reused across rows by swapping its content.
 */
package com.dalvotix.client.active.funding.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.ItemHolder;
import com.jalratia.wsing.template.common.adapter.TempletBaseVH2;
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter3;
import com.zaltatro.common.share.ShareDialog;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.dalvotix.client.R;
import com.dalvotix.client.active.entity.NewFunding;
import com.dalvotix.client.active.funding.FundingStatistics;
import com.dalvotix.client.farm.FarmTopicActivity;
import com.dalvotix.client.farm.model.Topic;
import com.dalvotix.client.widget.FrescoDraweeView;

import java.util.ArrayList;

public class MyFundingAdapter extends TempletRecyclerViewAdapter3 {
/**
 * Created on the first share tap and shared by every row of this adapter. Each later tap replaces
 * its content with the tapped item instead of building a new dialog.
 */
private ShareDialog shareDialog;
    public MyFundingAdapter(PathInfo bInfo, ArrayList data) {
        super(bInfo, data);
    }

    public TempletBaseVH2 createFundingViewHolder(ViewGroup parent, int viewType) {
        // The adapter is passed as the holder's PathInfo. viewType is ignored, so all rows use
        // item_my_funding.
        return new VH(this.inflate2(R.layout.item_my_funding, parent, false), this);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createFundingViewHolder(parent, viewType);
    }


    class VH extends TempletBaseVH2<NewFunding> {
        private FrescoDraweeView coverImage;
        private TextView statusView;
        private TextView typeView;
        private TextView shareView;
        private TextView titleView;
        private TextView joinCountView;

        public VH(View itemView, PathInfo bPathInfo) {
            super(itemView, bPathInfo);
            initViews(itemView);
        }

        @Override
        protected void initViews(View itemView) {
            coverImage = itemView.findViewById(R.id.iv_icon);
            statusView = itemView.findViewById(R.id.iv_finish);
            titleView = itemView.findViewById(R.id.tv_title);
            typeView = itemView.findViewById(R.id.funding_type);
            joinCountView = itemView.findViewById(R.id.tv_joincount);
            shareView = itemView.findViewById(R.id.share);
        }

        @Override
        protected void setupListeners() {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reported before the status checks, so every row tap counts, even one that
                    // only shows the toast.
                    FundingStatistics.reportItemClick();
                    // Status 1 (pending review) only shows a toast and opens nothing.
                    if (data.getStatus() == 1) {
                        ToastUtils.show(getContext(), "众筹正在审核中，请等待");
                        return;
                    }
                    //审核不通过 草稿
                    if (data.getStatus() == -1) {

                        // A rejected item opens its draft URL. For example, status -1 goes to
                        // getDraft_url, while status 2 falls through to getDetail_url below.
                        openTopic(data, data.getDraft_url());
                        return;
                    }
                    // An approved item (status 5) is not opened here. Instead the listener
                    // receives an ItemHolder with type 1 and the item id, and nothing happens when
                    // no listener is set.
                    if (data.getStatus() == 5) {
                        if(listener!=null){
                            ItemHolder b = new ItemHolder();
                            b.setType(1);
                            b.setId(data.getId());
                            listener.itemCallBack(b);
                        }
                        return;
                    }

                    // Statuses 0, 2, 3, 4 and any value not checked above reach this line and open
                    // the detail URL.
                    openTopic(data, data.getDetail_url());

                }
            });

            shareView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A share tap needs an Activity to host the dialog. With any other context it
                    // does nothing and no share event is reported.
                    if (getContext() instanceof Activity) {
                        if (shareDialog == null) {
                            // The item passed here only matters for the first tap, since
                            // setShareContent below updates the dialog on every tap.
                            shareDialog = new ShareDialog((Activity) getContext(), data, -1);
                        }
                        shareDialog.setShareContent(data);
                        shareDialog.show();
                        FundingStatistics.reportShareClick();
                    }
                }
            });
        }


        @Override
        protected void bindView(int p) {
            String url = "";
            ArrayList<String> coverList = data.getCoverList();
            if (coverList != null && !coverList.isEmpty()) {
                url = coverList.get(0);
            }
            coverImage.setImageURI(url);
            titleView.setText(data.getTitle());
            // Shows the support count with a "人" suffix; for example, 12 becomes "12人".
            joinCountView.setText(String.format("%s人", data.getTotal_support()));
            FundingStatusUtils.setTypeLabel(data, typeView);

            // Share shows only for statuses 2, 3, 4 and values above 5. For example, status 3
            // shows it and status 5 hides it.
            if (data.getStatus() <= 1 || data.getStatus() == 5) {
                shareView.setVisibility(View.GONE);
            } else {
                shareView.setVisibility(View.VISIBLE);
            }
            // Visibility is reset first because holders are recycled, and an earlier bind with
            // status 0 or an unknown status may have hidden the badge.
            statusView.setVisibility(View.VISIBLE);
            // mutate gives this view its own drawable state, so setting the colour does not change
            // other views sharing the same background. The cast requires the layout's badge
            // background to be a GradientDrawable.
            GradientDrawable drawable = (GradientDrawable) statusView.getBackground().mutate();
            switch (data.getStatus()) {
                case 0:
                    statusView.setVisibility(View.GONE);
                    break;
                case 1:
                    statusView.setText("待审核");
                    drawable.setColor(SkinManager.getInstance().getInteger(R.color.b_color_c12c));
                    break;
                case 2:
                    // Status 2 splits on the start time. When FundingStatusUtils.isExpired returns
                    // true for cf_starttime, the badge reads "进行中" (in progress); otherwise it
                    // reads "预热中" (warming up).
                    if (FundingStatusUtils.isExpired(data.getCf_starttime())) {
                        statusView.setText("进行中");
                        drawable.setColor(SkinManager.getInstance().getInteger(R.color.b_color_c10));
                    } else {
                        statusView.setText("预热中");
                        drawable.setColor(SkinManager.getInstance().getInteger(R.color.b_color_c12));
                    }
                    break;
                case 3:
                    statusView.setText("兑现中");
                    drawable.setColor(SkinManager.getInstance().getInteger(R.color.b_color_c10));
                    break;
                case 4:
                    // An ended item reads "未成功" (unsuccessful) when is_success is 0 and "已结束"
                    // (ended) for any other value. The colour is the same either way.
                    if (data.getIs_success() == 0) {
                        statusView.setText("未成功");
                    } else {
                        statusView.setText("已结束");
                    }
                    drawable.setColor(SkinManager.getInstance().getInteger(R.color.b_color_c3));
                    break;
                case 5:
                    statusView.setText("审核通过");
                    drawable.setColor(SkinManager.getInstance().getInteger(R.color.b_color_c12));
                    break;
                case -1:
                    statusView.setText("审核不通过");
                    drawable.setColor(SkinManager.getInstance().getInteger(R.color.b_color_c3));
                    break;
                default:
                    statusView.setVisibility(View.GONE);
                    break;
            }
        }

        //打开活动
        private void openTopic(NewFunding item, String funding_url) {
            // Builds the same kind of Topic as the row click in FundingDraftsAdapter: "-1", -1L
            // and null as fixed arguments, with the first cover (or "") as both the cover and the
            // share image.
            String cover = "";
            ArrayList<String> coverList = item.getCoverList();
            if (coverList != null && !coverList.isEmpty()) {
                cover = coverList.get(0);
            }
            Topic mTopic = new Topic("-1", item.getTitle(), funding_url, cover, -1L, null);
            mTopic.setShareImageUrl(cover);
            Intent intent = new Intent();
            intent.setClass(getContext(), FarmTopicActivity.class);
            intent.putExtra("topic", mTopic);
            intent.putExtra("type", 21301);
            startActivity(intent);
        }
    }
}
