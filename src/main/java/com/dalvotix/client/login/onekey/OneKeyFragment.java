/*
 * Shows one phone number and lets the user start a one-key login with it through an OneKeyLogin
 * logic object. newInstance packs the display options and the number into the fragment arguments,
 * and handleArguments reads the number back. initViews binds the views, initListeners writes the
 * number into its label, and initAdapter wires the clicks: the button calls startAuthLogin on the
 * logic, and the agreement view posts a StatusInfo on the default EventBus.
 */
package com.dalvotix.client.login.onekey;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jalratia.wsing.base.LogicResult;
import com.dalvotix.client.R;
import com.dalvotix.client.login.onekey.event.StatusInfo;
import com.dalvotix.client.login.onekey.logic.OneKeyLogin;
import com.ypy.eventbus.EventBus;

public class OneKeyFragment extends BaseLoginFragment<OneKeyLogin> {

    /**
     * Never null after handleArguments, because a missing argument falls back to an empty string.
     */
    private String phoneNumber;

    private TextView phoneNumberView;
    private TextView oneKeyButton;
    private TextView agreementView;

    @Override
    protected OneKeyLogin createLogic() {
        return createOneKeyLogic();
    }

    /**
     * 构建一键登录panel
     *
     * @param phoneNum       一键登录的手机号
     */
    public static OneKeyFragment newInstance(int from, boolean isShowBackBtn, boolean isShowTitleBar, String title, String phoneNum) {
        OneKeyFragment fragment = new OneKeyFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("from_key", from);
        bundle.putBoolean("IS_SHOW_BackBtn", isShowBackBtn);
        bundle.putBoolean("IS_SHOW_TITLE_BAR", isShowTitleBar);
        bundle.putString("title", title);
        // The "phoneNum" key must match the one read back in handleArguments.
        bundle.putString("phoneNum", phoneNum);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void handleArguments(Bundle bundle) {
        super.handleArguments(bundle);
        phoneNumber = bundle.getString("phoneNum", "");
    }

    @Override
    protected boolean shouldRegisterPlayer() {
        return false;
    }

    /**
     * Kept separate from createLogic, which only delegates here, so a subclass can supply a
     * different logic object.
     */
    protected OneKeyLogin createOneKeyLogic() {
        return new OneKeyLogin(getActivity(), tag, this);
    }

    @Override
    protected void initState2() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_one_key_login;
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        phoneNumberView = view.findViewById(R.id.num);
        oneKeyButton = view.findViewById(R.id.bt_one_key_login);
        agreementView = view.findViewById(R.id.other);
        // The panel instance is not stored in a field; only its construction with this view is
        // used.
        new ThirdPartyLoginPanel(getActivity(), view, 0);

    }

    @Override
    protected void initListeners() {
        super.initListeners();
        // The prefix is fixed, so an empty number shows just "+86 ".
        phoneNumberView.setText("+86 " + phoneNumber);
    }

    @Override
    protected void initAdapter() {
        super.initAdapter();
        oneKeyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logic.startAuthLogin();
            }
        });
        agreementView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any subscriber on the default bus receives status code 1; this fragment does
                // nothing else on that click.
                EventBus.getDefault().post(new StatusInfo(1));
            }
        });

    }

    @Override
    protected void loadData() {


    }


    /**
     * Logic results are ignored here, so nothing in this fragment reacts to them.
     */
    @Override
    public void onLogicCallback(LogicResult data, int requestEvent) {

    }
}
