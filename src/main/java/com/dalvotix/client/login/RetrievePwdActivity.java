/*
 * Password-reset screen built on a ViewFlipperImpl of steps driven by a RetrieveOptionsDelegate.
 * onCreate sets the layout, reports an exposure and runs init, then marks the window secure. init
 * hands the flipper and the help button to the delegate, and resume, pause and destroy are
 * forwarded to it. Back, from either the key or the title button, steps one page back and leaves
 * the screen only from the first page. The help button is visible only beyond the first page, and
 * its clicks go to the delegate. The screen finishes when a RetrieveSuccessActivity event arrives.
 */
package com.dalvotix.client.login;

import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvotix.client.R;
import com.dalvotix.client.app.SingBaseWorkerFragmentActivity;
import com.dalvotix.client.login.onekey.OneKeyLoginHelper;
import com.dalvotix.client.widget.ViewFlipperImpl;

/**
 * 找回密码
 */
public class RetrievePwdActivity extends SingBaseWorkerFragmentActivity implements View.OnClickListener {
    ImageView backButton13;
    TextView titleText;
    TextView helpButton6;
    ViewFlipperImpl flipper;
    /**
     * Created in init, so it is null until onCreate has run init, which is why the lifecycle
     * methods check it.
     */
    RetrieveOptionsDelegate logic;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_retrieve_pwd);

        OneKeyLoginHelper.reportExposure2007();
        init();
        // FLAG_SECURE blocks screenshots and hides the window contents in the recent-apps view.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (logic != null) {
            logic.detach();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (logic != null) {
            logic.resume();

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (logic != null) {
            logic.pause();
        }
    }


    /**
     * The views are looked up before the delegate receives them, and checkChild runs last because
     * it reads both the flipper and the help button.
     */
    public void init() {
        backButton13 = (ImageView) findViewById(R.id.client_layer_back_button);
        titleText = (TextView) findViewById(R.id.client_layer_title_text);
        helpButton6 = (TextView) findViewById(R.id.client_layer_help_button);
        backButton13.setVisibility(View.VISIBLE);
        titleText.setText("重设密码");
        backButton13.setOnClickListener(this);
        helpButton6.setOnClickListener(this);
        logic = new RetrieveOptionsDelegate(this);
        flipper = (ViewFlipperImpl) findViewById(R.id.flipperImpl);
        // Always starts on the first step, so the help button begins hidden.
        flipper.setDisplayedChild(0);
        logic.setRootView(flipper);
        logic.setHintText(helpButton6);
        checkChild();

    }

    @Override
    protected void handleBackgroundMessage(Message msg) {

    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the key, so the default finish does not run and back() alone
        // decides between stepping back and leaving.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
    public void checkChild() {
        if (flipper.getDisplayedChild() == 0) {
            helpButton6.setVisibility(View.INVISIBLE);
        } else {
            helpButton6.setVisibility(View.VISIBLE);
        }
    }
    @Override
    public void back() {
        // p is the page shown before stepping back. From page 2, page 1 is shown and the input is
        // focused, with nothing cleared. From page 1, page 0 is shown, help is hidden and
        // clearInput runs.
        int p = flipper.getDisplayedChild();
        if (p == 0) {
            super.back();
        } else {
            flipper.setDisplayedChild(p - 1);
            focusInput();
        }
        checkChild();
        if (p == 1 && logic != null) {
            logic.clearInput();
        }
    }
    private void focusInput() {
        if (logic != null) {
            logic.focusInput();
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.client_layer_back_button:
                back();
                break;
            case R.id.client_layer_help_button:
                // logic is set in init before this listener is attached, so it is non-null here.
                logic.onClick(v);
                break;
            default:
        }
    }

    /**
     * 找回账号成功
     * @param activity
     */
    public void onEventMainThread(RetrieveSuccessActivity activity) {
        // Any such event closes this screen, whatever its contents.
        finish();
    }
}
