/*
 * Shows a VIP card for one of two tiers: the user's photo, name and an expiry date when that tier
 * is active, or a not-bought banner otherwise. The tier comes from the "type" argument in
 * handleArguments. initViews finds the views, initListeners colors them for the tier, and bindUser
 * fills them from a User. A user passed to bindUser is kept and bound again in loadData.
 */
package com.dalvotix.client.myhome.ui.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.wj.android.colorcardview.CardView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseSupportFragment;
import com.zaltatro.common.skin.SkinManager;
import com.dalvotix.client.R;
import com.dalvotix.client.model.User;
import com.dalvotix.client.myhome.loader.VipInfoLoader;
import com.dalvotix.client.widget.FrescoDraweeView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class BuyVipTopItemFragment extends SingBaseSupportFragment {
    private FrescoDraweeView vipBgView;
    private TextView noBuyText;
    private TextView nameText;
    private TextView timeText;
    private FrescoDraweeView userIconView;
    private ImageView vipMemberIcon;
    private View userLayout;
    private User user;

    // 1 = VIP, 2 = platinum VIP
    private int vipType = -1;
    private CardView cardView;

    @Override
    protected BaseLogic createLogic() {
        return createPresenter();
    }

    public static BuyVipTopItemFragment newInstance(int vipType) {
        BuyVipTopItemFragment fragment = new BuyVipTopItemFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", vipType);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Called before initViews has found the views, it returns without even storing the user. A
     * null user is stored but changes no view. A tier counts as active when its value on User is
     * above zero; for example, type 1 with getVIP() 30 shows the user layout with a date 30 days
     * ahead.
     */
    public void bindUser(User user) {
        if (noBuyText == null) {
            return;
        }
        this.user = user;
        if (user == null) {
            return;
        }
        if ((vipType == 1 && user.getVIP() > 0) || (vipType == 2 && user.getVVIP() > 0)) {
            noBuyText.setVisibility(View.GONE);
            userLayout.setVisibility(View.VISIBLE);
            userIconView.setImageURI(user.getPhoto());
            nameText.setText(user.getName());
            timeText.setText(String.format("有效期至%s", formatExpireDate(vipType == 1 ? user.getVIP() : user.getVVIP())));
        } else {
            // For any other tier, such as -1, the background is left as it is and only the
            // visibility changes.
            if(vipType == 1){
                noBuyText.setBackgroundResource(R.drawable.vip_no_buy_bg);
            }else if(vipType == 2){
                noBuyText.setBackgroundResource(R.drawable.platinumvip_no_buy_bg);
            }
            noBuyText.setVisibility(View.VISIBLE);
            userLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Returns today's date as yyyy.MM.dd, moved forward by day days only when day is above 1. Day
     * 30 gives today plus 30 days, while 1, 0 or a negative value all give today. The default
     * locale and time zone are used.
     */
    public static String formatExpireDate(int day) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy.MM.dd");
        Date d = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(d);
        if (day > 1) {
            calendar.add(Calendar.DAY_OF_MONTH, day);
        }
        return f.format(calendar.getTime());
    }

    @Override
    protected void handleArguments(Bundle bundle) {
        // With a null bundle vipType stays -1 and no tier matches in initListeners or bindUser; a
        // bundle without "type" gives 1.
        if (null != bundle) {
            vipType = bundle.getInt("type", 1);
        }
    }

    @Override
    protected void initViews(View rootView) {
        vipBgView = (FrescoDraweeView) rootView.findViewById(R.id.vip_bg);
        noBuyText = (TextView) rootView.findViewById(R.id.no_buy_tv);
        nameText = (TextView) rootView.findViewById(R.id.name_tv);
        timeText = (TextView) rootView.findViewById(R.id.time_tv);
        userIconView = (FrescoDraweeView) rootView.findViewById(R.id.userIcon);
        userLayout = (View) rootView.findViewById(R.id.userLayout);
        vipMemberIcon=(ImageView)rootView.findViewById(R.id.vipmember);
        cardView = (CardView)rootView.findViewById(R.id.cardView);
    }

    @Override
    protected void initAdapter() {
        //do nothing
    }

    /**
     * Must run after initViews, since it writes to the views found there; the text colors are read
     * from SkinManager.
     */
    @Override
    protected void initListeners() {
        //skin
        if(vipType==1){
            vipBgView.setImageResId(R.drawable.vipcard);
            noBuyText.setTextColor(SkinManager.getInstance().getInteger(R.color.b_buy_btn_color));
            nameText.setTextColor(SkinManager.getInstance().getInteger(R.color.b_buy_btn_color));
            timeText.setTextColor(SkinManager.getInstance().getInteger(R.color.b_buy_btn_color));
            vipMemberIcon.setImageResource(R.drawable.vipmember);
        }else if(vipType == 2){
            vipBgView.setImageResId(R.drawable.platinumvip_bg);
            noBuyText.setTextColor(SkinManager.getInstance().getInteger(R.color.b_buy_white_txt_color));
            nameText.setTextColor(SkinManager.getInstance().getInteger(R.color.b_buy_white_txt_color));
            timeText.setTextColor(SkinManager.getInstance().getInteger(R.color.b_buy_white_txt_color));
            vipMemberIcon.setImageResource(R.drawable.vipmember_platinum);
        }
    }

    @Override
    protected void loadData() {
        // Binds again a user stored by an earlier bindUser call, so the card shows that data once
        // the views exist.
        if (null != this.user) {
            bindUser(this.user);
        }
    }

    /**
     * Returns null, so createLogic also yields no logic object for this fragment.
     */
    protected VipInfoLoader createPresenter() {
        return null;
    }

    @Override
    public void onLogicCallback(LogicResult result, int actionId) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_buy_vip_top;
    }

    @Override
    protected void initState2() {

    }

    @Override
    protected boolean shouldRegisterPlayer() {
        return false;
    }
}
