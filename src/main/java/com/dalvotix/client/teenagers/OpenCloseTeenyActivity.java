/*
 * Shows whether the youth mode is on and offers one button to switch it. beginAction shows the
 * loading view and asks AppConfigLogic for the current state. onLogicCallback hides the loading
 * view, then either stores the state and redraws through initViews, or shows an empty, offline or
 * error view. The empty-view retry runs beginAction again. The switch button opens
 * TeenagersSetActivity, passing the current state as its reset flag, and an IntBox event can also
 * update the state.
 */
package com.dalvotix.client.teenagers;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.dalvotix.client.R;
import com.dalvotix.client.activity.AppConfigLogic;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.util.NoDataViewUtils;
import com.dalvotix.client.util.ToolUtils;

public class OpenCloseTeenyActivity extends SingBaseCompatActivity {

    private TextView tipsText;
    private TextView toggleText;
    private View loadingView;
    private NoDataViewUtils noDataUtils;

    private ImageView iconView;

    @Override
    protected BaseLogic creatLogic() {
        // beginAction casts logic to AppConfigLogic, so this must keep returning that type.
        return loginOneKey();
    }

    @Override
    protected void readIntentData(Intent intent) {

    }

    @Override
    protected void initClass() {

    }

    @Override
    protected void findViews() {
        findLayerViews();
        tipsText = (TextView) findViewById(R.id.teeny_tips_tv);
        iconView = (ImageView) findViewById(R.id.icon_one);
        toggleText = (TextView) findViewById(R.id.teeny_open_close_tv);
        loadingView = findViewById(R.id.loading_root);
        // The retry action on the empty and error views runs the same request as the first load.
        noDataUtils = new NoDataViewUtils(this, new NoDataViewUtils.RequestDataCallBack() {
            @Override
            public void requestData() {
                beginAction();
            }
        });
    }

    @Override
    protected void initViews() {
        // Called again after each state change, so it only sets texts and sizes and can run any
        // number of times.
        helpButton.setVisibility(View.INVISIBLE);
        titleView.setText("青少年模式");
        if (teenyOpened) {
            tipsText.setText("青少年模式已开启");
            toggleText.setText("关闭青少年模式");
        } else {
            tipsText.setText("青少年模式未开启");
            toggleText.setText("开启青少年模式");
        }
        // On screens whose ToolUtils.getHeight value is below 2048 (for example 1920), the icon is
        // fixed at 150 dp, converted to pixels by DisplayUtil.
        if (ToolUtils.getHeight(this) < 2048) {
            ViewGroup.LayoutParams layoutParams = iconView.getLayoutParams();
            layoutParams.height = DisplayUtil.dip2px(this, 150);
            iconView.setLayoutParams(layoutParams);
        }
    }

    @Override
    protected void addListeners() {
        toggleText.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                Intent intent = new Intent(OpenCloseTeenyActivity.this, TeenagersSetActivity.class);
                // The current state goes out as KEY_RESET: true makes TeenagersSetActivity ask for
                // the password to close the mode, and false makes it set a new password to open
                // it.
                intent.putExtra(TeenagersSetActivity.KEY_RESET, teenyOpened);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void beginAction() {
        loadingView.setVisibility(View.VISIBLE);
        // Clears any empty or error view left from an earlier attempt before the new request
        // starts.
        noDataUtils.showContent(null);
        ((AppConfigLogic) logic).requestJuvenileMode();
    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_open_close_teeny;
    }

    /**
     * Starts false, so the not-opened texts show until the request or an event says otherwise.
     */
    private boolean teenyOpened = false;

    protected AppConfigLogic loginOneKey() {
        return new AppConfigLogic(TAG, this);
    }


    @Override
    public void onLogicCallback(LogicResult result, int resultCode) {
        // Hidden before the switch so that every result code, including unmatched ones, removes
        // the loading view.
        loadingView.setVisibility(View.GONE);
        switch (resultCode) {
            case 22:
                noDataUtils.showContent(null);
                // Any arg1 above zero counts as opened; for example, 1 gives the opened texts, and
                // 0 or -1 gives the not-opened texts.
                teenyOpened = result.getArg1() > 0;
                initViews();
                break;
            case 23:
                noDataUtils.showNoData(null, result.getMessage());
                break;
            case 24:
                // Connectivity is checked when the callback arrives, to pick the offline view over
                // the generic network-error view.
                if (!ToolUtils.checkNetwork(this)) {
                    noDataUtils.showNoNet(null);
                } else {
                    noDataUtils.showNetError(null);
                }
                break;
        }
    }

    public void onEventMainThread(IntBox event) {
        // Same rule as the request result: TeenagersSetActivity posts IntBox(1) after enabling and
        // IntBox(0) after disabling, so this screen follows that change.
        teenyOpened = event.value > 0;
        initViews();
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
