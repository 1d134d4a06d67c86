/*
 * Entry screen of real-name certification. It reads which certification type was requested and, on
 * submit, hands that type to ActivityUtils.toCerActivity and closes itself. The back arrow does
 * not leave directly; it asks for confirmation in a ConfirmDialog. Its TYPE key and
 * TYPE_ONE/TYPE_TWO values are shared with CertifyApi, CertifyLogic and ZhiMaActivity. There,
 * TYPE_ONE selects the PHP-style endpoints and parser, and any other value selects the path-style
 * ones.
 */
package com.dalvotix.client.certify.ui;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.dalvotix.client.FragmentPresenter;
import com.dalvotix.client.R;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.widget.ConfirmDialog;

/**
 * 实名认证入口界面
 */
public class CertPreActivity extends SingBaseCompatActivity implements View.OnClickListener {

    /**
     * Intent extra key that carries the certification type into this screen and ZhiMaActivity.
     */
    public static final String TYPE = "TYPE";
    public static final String TYPE_TWO = "TYPE_TWO";
    public static final String TYPE_ONE = "TYPE_ONE";

    private TextView submitButton;
    private TextView titleText3;
    private ImageView backButton3;
    /**
     * Stays TYPE_ONE when no extras, or no TYPE extra, are supplied.
     */
    private String certType = TYPE_ONE;

    ConfirmDialog dialog;

    @Override
    protected BaseLogic creatLogic() {
        return newLogic();
    }

    protected FragmentPresenter newLogic() {
        return null;
    }

    @Override
    protected boolean setIsFragment() {
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the exit dialog if it is still showing when the activity is destroyed, so its
        // window does not outlive it.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    protected boolean setNeedObserver() {
        return false;
    }

    @Override
    protected void readIntentData(Intent data) {
        if (data != null && data.getExtras() != null) {
            certType = data.getExtras().getString(TYPE, TYPE_ONE);
        }
    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_certpre;
    }

    @Override
    protected void initClass() {

    }

    @Override
    protected void findViews() {
        submitButton = (TextView) findViewById(R.id.bt_submit);
        titleText3 = (TextView) findViewById(R.id.client_layer_title_text);
        backButton3 = (ImageView) findViewById(R.id.client_layer_back_button);
    }

    @Override
    protected void initViews() {
        backButton3.setVisibility(View.VISIBLE);
        titleText3.setText("实名认证");
    }

    @Override
    protected void addListeners() {
        submitButton.setOnClickListener(this);
        backButton3.setOnClickListener(this);
    }

    @Override
    protected void setAdapter() {

    }

    @Override
    protected void beginAction() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_submit:
                // Forwards certType to the next screen, then finishes so this entry screen is not
                // left on the back stack.
                ActivityUtils.toCerActivity(CertPreActivity.this, certType);
                finish();
                break;
            case R.id.client_layer_back_button:
                // Back does not close the screen directly; the user must confirm in the dialog.
                showExitDialog();
                break;
            default:
                break;
        }
    }

    @Override
    public void onLogicCallback(LogicResult result, int requestCode) {

    }

    private void showExitDialog() {
        // Kept in a field so onDestroy can dismiss it if it is still showing.
        dialog = new ConfirmDialog(CertPreActivity.this);
        dialog.setMessage("是否退出实名认证？");
        dialog.setLeftText("取消");
        dialog.setRightText("确定");
        // Only the right button gets a listener here; confirming finishes the activity.
        dialog.setRightClickListener(new ConfirmDialog.RightClickListener() {
            @Override
            public void rightClick() {
                CertPreActivity.this.finish();
            }
        });
        dialog.show();
    }
}
