/*
 * Collects a written comment of at most 100 characters for one candidate and submits it through
 * MusicReviewRequest. The title-bar help button acts as the send button, while the back button and
 * back key leave, asking for confirmation first if text is present. The outcome goes back to the
 * caller as RESULT_OK with a "result" extra of REASON_SEND_SUCCESS or REASON_SEND_FAIL.
 * onLogicCallback finishes the screen on request code 8 and only shows the message on code 9.
 */
package com.dalvotix.client.musician.ui;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.dalvotix.client.R;
import com.dalvotix.client.musician.examine.MusicReviewRequest;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.LogoutDialog;

public class MusicReviewFailReasonActivity extends SingBaseCompatActivity {

    /**
     * These go in the "result" extra; setResult always uses RESULT_OK, so callers must read the
     * extra to tell success from failure.
     */
    public final static int REASON_SEND_SUCCESS = 1;
    public final static int REASON_SEND_FAIL = 2;
    protected TextView helpButton;
    private EditText reasonEdit;
    /**
     * Taken from the "candidateID" extra. It stays 0 when the intent or its extras are absent, and
     * that 0 is sent as is.
     */
    private int candidateNumber;
    private TextView sizeTextView;

    @Override
    protected BaseLogic creatLogic() {
        return loginOneKey();
    }

    @Override
    protected void initClass() {

    }

    protected MusicReviewRequest loginOneKey() {
        // Passes this activity as the receiver, so request outcomes come back through
        // onLogicCallback.
        return new MusicReviewRequest(TAG, this);
    }

    @Override
    protected void readIntentData(Intent mIntent) {
        if (mIntent != null && mIntent.getExtras() != null) {
            candidateNumber = mIntent.getExtras().getInt("candidateID", 0);
        }
    }

    @Override
    protected void findViews() {
        findLayerViews();
        reasonEdit = (EditText) findViewById(R.id.reason_tv);
        sizeTextView = (TextView) findViewById(R.id.size_tv);
    }

    @Override
    protected void findLayerViews() {
        titleView = (TextView) findViewById(R.id.client_layer_title_text);
        backButton = (ImageView) findViewById(R.id.client_layer_back_button);
        helpButton = (TextView) findViewById(R.id.client_layer_help_button);
        // Both title-bar listeners are attached here rather than in addListeners, which is empty.
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                goPasswordLogin();
            }
        });
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                goPhoneLogin();
            }
        });
    }

    private void goPhoneLogin() {
        // The text is trimmed, so input made only of spaces counts as empty: a toast is shown
        // instead of a request.
        String str = reasonEdit.getText().toString().trim();
        if (!TextUtils.isEmpty(str)) {
            ((MusicReviewRequest) logic).requestFollowAction(candidateNumber, str);
        } else {
            ToolUtils.showToast(this, "请先输入点评!");
        }
    }

    private void goPasswordLogin() {
        // Non-empty text asks for confirmation before leaving; empty text leaves at once. Both
        // paths report REASON_SEND_FAIL.
        String str = reasonEdit.getText().toString().trim();
        if (!TextUtils.isEmpty(str)) {
            final LogoutDialog logoutDialog = new LogoutDialog(this);
            logoutDialog.setTitle("");
            logoutDialog.setMessage("内容尚未提交，是否退出？");
            logoutDialog.setExitText("确定");
            logoutDialog.setCancelText("取消");
            logoutDialog.setConfirmListener(new LogoutDialog.ConfirmListener() {

                @Override
                public void rightClick() {
                    finishWithResult(REASON_SEND_FAIL);
                }
            });
            logoutDialog.show();
        } else {
            finishWithResult(REASON_SEND_FAIL);
        }
    }

    private void finishWithResult(int resultCode) {
        Intent intent = new Intent();
        intent.putExtra("result", resultCode);
        // RESULT_OK is used even for REASON_SEND_FAIL; the extra carries the real outcome.
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // The back key goes through the same confirmation as the title-bar back button, so typed
        // text is not dropped without asking.
        goPasswordLogin();
    }

    @Override
    protected void initViews() {
        backButton.setVisibility(View.VISIBLE);
        titleView.setText("审核音乐人申请");
        helpButton.setText("发送");
        reasonEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // When text runs past 100 characters, it is cut to the first 100. setText fires
                // this watcher again with length 100, which passes the check, and the cursor moves
                // to the end. For example, a paste reaching 105 characters shows the toast, keeps
                // 100 and the counter shows 0.
                if (s.length() > 100) {
                    ToolUtils.showToast(MusicReviewFailReasonActivity.this, "文字限制100以内");
                    s = s.subSequence(0, 100);
                    reasonEdit.setText(s);
                    reasonEdit.setSelection(reasonEdit.length());
                }
                // Shows the characters left: with 30 typed, it shows 70. s was reassigned above,
                // so after a cut this uses the truncated length.
                sizeTextView.setText(String.valueOf(100 - s.length()));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {


            }

            @Override
            public void afterTextChanged(Editable s) {


            }
        });
    }

    @Override
    protected void beginAction() {

    }

    /**
     * 监听
     */
    @Override
    protected void addListeners() {

    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_music_review_fail_reason;
    }

    @Override
    public void onLogicCallback(LogicResult result, int requestCode) {
        // Only codes 8 and 9 are handled and any other code is ignored. On 9 the screen stays open
        // so the user can resend.
        switch (requestCode) {
            case 8:
                ToastUtils.show(this, "提交成功");
                finishWithResult(REASON_SEND_SUCCESS);
                break;
            case 9:
                ToastUtils.show(this, result.getMessage());
                break;
        }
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
