/*
 * Runs the verification-code step of binding a phone: the user types the code sent to a phone and
 * submits it, for a new binding (bindType 2) or for the originally bound phone (bindType 3).
 * Clicks queue work on the background handler. handleBackgroundMessage calls BindRequests and
 * posts each result with the same what code to the UI handler, where handleUiMessage shows errors
 * or, on success, posts EventBus events and leaves. A countDown runnable on the UI handler keeps
 * resend disabled for 60 seconds and survives recreation through the saved state. isAllowed2 asks
 * the user to confirm before leaving, unless exited is set.
 */
package com.dalvotix.client.setting.bind;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.zaltatro.framework.component.base.BaseWorkerFragment;
import com.dalvotix.client.R;
import com.dalvotix.client.app.SingBaseWorkerFragmentActivity;
import com.dalvotix.client.find.FriendsRelationship.event.RelationEvent;
import com.dalvotix.client.live.model2.IntHolder;
import com.dalvotix.client.live.model2.StringHolder;
import com.dalvotix.client.setting.entity.BindMobildStatusEvent;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.videorecord.utils.VideoRecordUtils;
import com.dalvotix.client.widget.LogoutDialog;
import com.ypy.eventbus.EventBus;

/**
 * Handles clicks on the resend and finish buttons itself, and answers the activity's gate through
 * isAllowed2.
 */
public class BindAuthCodeFragment extends BaseWorkerFragment implements View.OnClickListener, SingBaseWorkerFragmentActivity.ActivityResultGate {
    private View mView;

    /**
     * Passed as the last argument to every BindRequests call made here.
     */
    private final String fragmentTag = "Fragment_bind_authcode";
    private CharSequence bindAccount;
    private String eventId, extendData;

    private TextView tipsText;
    private EditText authCodeInput;
    private TextView regetButton;
    private TextView finishButton;

    /**
     * Set when the fragment leaves after a successful bind or a confirmed cancel; from then on
     * isAllowed2 returns false and shows no dialog.
     */
    private boolean exited;

    private int bindType;
    private boolean isFinish;

    /**
     * True from a submit until its 0x100 or 0x107 result reaches the UI handler; finish clicks in
     * between are ignored.
     */
    private boolean isSubmitting;
    /**
     * Written on the background handler's thread; the UI side reads each result from the message
     * object, not from this field.
     */
    private BindAuthCodeResult verifyResult;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the seconds left so that a recreated fragment resumes the countdown from that
        // value in onCreateView instead of starting again at 60.
        outState.putInt("ss", countDownSecondsLeft);
        super.onSaveInstanceState(outState);
    }

    /**
     * Runs on the background handler. Each case stores its result in verifyResult and then posts
     * it with the same what code to the UI handler, which reads it from the message.
     */
    @Override
    protected void handleBackgroundMessage(Message msg) {
        // The codes come from onClick: 0x100 and 0x107 are finish for bindType 2 and 3, and 0x102
        // and 0x018 are resend for bindType 2 and 3.
        switch (msg.what) {
            case 0x100:
                // 绑定
                verifyResult = BindRequests.bindAccount((CharSequence) msg.obj, bindAccount, fragmentTag);
                mUiHandler.sendMessage(mUiHandler.obtainMessage(0x100, verifyResult));
                break;
            case 0x102:
                // 重新获取验证码
                verifyResult = BindRequests.verifyOneKey(bindAccount.toString(), fragmentTag);
                mUiHandler.sendMessage(mUiHandler.obtainMessage(0x102, verifyResult));
                break;
            case 0x018:
                // 重新获取原绑定手机的验证码
                verifyResult = BindRequests.verifyOneKeyCode(fragmentTag);
                mUiHandler.sendMessage(mUiHandler.obtainMessage(0x018, verifyResult));
                break;
            case 0x107:
                // 提交原绑定手机的验证码
                verifyResult = BindRequests.rebindAccount((String) msg.obj, fragmentTag);
                mUiHandler.sendMessage(mUiHandler.obtainMessage(0x107, verifyResult));
                break;
        }
    }

    @Override
    protected void handleUiMessage(Message msg) {
        BindAuthCodeResult result = (BindAuthCodeResult) msg.obj;
        // Only submit results re-enable the finish button, and they do it before the success
        // check, so a wrong code can be corrected and sent again.
        if (msg.what == 0x100 || msg.what == 0x107) {
            finishButton.setEnabled(true);
            isSubmitting = false;
        }
        // A failure of any request shows the server message; a successful resend (0x102 or 0x018)
        // does nothing further.
        if (!result.success) {
            ToolUtils.showToast(getActivity(), result.message);
            return;
        }
        switch (msg.what) {
            case 0x107:
            case 0x100: // 绑定

                // Falls back to a fixed success text when the server message is empty.
                ToolUtils.showToast(getActivity(), TextUtils.isEmpty(result.message) ? "已经成功绑定该手机号" : result.message);
                VideoRecordUtils.getInstance().clearCache();
                EventBus.getDefault().post(new IntHolder(1));
                EventBus.getDefault().post(new StringHolder(extendData));
                // isBind is false for bindType 3 and true for any other type; the account string
                // is sent as mobile.
                EventBus.getDefault().post(new BindMobildStatusEvent(bindAccount.toString(), bindType != 3));

                // Set before going back so that isAllowed2 returns false from here on and does not
                // offer the cancel dialog.
                exited = true;
                // Assumes the host is a BindAccountActivity; isReReadBind is set on it before the
                // back press.
                BindAccountActivity accountActivity= (BindAccountActivity) getActivity();
                accountActivity.isReReadBind = true;
                accountActivity.onBackPressed();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = View.inflate(getActivity(), R.layout.fragment_bind_authcode, null);
        mView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Consumes every touch that reaches the root view, so the touch is not passed on to views
        // behind it.
        mView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // Restored before bindListeners posts countDown, so the first tick shows the saved count.
        if (savedInstanceState != null) {
            countDownSecondsLeft = savedInstanceState.getInt("ss");
        }
        // findViews must run first, because initViewData writes into the views and bindListeners
        // attaches listeners to them.
        findViews();
        initViewData();
        bindListeners();
        return mView;
    }

    private void bindListeners() {
        regetButton.setOnClickListener(this);
        finishButton.setOnClickListener(this);

        // Starts the countdown as soon as the view is built.
        mUiHandler.post(countDown);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        focusAndShowKeyboard(authCodeInput);
        super.onViewCreated(view, savedInstanceState);
    }

    private void initViewData() {
        if (getActivity() instanceof BindAccountActivity) {
            if (TextUtils.equals(((BindAccountActivity) getActivity()).from, "From_Verification")) {
                ((BindAccountActivity) getActivity()).setCommonTitleHelp("",null);
            }
        }
        // bindAccount must be present in the arguments, because its toString is used below and in
        // later requests.
        bindAccount = getArguments().getCharSequence("bind_account");
        eventId = getArguments().getString("eventId");
        extendData = getArguments().getString("extend");
        bindType = getArguments().getInt("bind_type");
        isFinish = getArguments().getBoolean("isFinish");

        String accountValue = bindAccount.toString();
        // An account of 11 or more characters keeps its first three characters and everything from
        // index 8, with five asterisks between; for example 12345678901 becomes 123*****901.
        if(accountValue.length()>=11){
            accountValue = accountValue.substring(0 ,3) +"*****"+ accountValue.substring(8,accountValue.length());
        }
        if (bindType == 3) {
            tipsText.setText("验证码已发送至原绑定手机" + accountValue);
        } else {
            tipsText.setText("验证码已发送至手机" + accountValue);
        }
        finishButton.setText("完成");
        // Resend stays disabled until countDown reaches zero and enables it.
        regetButton.setEnabled(false);

        // The request to the original phone is sent on open, and its result is passed to the UI
        // handler like a resend result.
        if (bindType == 3) {
            // Runs on the background handler but outside handleBackgroundMessage, so this first
            // request does not set verifyResult.
            mBackgroundHandler.post(new Runnable() {
                @Override
                public void run() {
                    // 向原绑定手机发送验证码
                    mUiHandler.sendMessage(mUiHandler.obtainMessage(0x018, BindRequests.verifyOneKeyCode(fragmentTag)));
                }
            });
        }
    }

    private void findViews() {
        tipsText = (TextView) mView.findViewById(R.id.tv_tips);
        authCodeInput = (EditText) mView.findViewById(R.id.et_auth_code);
        regetButton = (TextView) mView.findViewById(R.id.btn_reget);
        finishButton = (TextView) mView.findViewById(R.id.btn_finish);

    }

    Runnable countDown = new Runnable() {
        @Override
        public void run() {
            // The count drops after every run, so starting from 60 the label shows 60s down to 1s,
            // and resend opens on the 61st run.
            if (countDownSecondsLeft > 0) {
                regetButton.setText(String.format("重新发送(%ss)", countDownSecondsLeft));
                mUiHandler.postDelayed(this, 1000);
            } else {
                regetButton.setText("重新发送");
                regetButton.setEnabled(true);
            }
            countDownSecondsLeft--;
        }
    };

    private int countDownSecondsLeft = 60;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_reget:
                // 重新发送验证码
                regetButton.setEnabled(false);
                // Resend is enabled only after countDown has stopped reposting, so no older
                // callback is still queued when a fresh 60-second run is posted here.
                countDownSecondsLeft = 60;
                mUiHandler.post(countDown);

                // bindType 2 asks for a new code for bindAccount; bindType 3 asks again for the
                // code to the original phone.
                if (bindType == 2) {
                    mBackgroundHandler.sendEmptyMessage(0x102);
                } else if (bindType == 3) {
                    mBackgroundHandler.sendEmptyMessage(0x018);
                }
                break;
            case R.id.btn_finish:
                // 完成
                if (isSubmitting) {
                    // 已经发出绑定请求，等待处理结果ing
                    return;
                }
                String authCode = authCodeInput.getText().toString();
                // An empty code is rejected with a toast before any state changes, so isSubmitting
                // stays false.
                if (TextUtils.isEmpty(authCode)) {
                    ToolUtils.showToast(getActivity(), "验证码不能为空");
                    return;
                }
                // handleUiMessage clears the flag and re-enables the button when the 0x100 or
                // 0x107 result arrives.
                isSubmitting = true;
                finishButton.setEnabled(false);
                if (bindType == 3) {
                    mBackgroundHandler.sendMessage(mBackgroundHandler.obtainMessage(0x107, authCode));
                } else if (bindType == 2) {
                    mBackgroundHandler.sendMessage(mBackgroundHandler.obtainMessage(0x100, authCode));
                }
                break;
        }
    }

    @Override
    public boolean isAllowed2() {
        // Otherwise the dialog is shown and true is returned at once, without waiting for the
        // user's choice.
        if (exited) {
            return false;
        }
        final LogoutDialog logout = new LogoutDialog(getActivity());
        logout.setCancelText("否")
                .setExitText("是")
                .setTitle("取消当前验证？")
                .setCancelListener(new LogoutDialog.CancelListener() {
                    @Override
                    public void leftClick() {
                        // Choosing no only closes the dialog; the fragment stays open.
                        logout.cancel();

                    }
                }).setConfirmListener(new LogoutDialog.ConfirmListener() {
            @Override
            public void rightClick() {
                // A From_Verification host is finished directly, which skips onBackPressed and the
                // RelationEvent.
                if (getActivity() instanceof BindAccountActivity) {
                    if (TextUtils.equals(((BindAccountActivity) getActivity()).from, "From_Verification")) {
                        getActivity().finish();
                        return;
                    }
                }
                // Set before onBackPressed so that a later isAllowed2 call returns false instead
                // of opening this dialog again.
                exited = true;
                getActivity().onBackPressed();
                // isFinish comes from the arguments read in initViewData.
                if (isFinish){
                    EventBus.getDefault().post(new RelationEvent(3));
                }
            }
        })
                .show();
        return true;
    }

    private void focusAndShowKeyboard(final View view) {
        view.requestFocus();
        // SHOW_IMPLICIT marks the keyboard request as not made explicitly by the user.
        InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }
}
