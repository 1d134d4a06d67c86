/*
 * Feeds a RecyclerView listing the user's funding orders, with an optional extra last row that
 * opens the past-orders screen. Each order row derives its state through FundingStatusUtils twice:
 * in bindView, to choose the status label and which of the three buttons show, and again at click
 * time, to choose what the action button does. Clicks either open an H5 page through ActivityUtils
 * or pass the adapter's listener an ItemHolder carrying a type code and the order id. Many clicks
 * also report a FundingStatistics event chosen by filterType. setShowFooter adds or removes the
 * extra row and refreshes the list.
 */
package com.dalvotix.client.active.funding.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.ItemHolder;
import com.jalratia.wsing.template.common.adapter.TempletBaseVH2;
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter3;
import com.dalvotix.client.R;
import com.dalvotix.client.active.entity.NewFundingOrder;
import com.dalvotix.client.active.funding.FundingStatistics;
import com.dalvotix.client.active.funding.OldFundingOrderActivity;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.widget.FrescoDraweeView;

import java.util.ArrayList;

public class MyFundingOrderAdapter extends TempletRecyclerViewAdapter3 {

    /**
     * When true, the list holds one more row than there are orders, and that last row is the
     * history footer.
     */
    private boolean showFooter = false;

    /**
     * Selects which statistics event a click reports. The code matches "all", "no_delivered" and
     * "nopay"; other strings report nothing from those switches.
     */
    private String filterType;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Delegates to createItemHolder, which returns a VH for view type 0 and a HistoryVH for
        // view type 1.
        return createItemHolder(parent, viewType);
    }

    public MyFundingOrderAdapter(PathInfo pathInfo, ArrayList<NewFundingOrder> list, String filterType) {
        // The order list goes to the base adapter, whose getItemCount and getItem the overrides
        // below build on.
        super(pathInfo, list);
        this.filterType = filterType;
    }

    /**
     * 是否显示最后的历史iten
     * @param showFooter
     */
    public void setShowFooter(boolean showFooter) {
        this.showFooter = showFooter;
        // The row count and the last row's view type both depend on showFooter, so the whole list
        // is refreshed.
        notifyDataSetChanged();
    }

    public TempletBaseVH2 createItemHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0:
                // The adapter itself is passed as the holder's PathInfo argument.
                return new VH(inflate2(R.layout.item_my_funding_order, parent, false), this);
            case 1:
                return new HistoryVH(inflate2(R.layout.item_my_funding_history_order, parent, false), this);
            default:
                return null;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With 5 orders and the footer on, getItemCount is 6 and position 5 returns type 1. With
        // the footer off, that position does not exist and every row is type 0.
        if (position == getItemCount() - 1 && showFooter) {
            return 1;
        }
        return 0;
    }

    @Override
    public int getItemCount() {
        return showFooter ? super.getItemCount() + 1 : super.getItemCount();
    }

    @Override
    public Object getItem(int position) {
        // The footer row has no order behind it, so null is returned instead of asking the base
        // list for an index past its end.
        if (position == getItemCount() - 1 && showFooter) {
            return null;
        }
        return super.getItem(position);
    }

    /**
     * Holder for one order row; data is the NewFundingOrder that TempletBaseVH2 binds to it.
     */
    class VH extends TempletBaseVH2<NewFundingOrder> {

        private FrescoDraweeView coverImage;

        private TextView titleText;

        private TextView rewardNameText;

        private TextView rewardCountText;

        private TextView payNumText;

        private TextView orderStatusText;

        private TextView changeAddressButton;

        private TextView cancelOrderButton;

        private TextView actionButton;

        public VH(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);
            // Looks up the child views once per holder, so bindView only updates them.
            initViews(itemView);
        }

        @Override
        protected void initViews(View view) {
            coverImage = view.findViewById(R.id.iv_icon);
            titleText = view.findViewById(R.id.tv_title);
            rewardNameText = view.findViewById(R.id.reward_name);
            rewardCountText = view.findViewById(R.id.reward_count);
            payNumText = view.findViewById(R.id.pay_num);
            orderStatusText = view.findViewById(R.id.order_status);
            changeAddressButton = view.findViewById(R.id.change_address);
            cancelOrderButton = view.findViewById(R.id.cancle_order);
            actionButton = view.findViewById(R.id.action);
        }

        @Override
        protected void setupListeners() {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A listener can fire while no order is bound, so each one returns early when
                    // data is null.
                    if (data == null) {
                        return;
                    }
                    // Opens the order-detail H5 page for this order's id.
                    String url = String.format("https://funding.example/h5/myzone?page=orderdetail&orderid=%s", data.getId());
                    ActivityUtils.toH5Page(VH.this, url);
                }
            });
            actionButton.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    if (data == null) {
                        return;
                    }
                    // The state is derived again at click time from the current data, so the
                    // action always matches the order the holder now shows.
                    int status = FundingStatusUtils.getOrderState(data);
                    // States without a case here leave a click doing nothing; bindView hides the
                    // button for them.
                    switch (status) {
                        case FundingStatusUtils.ORDER_STATE_HAVE_CANCEL:
                        case FundingStatusUtils.ORDER_STATE_HAVE_PAY_AWAIT_SEND:
                        case FundingStatusUtils.ORDER_STATE_AWAIT_RECEIVE:
                            // The three grouped states split here. Canceled and awaiting-shipment
                            // orders open the project page, where bindView labelled the button for
                            // supporting the project again. Awaiting-receipt orders take the else
                            // branch.
                            if (status != FundingStatusUtils.ORDER_STATE_AWAIT_RECEIVE) {
                                String url1 = String.format("https://funding.example/h5/detail?id=%s", data.getProject_id());
                                ActivityUtils.toH5Page(VH.this, url1);
                                // Only the "all" and "no_delivered" filters report an event for
                                // this click.
                                switch (filterType) {
                                    case "all":
                                        FundingStatistics.reportEditorRecommend();
                                        break;
                                    case "no_delivered":
                                        FundingStatistics.reportBannerClick();
                                        break;
                                }
                            } else {
                                // Without a listener, no type 2 callback is sent, but the
                                // statistics event below is still reported.
                                if (MyFundingOrderAdapter.this.listener != null) {
                                    ItemHolder itemHolder = new ItemHolder();
                                    itemHolder.setType(2);
                                    itemHolder.setId(data.getId());
                                    MyFundingOrderAdapter.this.listener.itemCallBack(itemHolder);
                                }
                                FundingStatistics.reportRecommendClick();
                            }
                            break;
                        case FundingStatusUtils.ORDER_STATE_AWAIT_PAY:
                            // The payment page receives the order id, price and project id, each
                            // formatted with %s.
                            String url = String.format("https://funding.example/h5/myzone?page=paysubmit&orderid=%s&price=%s&project_id=%s",
                                    data.getId(), data.getPrice(), data.getProject_id());
                            ActivityUtils.toH5Page(VH.this, url);
                            // Here the matched filters are "all" and "nopay", unlike the other
                            // switches.
                            switch (filterType) {
                                case "all":
                                    FundingStatistics.reportSubmitClick();
                                    break;
                                case "nopay":
                                    FundingStatistics.reportCopyClick();
                                    break;
                            }
                            break;
                    }
                }
            });
            cancelOrderButton.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    if (data == null) {
                        return;
                    }
                    if (MyFundingOrderAdapter.this.listener != null) {
                        ItemHolder itemHolder = new ItemHolder();
                        // Type 1 comes from the cancel-order button; the listener receives only
                        // the type and the order id.
                        itemHolder.setType(1);
                        itemHolder.setId(data.getId());
                        MyFundingOrderAdapter.this.listener.itemCallBack(itemHolder);
                    }
                    // Reported whether or not a listener received the request.
                    FundingStatistics.reportContactClick();
                }
            });
            changeAddressButton.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    if (data == null) {
                        return;
                    }
                    // Opens the address-edit H5 page for this order.
                    String url = String.format("https://funding.example/h5/myzone?page=addressedit&orderid=%s", data.getId());
                    ActivityUtils.toH5Page(VH.this, url);
                    // Only the "all" and "no_delivered" filters report an event for this click.
                    switch (filterType) {
                        case "all":
                            FundingStatistics.reportFollowClick();
                            break;
                        case "no_delivered":
                            FundingStatistics.reportShareDialogClick();
                            break;
                    }
                }
            });
        }

        @Override
        protected void bindView(int position) {
            // Only the first cover is shown; a null or empty list falls back to an empty string.
            ArrayList<String> coverList = data.getCover_list();
            String cover = "";
            if (coverList != null && !coverList.isEmpty()) {
                cover = coverList.get(0);
            }
            coverImage.setImageURI(cover);
            titleText.setText(data.getProject_title());
            rewardNameText.setText(data.getReward_title());
            // A num of 3 is shown as "x3".
            rewardCountText.setText(String.format("x%s", data.getNum()));
            payNumText.setText(data.getPrice());

            // setStatusLabel derives the state internally, and the next line derives it again to
            // choose the buttons.
            FundingStatusUtils.setStatusLabel(data, orderStatusText);

            int status = FundingStatusUtils.getOrderState(data);
            // Each case sets the visibility of all three buttons, so a reused holder drops the
            // buttons of the order it showed before.
            switch (status) {
                case FundingStatusUtils.ORDER_STATE_HAVE_CANCEL:
                    changeAddressButton.setVisibility(View.GONE);
                    cancelOrderButton.setVisibility(View.GONE);
                    actionButton.setVisibility(View.VISIBLE);
                    actionButton.setText("再次支持");
                    break;
                case FundingStatusUtils.ORDER_STATE_AWAIT_PAY:
                    // addr_limit is read with isExpired's date pattern. The change-address button
                    // stays visible until that time passes, and a value that cannot be parsed
                    // hides it.
                    if (FundingStatusUtils.isExpired(data.getAddr_limit())) {
                        changeAddressButton.setVisibility(View.GONE);
                    } else {
                        changeAddressButton.setVisibility(View.VISIBLE);
                    }
                    // The cancel button is shown only for orders awaiting payment.
                    cancelOrderButton.setVisibility(View.VISIBLE);
                    actionButton.setVisibility(View.VISIBLE);
                    actionButton.setText("去支付");
                    break;
                case FundingStatusUtils.ORDER_STATE_HAVE_PAY_AWAIT_SEND:
                    if (FundingStatusUtils.isExpired(data.getAddr_limit())) {
                        changeAddressButton.setVisibility(View.GONE);
                    } else {
                        changeAddressButton.setVisibility(View.VISIBLE);
                    }
                    cancelOrderButton.setVisibility(View.GONE);
                    actionButton.setVisibility(View.VISIBLE);
                    actionButton.setText("再次支持");
                    break;
                case FundingStatusUtils.ORDER_STATE_AWAIT_RECEIVE:
                    changeAddressButton.setVisibility(View.GONE);
                    cancelOrderButton.setVisibility(View.GONE);
                    actionButton.setVisibility(View.VISIBLE);
                    actionButton.setText("确认收货");
                    break;
                case FundingStatusUtils.ORDER_STATE_HAVE_FINISH:
                // Finished, expired, refunded and awaiting-refund orders, and any other state,
                // show no buttons.
                case FundingStatusUtils.ORDER_STATE_HAVE_EXPIRE:
                case FundingStatusUtils.ORDER_STATE_HAVE_REFUND:
                case FundingStatusUtils.ORDER_STATE_AWAIT_REFUND:
                default:
                    actionButton.setVisibility(View.GONE);
                    changeAddressButton.setVisibility(View.GONE);
                    cancelOrderButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Footer holder with no bound data; its only role is the history button.
     */
    class HistoryVH extends TempletBaseVH2 {

        private TextView historyButton;

        public HistoryVH(View itemView, PathInfo path) {
            super(itemView, path);
        }

        @Override
        protected void initViews(View view) {
            historyButton = view.findViewById(R.id.to_history);
        }

        @Override
        protected void setupListeners() {
            historyButton.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    // Opens OldFundingOrderActivity with no extras, using the holder's context.
                    startActivity(new Intent(getContext(), OldFundingOrderActivity.class));
                }
            });
        }

        /**
         * Nothing to bind, because this row has no order and getItem returns null for it.
         */
        @Override
        protected void bindView(int position) {
        }
    }

}
