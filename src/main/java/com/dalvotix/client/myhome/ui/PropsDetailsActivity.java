/*
 * Shows one prop passed in the "entity" intent extra, loads its details, price options and balance
 * through PropsPresenter, and lets the user pick a price and confirm a buy or renewal. Every
 * presenter result comes back through onLogicCallback, keyed by an integer tag. The entity, the
 * price list and the loading layout are shared across these callbacks. The buy click needs
 * propAdapter, which setAdapter creates. A completed buy posts NotifyPropsEvent so other screens
 * can reload.
 */
package com.dalvotix.client.myhome.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.dialog.LoadingDialog2;
import com.dalvotix.client.live.util.LiveImageLoader;
import com.dalvotix.client.myhome.adapter.PropsAdapter;
import com.dalvotix.client.myhome.entity.NotifyPropsEvent;
import com.dalvotix.client.myhome.entity.PropsEntity;
import com.dalvotix.client.myhome.presenter.PropsPresenter;
import com.dalvotix.client.myhome.visitor.PropsTracker;
import com.dalvotix.client.newlive.entity.PriceEntity;
import com.dalvotix.client.util.ErrViewUtil;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.ConfirmDialog;
import com.dalvotix.client.widget.FrescoDraweeView;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;

/**
 * 购买道具详情
 */

public class PropsDetailsActivity extends SingBaseCompatActivity<PropsPresenter> {

    /**
     * Starts as the intent extra and is replaced by the loaded details in tag 8; its id drives
     * every load and buy request, and getOwn() == 1 switches the wording to renewal.
     */
    private PropsEntity entity;

    private TextView nameView;
    private TextView tipsView;
    private FrescoDraweeView iconView;
    private TextView jdNumView;
    private RecyclerView recyclerView;
    private Button buyButton;

    private ViewGroup loadingLayout;

    /**
     * Price options shared with propAdapter by reference, so filling this list and notifying the
     * adapter updates the grid.
     */
    private ArrayList<PriceEntity> propList;
    private PropsAdapter propAdapter;
    private LoadingDialog2 loadingDialog;
    /**
     * Pending requests under this tag are cancelled on destroy and whenever the loading dialog is
     * dismissed.
     */
    private String propTag = "buyProp";
    private ErrViewUtil errView;
    private TextView richLevelView;

    protected PropsPresenter createPresenter() {
        return new PropsPresenter(TAG,this);
    }

    @Override
    protected void readIntentData(Intent intent) {
        // With no extra the screen shows a toast and finishes; the null checks in beginAction,
        // onResume and the buy click cover this case.
        entity = (PropsEntity) intent.getSerializableExtra("entity");
        if (entity == null) {
            showToast("参数传递错误");
            finish();
        }
    }

    @Override
    protected PropsPresenter creatLogic() {
        return createPresenter();
    }

    @Override
    protected boolean setIsFragment() {
        return false;
    }

    @Override
    protected boolean setNeedObserver() {
        return false;
    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_props_details;
    }

    @Override
    protected void initClass() {
        propList = new ArrayList<>();
        errView = new ErrViewUtil(this);
    }

    @Override
    protected void findViews() {
        findLayerViews();

        iconView = (FrescoDraweeView) findViewById(R.id.icon);
        nameView = (TextView) findViewById(R.id.name);
        tipsView = (TextView) findViewById(R.id.tips);
        jdNumView = (TextView) findViewById(R.id.jdNum);
        richLevelView = (TextView) findViewById(R.id.richlevel);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        buyButton = (Button) findViewById(R.id.buy);
        loadingLayout = (ViewGroup) findViewById(R.id.loadingLayout);
    }

    @Override
    protected void initViews() {

        titleView.setText("购买道具");
        backButton.setImageResource(R.drawable.back);

        helpButton.setVisibility(View.INVISIBLE);
        backButton.setVisibility(View.VISIBLE);

        // The loading layout covers the page until tag 8 binds the details or tag 9 or 10 reports
        // an error.
        loadingLayout.setVisibility(View.VISIBLE);

    }

    @Override
    protected void addListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Without an entity or a selected price the click does nothing, so the
                // confirmation only appears when both exist.
                if (entity == null) {
                    return;
                }

                if (propAdapter.getSelectedPrice() == null) {
                   return;
                }

                ConfirmDialog confirmDialog = new ConfirmDialog(PropsDetailsActivity.this);

                // own == 1 gives "续费" (renew), any other value gives "购买" (buy); the same choice
                // is sent to the tracker.
                confirmDialog.setMessage(String.format("是否确认%s该道具?",entity != null && entity.getOwn() == 1?"续费":"购买"));
                confirmDialog.setRightText("确定");
                confirmDialog.setLeftText("取消");
                confirmDialog.setRightClickListener(new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void rightClick() {

                        PropsTracker.trackBuy(entity != null && entity.getOwn() == 1?"续费":"购买");

                        // The request is sent first, then the dialog is shown and made
                        // non-cancelable, so back presses and outside touches cannot close it
                        // until tag 5 or 6 dismisses it.
                        logic.buyProp(entity.getId(), propAdapter.getSelectedPrice().getId());

                        showDialog();
                        setDialogCancelable(false);
                    }
                });

                confirmDialog.show();
            }
        });

        jdNumView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //充值
                startActivity(new Intent(PropsDetailsActivity.this, BePayActivity.class).putExtra("buy_type", 0));
            }
        });

        // All three retry routes behave the same: show the loading layout again and rerun
        // beginAction.
        errView.setErrCallback(new ErrViewUtil.ErrCallback() {
            @Override
            public void onNoDataClick() {
                loadingLayout.setVisibility(View.VISIBLE);
                beginAction();
            }

            @Override
            public void onNetOrServerErrClick() {
                loadingLayout.setVisibility(View.VISIBLE);
                beginAction();
            }

            @Override
            public void onNoWifiClick() {
                loadingLayout.setVisibility(View.VISIBLE);
                beginAction();
            }
        });

    }

    @Override
    protected void setAdapter() {
        propAdapter = new PropsAdapter(this, propList);
        // Prices are laid out four per row.
        recyclerView.setLayoutManager(new GridLayoutManager(this,4));
        recyclerView.setAdapter(propAdapter);
    }

    @Override
    protected void beginAction() {
        if (entity != null) {
            // beginAction loads with true and resets the error view to content, while onResume
            // loads the same id with false.
            logic.loadPropDetails(entity.getId(), true);
            errView.showContent();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyApplication.getInstance().cancelPendingRequests(propTag);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skips the reload when the presenter or the entity is not yet available.
        if (logic == null) {
            return;
        }

        if (entity == null) {
            return;
        }

        logic.loadPropDetails(entity.getId(), false);
    }

    @Override
    public void onLogicCallback(LogicResult msg, int targetTag) {
        // Unlisted tags are ignored.
        switch (targetTag) {
            case 13:

                // Unchecked cast of the result; the prices are appended to the shared list and the
                // grid is refreshed.
                ArrayList<PriceEntity> entities = (ArrayList<PriceEntity>) msg.getReturnObject();

                propList.addAll(entities);
                propAdapter.notifyDataSetChanged();

                break;
            case 8:

                // The loaded details replace the intent entity, so later buys and wording use the
                // fresh values.
                entity = (PropsEntity) msg.getReturnObject();

                bindEntity(entity);

                loadingLayout.setVisibility(View.GONE);

                break;
            case 5:

                dismissDialog();

                showToast(msg.getMessage());

                // Handled as a completed buy: mark the prop as owned, reload its details, switch
                // the button to "续费" and post NotifyPropsEvent, which PropsShopFragment's type 2
                // list reacts to.
                entity.setOwn(1);
                logic.loadPropDetails(entity.getId(),false);

                buyButton.setText("续费");

                EventBus.getDefault().post(new NotifyPropsEvent());

                break;
            case 6:

                // Only reports the message and closes the dialog; the entity and button stay
                // unchanged.
                showToast(msg.getMessage());

                dismissDialog();

                break;
            case 15:

                // Builds a two-colour label: for money "120" the text reads "余额：120金豆" in gray2
                // followed by " 充值 >" in colorPrimary; tapping the label opens BePayActivity with
                // buy_type 0.
                String money = msg.getMessage();
                SpannableStringBuilder builder = new SpannableStringBuilder();

                SpannableString spannableString = new SpannableString(String.format("余额：%s金豆", money));
                spannableString.setSpan(new ForegroundColorSpan(ResourcesCompat.getColor(getResources(), R.color.gray2, null))
                        , 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                builder.append(spannableString);

                spannableString = new SpannableString(" 充值 >");
                spannableString.setSpan(new ForegroundColorSpan(ResourcesCompat.getColor(getResources(), R.color.colorPrimary, null))
                        , 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.append(spannableString);

                jdNumView.setText(builder);

                break;
            case 9:

                // Shows the server's message in the error view and removes the loading cover.
                errView.showServerErr(msg.getMessage());

                loadingLayout.setVisibility(View.GONE);

                break;
            case 10:

                loadingLayout.setVisibility(View.GONE);

                // checkNetwork true means a network or server error view, false the no-connection
                // view.
                if (ToolUtils.checkNetwork(this)) {
                    errView.showNetErr();
                } else {
                    errView.showNoWifi();
                }

                break;
        }
    }

    private void bindEntity(PropsEntity entity) {
        iconView.setAutoPlayAnimations(true);
        // An empty gif URL leaves the icon's current image in place.
        if (!TextUtils.isEmpty(entity.getGifUrl())) {
            iconView.setImageURI(entity.getGifUrl());
        }
        nameView.setText(entity.getName());
        tipsView.setText(entity.getIntroduct());
        buyButton.setText(entity.getOwn() == 1 ? "续费" : "购买");

        richLevelView.setText(LiveImageLoader.getRichLevelText(this,entity.getRichlevel()));
    }

    private void showDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog2(this);
            // The listener is attached once, when the dialog is created, so every dismissal,
            // including the cancel() in dismissDialog, cancels requests under propTag.
            loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    MyApplication.getInstance().cancelPendingRequests(propTag);
                }
            });
        }

        loadingDialog.show();
    }

    private void setDialogCancelable(final boolean cancelable) {
        if (loadingDialog != null) {
            loadingDialog.setCancelable(cancelable);
            loadingDialog.setCanceledOnTouchOutside(cancelable);
            // The key listener is replaced on each call; when not cancelable it consumes the back
            // key so the dialog stays up.
            loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {

                    if (keyCode == KeyEvent.KEYCODE_BACK && !cancelable) {
                        return true;
                    }

                    return false;
                }
            });
        }
    }

    private void dismissDialog() {
        // Cancels only a dialog that exists and is showing, so calling this after an early failure
        // is harmless.
        if (loadingDialog != null && loadingDialog .isShowing()) {
            loadingDialog.cancel();
        }
    }
}
