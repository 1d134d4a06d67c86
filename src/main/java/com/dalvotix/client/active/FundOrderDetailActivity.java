/*
 * Shows one crowdfunding order, identified by the "id" extra, and lets the user change its
 * delivery address or start paying for it. FundingOrderTask does the network work and reports
 * through onLogicCallback: code 1 delivers the detail, 2 an error, 3 a successful address change,
 * and 4 or 5 end an address change with a message. orderDetail holds the last order shown and is
 * what both buttons read, while addressChanging stops onResume from reloading until an address
 * update has answered. The new address is picked in ChoiceAddressActivity under request 101, and
 * payment continues in ChoicePaymentActivity.
 */
package com.dalvotix.client.active;

import android.content.Intent;
import android.support.v4.content.res.ResourcesCompat;
import android.view.View;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.active.entity.Address;
import com.dalvotix.client.active.entity.FundPayment;
import com.dalvotix.client.active.entity.FundingOrderDetail;
import com.dalvotix.client.active.logic.FundingOrderTask;
import com.dalvotix.client.dialog.MessageLoadingDialog;
import com.dalvotix.client.myhome.ChoicePaymentActivity;
import com.dalvotix.client.util.ErrViewUtil;

import java.text.DecimalFormat;

/**
 * 众筹 用户的订单管理的详情
 */

public class FundOrderDetailActivity extends SingBaseCompatActivity {
    private MessageLoadingDialog loadingDialog;
    private ErrViewUtil errView;
    private String orderId;
    /**
     * Set only by showOrderDetail; null until the first successful load, which the edit-address
     * click checks.
     */
    private FundingOrderDetail orderDetail;
    private TextView createTimeView;
    private TextView orderIdView;
    private TextView itemNameView;
    private TextView priceView;
    private TextView countView;
    private TextView totalPriceView;
    private TextView addressView;
    private TextView stateView;
    private TextView consigneeView;
    private TextView phoneView;
    private TextView payButton;
    private TextView editAddressButton;
    private View loadingLayout;
    private View lastTimeView;
    /**
     * True from sending an address update until its callback (3, 4 or 5) arrives; onResume skips
     * reloading while it is set.
     */
    private boolean addressChanging;
    /**
     * Address returned by ChoiceAddressActivity, kept so code 3 can apply it to orderDetail
     * locally.
     */
    private Address newAddress;

    @Override
    protected BaseLogic creatLogic() {
        return createOrderLogic();
    }

    protected FundingOrderTask createOrderLogic() {
        return new FundingOrderTask(TAG, this);
    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_fund_order_detail;
    }

    @Override
    protected void readIntentData(Intent savedInstanceState) {
        // Without an id nothing can be loaded, so a toast is shown and the activity finishes.
        orderId = savedInstanceState.getStringExtra("id");
        if (orderId == null) {
            showToast("ID获取失败");
            finish();
        }
    }

    @Override
    protected void initClass() {
        errView = new ErrViewUtil(this);
        loadingDialog = new MessageLoadingDialog(this);
    }

    @Override
    protected void findViews() {
        findLayerViews();
        findDetailViews();
    }

    private void findDetailViews() {
        createTimeView = (TextView) findViewById(R.id.tv_time);
        orderIdView = (TextView) findViewById(R.id.tv_id);
        itemNameView = (TextView) findViewById(R.id.tv_name);
        priceView = (TextView) findViewById(R.id.price);
        countView = (TextView) findViewById(R.id.count);
        totalPriceView = (TextView) findViewById(R.id.total_pay);
        addressView = (TextView) findViewById(R.id.tv_address);
        editAddressButton = (TextView) findViewById(R.id.tv_share);
        stateView = (TextView) findViewById(R.id.tv_state);
        payButton = (TextView) findViewById(R.id.tv_to_pay);
        consigneeView = (TextView) findViewById(R.id.tv_user);
        phoneView = (TextView) findViewById(R.id.tv_phone);
        lastTimeView = findViewById(R.id.last_time);
        loadingLayout = findViewById(R.id.loadingLayout);
    }

    @Override
    protected void initViews() {
        backButton.setVisibility(View.VISIBLE);
        titleView.setText("众筹详情");
        helpButton.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void addListeners() {
        // Every retry from the error view, whichever error was shown, simply reloads the detail.
        errView.setErrCallback(new ErrViewUtil.ErrCallback() {
            @Override
            public void onNoWifiClick() {
                loadOrderDetail();
            }

            @Override
            public void onNetOrServerErrClick() {
                loadOrderDetail();
            }

            @Override
            public void onNoDataClick() {
                loadOrderDetail();
            }
        });
        editAddressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored until a detail has loaded; the current address text and ID are passed so
                // ChoiceAddressActivity can preselect the matching row.
                if (orderDetail == null)
                    return;
                Intent it = new Intent(FundOrderDetailActivity.this, ChoiceAddressActivity.class);
                it.putExtra("addressString", orderDetail.getNewAddress());
                it.putExtra("addressId", orderDetail.getAddressId());
                startActivityForResult(it, 101);
            }
        });
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FundPayment payObject = new FundPayment();
                // itemId must be an integer string or parseInt throws NumberFormatException; the
                // address and support IDs are sent as "-1".
                payObject.setItemId(Integer.parseInt(orderDetail.getItemId()));
                payObject.setItemName(orderDetail.getItemName());
                payObject.setPrice(orderDetail.getPrice());
                payObject.setNumber(orderDetail.getNumber());
                payObject.setAddressId("-1");
                payObject.setSupportId("-1");
                // The amount passed on is price times number cast to int, which drops the
                // fraction: price "9.5" with number "3" gives 28.5 and sends 28.
                float payNum = Float.valueOf(payObject.getPrice()) * Integer.valueOf(payObject.getNumber());
                Intent intent = new Intent(FundOrderDetailActivity.this, ChoicePaymentActivity.class);
                intent.putExtra("payNum", (int)payNum);
                intent.putExtra("buy_type", 6);
                intent.putExtra("payObject", payObject);
                intent.putExtra("orderId", orderDetail.getOrderid());
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an address returned from request 101 starts an update: requests tagged TAG are
        // cancelled, a message dialog is shown and the flag is set before updateOrderAddress sends
        // the current order with the new address.
        if ((resultCode == RESULT_OK) && (requestCode == 101)) {
            MyApplication.getRequestQueenManager().cancelAll(TAG);
            loadingDialog.showMessage("正在修改地址...");
            addressChanging = true;
            newAddress = (Address) data.getSerializableExtra("address");
            ((FundingOrderTask)logic).updateOrderAddress(orderDetail, newAddress);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // While the full-screen loading layout is visible the first load is still pending, and
        // while an address update is pending a reload is skipped; otherwise each resume refreshes
        // the detail, for example after returning from payment.
        if (loadingLayout != null && loadingLayout.getVisibility() == View.VISIBLE)
            return;
        if (!addressChanging)
            loadOrderDetail();
    }

    @Override
    protected void beginAction() {
        // Starts the first load and shows the loading layout, which codes 1 and 2 hide.
        loadOrderDetail();
        showLoading();
    }

    @Override
    public void onLogicCallback(LogicResult result, int what) {
        // Any callback closes the message dialog opened for an address update.
        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.cancel();
        switch (what) {
            // Load failure: the loading layout gives way to the server-error view with the
            // result's message.
            case 2:
                hideLoading();
                errView.showServerErr(result.getMessage());
                break;
            case 1:
                // showOrderDetail ignores a null return object, keeping the previous detail on
                // screen.
                showOrderDetail((FundingOrderDetail) result.getReturnObject());
                hideLoading();
                break;
            case 4:
            case 5:
                addressChanging = false;
                showToast(result.getMessage());
                break;
            case 3:
                // The new address is applied and shown at once, then the detail is fetched again
                // so the screen matches the server.
                orderDetail.changeAddress(newAddress);
                showOrderDetail(orderDetail);
                showToast("修改成功");
                loadOrderDetail();
                addressChanging = false;
                break;
        }
    }

    private void loadOrderDetail() {
        ((FundingOrderTask) logic).loadOrderDetail(orderId);
    }

    private void showOrderDetail(FundingOrderDetail orderDetail) {
        // A null detail leaves the screen and the stored orderDetail unchanged.
        if (orderDetail == null)
            return;
        this.orderDetail = orderDetail;
        createTimeView.setText(orderDetail.getCreateTime());
        orderIdView.setText(orderDetail.getOrderid());
        itemNameView.setText(orderDetail.getItemName());
        DecimalFormat df = new DecimalFormat("0.00");
        priceView.setText((new StringBuilder(orderDetail.getPrice())).append("元").toString());
        countView.setText(orderDetail.getNumber());
        // The total is shown with two decimals: price "12.5" and number "2" give 25.0, displayed
        // as "25.00元"; price and number must parse as numbers or valueOf throws.
        float payNum = Float.valueOf(orderDetail.getPrice()) * Integer.valueOf(orderDetail.getNumber());
        totalPriceView.setText((df.format(payNum)) + "元");
        addressView.setText(orderDetail.getNewAddress());
        stateView.setText(orderDetail.getStatusStr());
        consigneeView.setText(orderDetail.getConsignee());
        phoneView.setText(orderDetail.getMobile());
        // Only status 1 shows the pay button and the last-time view; any other status hides both.
        if (this.orderDetail.getStatus() != 1) {
            lastTimeView.setVisibility(View.GONE);
            payButton.setVisibility(View.GONE);
        } else {
            payButton.setVisibility(View.VISIBLE);
            lastTimeView.setVisibility(View.VISIBLE);
        }
        // allow_edit 1 enables the address button with the green style; otherwise it is disabled,
        // greyed and made INVISIBLE, so it keeps its place in the layout.
        if (this.orderDetail.getAllow_edit() == 1) {
            editAddressButton.setVisibility(View.VISIBLE);
            editAddressButton.setTextColor(ResourcesCompat.getColor(getResources(), R.color.b_color_c8, null));
            editAddressButton.setBackgroundResource(R.drawable.shape_search_tag_green_bg);
            editAddressButton.setEnabled(true);
        } else {
            editAddressButton.setVisibility(View.INVISIBLE);
            editAddressButton.setTextColor(ResourcesCompat.getColor(getResources(), R.color.b_color_t3, null));
            editAddressButton.setBackgroundResource(R.drawable.b_shape_stroke_arc_t1);
            editAddressButton.setEnabled(false);
        }
    }

    private void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        loadingLayout.setVisibility(View.GONE);
    }

    /**
     * This screen has no list, so no adapter is set.
     */
    @Override
    protected void setAdapter() {
    }

    @Override
    protected boolean setIsFragment() {
        return false;
    }

    @Override
    protected boolean setNeedObserver() {
        return false;
    }
}
