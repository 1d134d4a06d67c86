/*
 * Screen offering, after certification attempts have failed, to go to CertificationActivity or to
 * close; ZhiMaActivity opens it once its attempt counter exceeds CertFailNum. It has no logic
 * object and ignores logic callbacks. The int extra "au" read at startup is forwarded unchanged to
 * CertificationActivity when submit is pressed. The screen then finishes itself, so it is not left
 * on the back stack.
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
import com.dalvotix.client.myhome.CertificationActivity;
import com.dalvotix.client.widget.ConfirmDialog;

/**
 * 实名认证提交失败界面
 */
public class CertFailActivity extends SingBaseCompatActivity implements View.OnClickListener {

    private TextView noButton;
    private TextView submitButton;
    private TextView titleText2;
    private ImageView backButton2;
    ConfirmDialog dialog;

    private int sourceType;

    @Override
    protected BaseLogic creatLogic() {
        return newLogic();
    }

    /**
     * Returns null, so creatLogic gives the base class no logic for this screen.
     */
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
        // Dismisses the dialog if it is still showing, so its window does not outlive the
        // activity.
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
            // Read from getIntent(). The value is -99 when extras exist but lack "au"; with no
            // extras, sourceType keeps its default 0.
            sourceType = getIntent().getIntExtra("au", -99);
        }
    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_certfail;
    }

    @Override
    protected void initClass() {

    }

    @Override
    protected void findViews() {
        submitButton = (TextView) findViewById(R.id.submit_btn);
        noButton = (TextView) findViewById(R.id.no_btn);
        titleText2 = (TextView) findViewById(R.id.client_layer_title_text);
        backButton2 = (ImageView) findViewById(R.id.client_layer_back_button);
    }

    @Override
    protected void initViews() {
        backButton2.setVisibility(View.VISIBLE);
        titleText2.setText("实名认证");
    }

    @Override
    protected void addListeners() {
        submitButton.setOnClickListener(this);
        backButton2.setOnClickListener(this);
        noButton.setOnClickListener(this);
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
            // The back arrow and the no button both just close the screen.
            case R.id.client_layer_back_button:
            case R.id.no_btn:
                finish();
                break;
            case R.id.submit_btn:
                // 进入实名认证界面
                Intent intent = new Intent(this, CertificationActivity.class);
                // Passes the same "au" value this screen received on to CertificationActivity.
                intent.putExtra("au", sourceType);
                startActivity(intent);
                // Finishing removes this screen, so Back from CertificationActivity does not
                // return to it.
                this.finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onLogicCallback(LogicResult result, int requestCode) {

    }
}
