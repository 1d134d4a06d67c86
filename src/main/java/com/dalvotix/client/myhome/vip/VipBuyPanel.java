/*
 * Drives one membership purchase panel. The constructor binds the views, styles them by vipType,
 * attaches an empty two-column price grid and wires the click handlers. Data arrives later through
 * onLogicCallback: tags 3 and 4 deliver prices, tags 5 and 6 deliver rights, and tag 10 delivers
 * the current user. When the price grid is hidden, the buy button reveals it. When the grid is
 * visible, the button opens the payment screen with the selected price, but only if the agreement
 * box is checked. The user field stays null until tag 10 arrives, and both the visibility refresh
 * and the click logging read it.
 */
package com.dalvotix.client.myhome.vip;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.zaltatro.common.skin.SkinManager;
import com.dalvotix.client.R;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.login.RegRuleActivity;
import com.dalvotix.client.model.User;
import com.dalvotix.client.myhome.ChoicePaymentActivity;
import com.dalvotix.client.myhome.adapter.VipBuyPriceAdapter;
import com.dalvotix.client.myhome.adapter.VipPowerAdapter;
import com.dalvotix.client.myhome.analytics.UmsStatLogger;
import com.dalvotix.client.myhome.object.SelectableInfo;
import com.dalvotix.client.myhome.ui.BuyVipActivity;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.BoldTextView;
import com.dalvotix.client.widget.OffsetDecoration;

import java.util.ArrayList;

/**
 * 会员购买界面：价格列表、权益列表、协议勾选与购买按钮
 */
public class VipBuyPanel implements BaseLogic.LogicCallback {

    // 1 对应 VIP，2 对应 VVIP
    private int vipType;

    private ImageView createVipTimeIv;
    private RecyclerView priceRecycler;
    private RelativeLayout buyLayout;
    private BoldTextView buyText;
    private ImageView titleIv;
    private RecyclerView powerRecycler;
    private LinearLayout priceLayout;
    private VipBuyPriceAdapter priceAdapter;
    private View agreementView;
    private CheckBox agreementCheck;
    private View agreementText;
    /**
     * Null until a tag 3 or 4 result arrives, and its first entry becomes selected on arrival.
     */
    private ArrayList<SelectableInfo> priceList;

    /**
     * Used as the context for the adapters, intents, toasts and dp conversion, and it starts every
     * screen opened here.
     */
    private BuyVipActivity activity;

    /**
     * Null until a tag 10 result carrying a User arrives, and refreshVisibility skips its checks
     * while it is null.
     */
    private User user;

    /**
     * Must run before every other setup step, since each of those steps dereferences these view
     * fields.
     */
    private void bindViews(View view) {
        priceLayout = (LinearLayout)view.findViewById(R.id.vfPrice);
        createVipTimeIv = (ImageView) view.findViewById(R.id.createVipTime);
        priceRecycler = (RecyclerView) view.findViewById(R.id.vipPrice);
        buyLayout = (RelativeLayout) view.findViewById(R.id.tv_to_buy_layout);
        buyText = (BoldTextView) view.findViewById(R.id.tv_to_buy);
        titleIv = (ImageView) view.findViewById(R.id.titleIv);
        powerRecycler = (RecyclerView) view.findViewById(R.id.vipPower);
        agreementView = view.findViewById(R.id.agreement);
        agreementCheck = (CheckBox) view.findViewById(R.id.agreement_check);
        agreementText = view.findViewById(R.id.agreement_text);
    }

    public VipBuyPanel(int vipType, View view, BuyVipActivity activity) {
        this.vipType = vipType;
        this.activity = activity;
        bindViews(view);
        // Order matters: applyStyle hides the price grid, and the buy handler relies on that
        // hidden state so that the first press reveals the grid.
        applyStyle();
        setupPriceList();
        bindListeners();
    }

    /**
     * A vipType of 1 picks the brown images and the t4 text colour. Any other value, such as 2,
     * picks the black images and the white-button colour.
     */
    protected void applyStyle() {
        // setHasFixedSize tells RecyclerView that adapter changes do not resize it, and disabling
        // nested scrolling stops it from dispatching scrolls to a nested-scrolling parent.
        priceRecycler.setHasFixedSize(true);
        priceRecycler.setNestedScrollingEnabled(false);
        powerRecycler.setHasFixedSize(true);
        powerRecycler.setNestedScrollingEnabled(false);

        createVipTimeIv.setImageResource(vipType == 1 ? (R.drawable.vip_title1_brown) :
                (R.drawable.vip_title1_black));
        titleIv.setImageResource(vipType == 1 ? (R.drawable.vip_title2_brown) :
                (R.drawable.vip_title2_black));
        buyText.setTextColor(SkinManager.getInstance().getInteger(vipType == 1 ?
                (R.color.b_color_t4) : (R.color.b_buy_white_btn_color)));
        buyLayout.setBackgroundResource(vipType == 1 ? (R.drawable.buy_vip_gradient_bg) :
                (R.drawable.buy_white_vip_gradient_bg));
        // Both price views start hidden, and either refreshVisibility or the first buy press shows
        // them.
        createVipTimeIv.setVisibility(View.GONE);
        priceRecycler.setVisibility(View.GONE);
    }

    protected void bindListeners() {
        buyLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // The agreement check gates everything below it, and an unchecked box only shows a
                // toast.
                if (!agreementCheck.isChecked()) {
                    ToolUtils.showKGToast(activity, "请先阅读并同意《会员服务协议》");
                    return;
                }
                // 价格列表已展开时，以选中的价格进入支付；否则先展开价格列表
                if (priceRecycler.getVisibility() != View.GONE) {
                    // Only the first selected entry is used, because the break at the end leaves
                    // the loop. If no entry is selected, the press does nothing.
                    for (SelectableInfo info : priceList) {
                        if (info.isSelected()) {
                            Intent intent = new Intent(activity, ChoicePaymentActivity.class);
                            // The (int) cast truncates the ratio to a whole number before it is
                            // passed as payNum.
                            intent.putExtra("payNum", (int) info.getRatio());
                            // buy_type is 1 for vipType 1 and 2 for any other vipType, so a value
                            // of 3 would be sent as 2.
                            intent.putExtra("buy_type", vipType == 1 ? (1) : (2));
                            activity.startActivity(intent);
                            // An existing member of the tier logs 7007 or 7008, and anyone else
                            // logs 7003 or 7004, each with the price count as text. A vipType
                            // outside 1 and 2 logs nothing, and user must be non-null by this
                            // point.
                            switch (vipType) {
                                case 1:
                                    if (user.getVIP() > 0) {
                                        UmsStatLogger.reportClick7007(info.getCount() + "");
                                    } else {
                                        UmsStatLogger.reportClick7003(info.getCount() + "");
                                    }
                                    break;
                                case 2:
                                    if (user.getVVIP() > 0) {
                                        UmsStatLogger.reportClick7008(info.getCount() + "");
                                    } else {
                                        UmsStatLogger.reportClick7004(info.getCount() + "");
                                    }
                                    break;
                            }
                            break;
                        }
                    }
                } else {
                    // With the grid hidden, this press only reveals it, and the price is chosen
                    // and confirmed on a later press.
                    createVipTimeIv.setVisibility(View.VISIBLE);
                    priceRecycler.setVisibility(View.VISIBLE);
                }
            }
        });

        // Tapping anywhere on the agreement row toggles the checkbox.
        agreementView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                agreementCheck.setChecked(!agreementCheck.isChecked());
            }
        });

        // Opens the agreement page in RegRuleActivity, passing its address and title as extras.
        agreementText.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                Intent intent = new Intent(activity, RegRuleActivity.class);
                intent.putExtra("DES_URL", "https://www.app.example/topic/help/agreement4.html ");
                intent.putExtra("DES_TITLE", "会员服务协议");
                activity.startActivity(intent);
            }
        });
    }

    /**
     * The adapter starts with null data, so the grid stays empty until onLogicCallback supplies
     * prices. The 5 dp spacing is converted to pixels and applied to all four sides of each item.
     */
    protected void setupPriceList() {
        priceAdapter = new VipBuyPriceAdapter(activity, null);
        priceRecycler.setLayoutManager(new GridLayoutManager(activity, 2));
        int itemSpace = ToolUtils.dip2px(activity, 5);
        priceRecycler.addItemDecoration(new OffsetDecoration(itemSpace, itemSpace, itemSpace, itemSpace));
        priceRecycler.setAdapter(priceAdapter);
    }

    /**
     * Hides the price grid for a user who already holds this panel's tier and shows it otherwise.
     * With no user, visibility is left unchanged, but refreshBuyText still runs, and it also skips
     * a null user.
     */
    private void refreshVisibility() {
        if (null != user) {
            if (vipType == 2 && user.getVVIP() > 0) {
                createVipTimeIv.setVisibility(View.GONE);
                priceRecycler.setVisibility(View.GONE);
            } else if (vipType == 1 && user.getVIP() > 0) {
                createVipTimeIv.setVisibility(View.GONE);
                priceRecycler.setVisibility(View.GONE);
            } else {
                createVipTimeIv.setVisibility(View.VISIBLE);
                priceRecycler.setVisibility(View.VISIBLE);
            }
        }
        refreshBuyText(user);
    }

    /**
     * Clears the button text for an existing member of this tier and shows the open-membership
     * label otherwise. The parameter shadows the field, and a null user leaves the text as it was.
     */
    public void refreshBuyText(User user) {
        if (null != user) {
            if (vipType == 2 && user.getVVIP() > 0) {
                buyText.setText("");
            } else if (vipType == 1 && user.getVIP() > 0) {
                buyText.setText("");
            } else {
                buyText.setText("立即开通会员");
            }
        }
    }

    @Override
    public void onLogicCallback(LogicResult result, int tag) {
        // Tag results are cast to the expected type without checking, except for tag 10, which
        // assigns user only when the result is a User. Any other tag is ignored.
        switch (tag) {
            case 3:
            case 4:
                priceList = (ArrayList<SelectableInfo>) result.getReturnObject();
                // The selection is reset before setData, so the adapter renders the first price as
                // chosen.
                resetPriceSelection();
                priceAdapter.setData(priceList);
                priceAdapter.setVipType(vipType);
                priceAdapter.notifyDataSetChanged();
                break;
            case 5:
            case 6:
                ArrayList rights = (ArrayList) result.getReturnObject();
                // Each rights result creates a new layout manager and adapter, replacing the
                // earlier ones.
                powerRecycler.setLayoutManager(new GridLayoutManager(activity, 3));
                VipPowerAdapter rightsAdapter = new VipPowerAdapter(activity, rights, vipType);
                powerRecycler.setAdapter(rightsAdapter);
                // Visibility depends on user, so if tag 10 has not arrived yet, this refresh
                // leaves the grid as it was.
                refreshVisibility();
                break;
            // Tag 10 refreshes nothing by itself, so the views reflect the user only once a later
            // rights result arrives.
            case 10:
                if (result.getReturnObject() instanceof User) {
                    User u = (User) result.getReturnObject();
                    this.user = u;
                }
                break;
        }
    }

    // 默认选中第一个价格
    private void resetPriceSelection() {
        // A null or empty list is skipped. Otherwise every entry is rewritten, so a list of three
        // ends as selected, unselected, unselected, which clears any earlier choice.
        if (null != priceList && !priceList.isEmpty()) {
            for (int i = 0; i < priceList.size(); i++) {
                SelectableInfo info = priceList.get(i);
                info.setSelected(i == 0);
            }
        }
    }

}
