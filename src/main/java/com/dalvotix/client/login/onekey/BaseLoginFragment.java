/*
 * Provides the shared title bar for login fragments. handleArguments reads the same argument keys
 * that LoginFragment.newInstance writes, initViews finds the bar views, initListeners applies the
 * options, and initAdapter wires the back button. A back click posts ResultCode -1 on the default
 * EventBus for the hosting login screen and then calls the onBackClick hook.
 */
package com.dalvotix.client.login.onekey;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.SingBaseSupportFragment;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.dalvotix.client.R;
import com.dalvotix.client.login.onekey.a.ResultCode;
import com.ypy.eventbus.EventBus;

public abstract class BaseLoginFragment<L extends BaseLogic> extends SingBaseSupportFragment<L> {

    protected ViewGroup titleBar;
    protected ImageView backButton;
    protected TextView helpButton;
    protected int fromKey;
    protected boolean showBackButton = false;
    /**
     * Stays false if no arguments bundle arrives, whereas a bundle without the key yields true.
     */
    protected boolean showTitleBar;
    protected String title ;

    @Override
    protected void showToast(String msg) {
        // Skips the toast once the fragment is detached and has no activity.
        if (getActivity() == null) {
            return;
        }
        ToastUtils.show(getActivity(), msg, 1, 17);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        KGLog.d("login_111:",tag+".onAttach");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        KGLog.d("login_111:",tag+".onDetach");
    }

    @Override
    protected void handleArguments(Bundle bundle) {
        if (bundle != null) {
            fromKey = bundle.getInt("from_key", 1);
            showBackButton = bundle.getBoolean("IS_SHOW_BackBtn", false);
            showTitleBar = bundle.getBoolean("IS_SHOW_TITLE_BAR", true);
            title = bundle.getString("title");
        }
    }

    @Override
    protected void initViews(View view) {
        titleBar = (ViewGroup) view.findViewById(R.id.login_title_bar);
        backButton = (ImageView) view.findViewById(R.id.client_layer_back_button);
        helpButton = (TextView) view.findViewById(R.id.client_layer_help_button);
        // titleView is inherited, not declared here.
        titleView = (TextView) view.findViewById(R.id.client_layer_title_text);
    }

    /**
     * Uses the views found in initViews, so it must run after that method.
     */
    @Override
    protected void initListeners() {
        //设置是否显示返回按钮
        backButton.setVisibility(showBackButton ?View.VISIBLE:View.INVISIBLE);
        //设置是否显示 标题bar
        titleBar.setVisibility(showTitleBar?View.VISIBLE:View.GONE);
        //title 的内容
        titleView.setText(title);
        //设置是否显示 需要帮助 按钮
        helpButton.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void initAdapter() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The -1 event is posted before the hook runs; hosts react to it by popping their
                // back stack or finishing.
                EventBus.getDefault().post(new ResultCode(-1));
                onBackClick();
            }
        });
    }

    /**
     * An empty hook for subclasses; AllLoginActivity.onBackPressed also calls it on the last
     * fragment.
     */
    public void onBackClick() {

    }
}
