/*
 * Handles the retrieval page where the user picks email or phone. Picking either option builds a
 * RetrieveByEmailOrPhoneDelegate once on the same flipper, switches it to mode 1 or 2, flips to
 * child 1, and lets a RetrievePwdActivity host update itself through checkChild. Lifecycle calls,
 * the help button and clearInput are forwarded to that child delegate.
 */
package com.dalvotix.client.login;

import android.view.View;
import android.widget.TextView;

import com.dalvotix.client.R;
import com.dalvotix.client.app.SingBaseWorkerFragmentActivity;
import com.dalvotix.client.live.base.LivePresenter;
import com.dalvotix.client.widget.ViewFlipperImpl;

public class RetrieveOptionsDelegate extends LivePresenter implements View.OnClickListener {

    public ViewFlipperImpl viewFlipper;
    private TextView hintText;

    /**
     * Null until the user first picks an option; it is then reused for both modes.
     */
    public RetrieveByEmailOrPhoneDelegate retrieveDelegate;

    public RetrieveOptionsDelegate(SingBaseWorkerFragmentActivity activity) {
        super(activity);
    }

    @Override
    public void setRootView(View rootView) {
        super.setRootView(rootView);
        viewFlipper = (ViewFlipperImpl) rootView;
        rootView.findViewById(R.id.bind_email).setOnClickListener(this);
        rootView.findViewById(R.id.bind_phoneNum).setOnClickListener(this);
    }

    @Override
    public void detach() {
        super.detach();
        if (retrieveDelegate != null) {
            retrieveDelegate.detach();
        }
    }

    @Override
    public void resume() {
        super.resume();
        if (retrieveDelegate != null) {
            retrieveDelegate.resume();
        }
    }

    @Override
    public void pause() {
        super.pause();
        if (retrieveDelegate != null) {
            retrieveDelegate.pause();
        }
    }

    public void setHintText(TextView hintText) {
        // Must be set before the first option is picked, because the hint is handed to the child
        // only when the child is created.
        this.hintText = hintText;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bind_email:
                // Mode 1 is email. The child is created and wired to the flipper only on the first
                // pick, and later picks just switch its mode.
                if (retrieveDelegate == null) {
                    retrieveDelegate = new RetrieveByEmailOrPhoneDelegate(activity);
                    retrieveDelegate.setRootView(viewFlipper);
                    retrieveDelegate.setHintText(hintText);
                }
                retrieveDelegate.switchType(1);
                viewFlipper.setDisplayedChild(1);
                if(activity instanceof RetrievePwdActivity){
                    ((RetrievePwdActivity)activity).checkChild();
                }
                break;
            case R.id.bind_phoneNum:
                // Mode 2 is phone, with the same create-once handling as the email option.
                if (retrieveDelegate == null) {
                    retrieveDelegate = new RetrieveByEmailOrPhoneDelegate(activity);
                    retrieveDelegate.setRootView(viewFlipper);
                    retrieveDelegate.setHintText(hintText);
                }
                retrieveDelegate.switchType(2);
                viewFlipper.setDisplayedChild(1);
                if(activity instanceof RetrievePwdActivity){
                    ((RetrievePwdActivity)activity).checkChild();
                }
                break;
            // The help button is expected only after an option has been picked, when
            // retrieveDelegate already exists.
            case R.id.client_layer_help_button:
                retrieveDelegate.onClick(v);
                break;
        }
    }

    public void clearInput() {
        if (retrieveDelegate != null) {
            retrieveDelegate.clearInput();
        }
    }

    public void focusInput() {
        // Hides the child's keyboard, if the child exists, and moves focus back to the email
        // option.
        if (retrieveDelegate != null) {
            retrieveDelegate.hideKeyboard();
        }
        rootView.findViewById(R.id.bind_email).requestFocus();
        rootView.findViewById(R.id.bind_email).setFocusable(true);
    }

}
